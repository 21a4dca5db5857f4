/*
 * Makes the player's native libraries available, either by finding them already on the device or
 * by downloading and unpacking a zip into the app's data directory, and then loading them. init
 * records the data dir and either loads at once, or wipes the custom lib dir and asks the listener
 * to approve a download. onDownloadResult(true) then starts a SoDownloader thread on that dir.
 * onDownloadCompleted unzips, loads and saves the versions so the next isSoReady check accepts the
 * files. State lives in static fields shared by every caller: dataDir, soLoadDir, soLoaded and
 * soAvailable.
 */
package com.valsaro.base.so;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.sohu.player.CPUInfo;
import com.sohu.player.SohuMediaPlayer;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The type Library manager.
 */
public class LibraryManager implements LibraryApi {

    private static final String PLAYER_MANAGER = "SohuPlayerManager";

    /**
     * Lazily created by getInstance; the context stored is the one passed on the first call.
     */
    private static LibraryManager instance;
    public LoadListener listener;
    /**
     * The Context.
     */
    public Context context;

    /**
     * Static, so once a load succeeds every later init in the process returns early without
     * reloading.
     */
    private static boolean soLoaded = false;
    /**
     * Filled from the application info in init; resolveDataPath reads it, so init must run before
     * any path is resolved, or the string "null" becomes the path prefix.
     */
    private static String dataDir;

    private static final String SO_NAME = "libso.zip";

    /**
     * The So load dir.
     */
    public static String soLoadDir;

    /**
     * The constant libDir.
     */
    public static final String libDir = "mylib" + File.separator + "lib";
    /**
     * The So available.
     */
    public static boolean soAvailable = false;

    /**
     * Saved to preferences after a successful load; isSdkVersionMatch rejects downloaded files
     * whose stored value differs, so raising this number makes existing downloads count as not
     * ready.
     */
    private static final int SDK_VERSION = 5;

    SoDownloader downloader;

    private LibraryManager() {
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static synchronized LibraryManager getInstance(Context context) {
        // Later calls with another context return the same instance and keep the first context.
        if (instance == null) {
            instance = new LibraryManager();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Gets lib dir.
     *
     * @return the lib dir
     */
    public static String getLibDir() {
        return libDir;
    }

    /**
     * For example, with dataDir "/data/data/app", libDir resolves to "/data/data/app/mylib/lib".
     */
    String resolveDataPath(String subPath) {
        return joinPath(dataDir, subPath);
    }

    private String joinPath(String parent, String child) {
        return parent + File.separator + child;
    }

    private String joinThreePaths(String parent, String child, String file) {
        return parent + File.separator + child + File.separator + file;
    }

    void notifyDownloading() {
        if (listener != null) {
            listener.onDownloading();
        }
    }


    /**
     * Called once the zip is in place: unzips it into the custom lib dir, loads from soLoadDir,
     * and on success stores the app and player versions. The listener gets onLoadResult(true) only
     * when unzip, load and version save all succeed; any other outcome, including an exception,
     * gives onLoadResult(false).
     */
    void onDownloadCompleted() {
        LogManager.d(PLAYER_MANAGER, "so download completed, going to unzipfile  and loadlibrary...");

        if (listener != null) {
            listener.onDownloadCompleted();
        }

        if (!unzipSoFiles()) {
            LogManager.e(PLAYER_MANAGER, " unZipFile failed!");
            if (listener != null) listener.onLoadResult(false);
        } else {
            try {
                soAvailable = true;
                loadLibrary();
                if (soLoaded) {
                    String sohuPlayerVersionCode = SohuMediaPlayer.getSohuPlayerVersionCode();
                    LogManager.d(PLAYER_MANAGER, "sohuPlayerVersionCode = " + sohuPlayerVersionCode);
                    // Storing SDK_VERSION here is what lets isSoReady accept these files on the
                    // next launch without downloading again.
                    saveVersion(getAppVersion(context), sohuPlayerVersionCode);
                    LogManager.d(PLAYER_MANAGER, "saveVersion success ");
                    if (listener != null) listener.onLoadResult(true);
                } else {
                    if (listener != null) listener.onLoadResult(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onLoadResult(false);
            }

        }
    }

    /**
     * Gets app version.
     *
     * @param context the context
     * @return the app version
     */
    public static String getAppVersion(Context context) {
        PackageInfo info;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.printStackTrace(e);
            // Callers receive an empty string rather than null when the package cannot be found.
            return "";
        }
        return info.versionName;
    }

    private static void setSoLoadDir(String soLoadDir) {
        LibraryManager.soLoadDir = soLoadDir;
        LogManager.d(PLAYER_MANAGER, "setSoLoadDir:" + soLoadDir);
    }


    /**
     * true starts the download thread; false ends the flow at once with a failed load result.
     */
    private void handleDownloadResult(boolean result) {
        if (result) {
            startDownload();
        } else {
            if (listener != null) {
                listener.onLoadResult(false);
            }
        }
    }

    /**
     * All seven listed files must exist under root/sub; the loop returns false at the first one
     * missing, so a partial set never counts as present.
     */
    private boolean checkSoFiles(String root, String sub) {
        List<String> soFileList = new ArrayList<String>();
        soFileList.add(joinThreePaths(root, sub, "libtea_codecs.so"));
        soFileList.add(joinThreePaths(root, sub, "libteanb.so"));
        soFileList.add(joinThreePaths(root, sub, "libtea15.so"));
        soFileList.add(joinThreePaths(root, sub, "libtea16.so"));
        soFileList.add(joinThreePaths(root, sub, "libtea18.so"));
        soFileList.add(joinThreePaths(root, sub, "libtea19.so"));
        soFileList.add(joinThreePaths(root, sub, "libtea9.so"));

        for (String soFile : soFileList) {
            final File file = new File(soFile);
            LogManager.d(PLAYER_MANAGER, "check so file:" + soFile);
            if (!file.exists()) {
                LogManager.w(PLAYER_MANAGER, "so file not exists:" + soFile);
                return false;
            } else {
                LogManager.d(PLAYER_MANAGER, "file exist:" + soFile);
            }
        }
        return true;
    }

    /**
     * Gets so load dir.
     *
     * @return the so load dir
     */
    public static String getSoLoadDir() {
        return soLoadDir;
    }

    /**
     * The app's own lib dir is tried before the system one; an empty string means neither holds
     * the full set, which isSoReady treats as not found.
     */
    private String resolveSoDir() {
        String result = "";
        if (checkSoFiles(dataDir, "lib")) {
            result = dataDir;
        } else if (checkSoFiles("/system", "lib")) {
            result = "/system";
        }
        return result;
    }

    private boolean hasSoInDataDir() {
        // Passing libDir as the sub path checks dataDir/mylib/lib, the directory the download is
        // unpacked into.
        return checkSoFiles(dataDir, libDir);
    }

    private void saveVersion(String apkVersion, String soVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "so_config", Context.MODE_PRIVATE).edit();
        editor.putString("apk_version", apkVersion);
        editor.putString("so_version", soVersion);
        // commit is chained onto the last put but writes all three values from the same editor
        // together.
        editor.putInt("sdk_version", SDK_VERSION).commit();
    }

    private boolean isSdkVersionMatch() {
        SharedPreferences preUser = context.getSharedPreferences("so_config",
                Context.MODE_PRIVATE);
        // A never-written key reads as 0, which never equals SDK_VERSION, so files present before
        // any saved version are treated as not matching.
        return SDK_VERSION == preUser.getInt("sdk_version", 0);
    }


    /**
     * Loading is attempted only when the CPU reports ARMv6 and NEON support; every other branch
     * leaves soLoaded false. Exceptions and UnsatisfiedLinkError are caught and logged, and the
     * final isSuccess is always passed to the player library, so it is told false whenever the
     * load did not complete.
     */
    private void loadLibrary() {//准备好so时，进行加载，tea_codecs 也会加载进来。
        boolean isSuccess = false;
        String soDir = getSoLoadDir();
        LogManager.d(PLAYER_MANAGER, "loadLibrary, so_dir:" + soDir);
        try {
            String cpuArch = android.os.Build.CPU_ABI;
            if ("Lenovo K900, ASUS_T00F".contains(android.os.Build.MODEL)) {
                LogManager.d(PLAYER_MANAGER, "not support this model: " + android.os.Build.MODEL);
                soLoaded = false;
            } else if (cpuArch.startsWith("x86")) {
                LogManager.i(PLAYER_MANAGER, "x86的手机！！！！");
                soLoaded = false;
            } else {
                CPUInfo c = CPUInfo.getInstance();
                boolean isarmv6 = c.isARMv6();
                if (isarmv6) {
                    LogManager.i(PLAYER_MANAGER, "isarmv6==true");
                } else {
                    LogManager.i(PLAYER_MANAGER, "isarmv6==false");
                }

                if (isarmv6) {
                    boolean isSupportNEON = c.isSupportNEON();
                    if (isSupportNEON) {
                        LogManager.i(PLAYER_MANAGER, "isSupportNEON==true");
                        System.load(soDir + "/libtea_codecs.so");
                        // The trailing slash is added here because soLoadDir is stored without
                        // one.
                        SohuMediaPlayer.setLibPath(soDir + "/");
                        soLoaded = true;
                        isSuccess = true;
                    } else {
                        LogManager.i(PLAYER_MANAGER, "isSupportNEON==false");
                        soLoaded = false;
                    }
                } else {
                    soLoaded = false;
                }
            }

        } catch (Exception e1) {
            LogManager.i(PLAYER_MANAGER, "Exception:" + e1.toString());

        } catch (UnsatisfiedLinkError e2) {
            LogManager.i(PLAYER_MANAGER, "Exception:" + e2.toString());
        }
        LogManager.d(PLAYER_MANAGER, "libraryload isSuccess=" + isSuccess);

        SohuMediaPlayer.setSupportSohuPlayer(isSuccess);
    }


    /**
     * Canonical paths resolve ".." segments, so an entry such as "../x" that would land outside
     * baseDir fails the prefix check and throws, which makes unzipSoFiles take its failure path.
     */
    private File resolveEntryFile(String baseDir, String entryName) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("zip entry outside lib dir: " + entryName);
        }
        return target;
    }

    /**
     * Extracts every entry of libso.zip into the custom lib dir, deletes the zip on success, and
     * returns true. Any exception, including an entry rejected by resolveEntryFile, deletes the
     * whole lib dir and returns false. Entries are listed by the ZipInputStream but their bytes
     * are read from the ZipFile.
     */
    private boolean unzipSoFiles() {//解压so打包zip
        int start = 0;
        int end = 0;
        ZipFile zipFile = null;
        ZipEntry zipEntry = null;

        InputStream zin = null;
        OutputStream os = null;
        ZipInputStream zi = null;
        boolean isSuccess = false;
        String libPath = resolveDataPath(libDir);
        String zipPath = libPath + File.separator + SO_NAME;

        File zipfile = new File(zipPath);
        LogManager.d(PLAYER_MANAGER, "zipfile path:" + zipfile.getPath());
        LogManager.d(PLAYER_MANAGER, "start unzip file....");
        try {
            zipFile = new ZipFile(zipfile);
            zi = new ZipInputStream(new FileInputStream(zipfile));
            while ((zipEntry = zi.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                File file = resolveEntryFile(libPath, fileName);
                os = new FileOutputStream(file);
                zin = zipFile.getInputStream(zipEntry);
                byte[] buff = new byte[1024];
                int size = 0;
                while ((size = zin.read(buff, start, buff.length)) != -1) {
                    os.write(buff, end, size);
                    os.flush();
                }
                os.close();
                zin.close();
            }
            // The zip is removed only after every entry has been written.
            new File(zipPath).delete();
            LogManager.d(PLAYER_MANAGER, "unZipFile SUCCESS!~~~");
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            //if error delete all the unzip files
            FileUtils.delete(new File(libPath));
            LogManager.e(PLAYER_MANAGER, "unZipFile FAILED!~~~");
        } finally {
            try {
                if (os != null) os.close();
                if (zin != null) zin.close();
                if (zi != null) zi.close();
                if (zipFile != null) zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Init.
     *
     * @param listener
     */
    public void init(LoadListener listener) {
        // dataDir is set before the soLoaded check, so it is refreshed even when the libraries are
        // already loaded.
        this.listener = listener;
        dataDir = context.getApplicationInfo().dataDir;
        LogManager.d(PLAYER_MANAGER, "dataDir:" + dataDir);
        if (soLoaded) {//加载so一次
            LogManager.d(PLAYER_MANAGER, "soes is already loaded");
            return;
        } else if (isSoReady()) {
            try {
                loadLibrary();
            } catch (Error e) {
                e.printStackTrace();
                LogManager.d(PLAYER_MANAGER, "library load error");
            }
        } else {//删除文件及进行下载
            // run is called directly, so the old custom lib dir is deleted on this thread before
            // the listener is asked to download.
            new LibDirCleaner(this).run();
            if (listener != null) {
                listener.onDownloadRequired(this);
            }
        }
    }

    /**
     * Forwards the downloaded and total counts unchanged to the listener.
     */
    void notifyListener(SoFileInfo soFileInfo) {
        if (listener != null) {
            listener.onProgress(soFileInfo.downloaded, soFileInfo.total);
        }
    }

    /**
     * On download requested.
     *
     * @param result the result
     */
    public void onDownloadResult(boolean result) {
        handleDownloadResult(result);
    }

    /**
     * Is so ready boolean.
     *
     * @return the boolean
     */
    public boolean isSoReady() {
        boolean ready = true;
        String dir = resolveSoDir();
        if (!TextUtils.isEmpty(dir)) {
            LogManager.d(PLAYER_MANAGER, "isSoExistInLibs:" + dir);
            soAvailable = true;
            setSoLoadDir(joinPath(dir, "lib"));
        } else {
            if (hasSoInDataDir()) {
                LogManager.d(PLAYER_MANAGER, "isSoExistInLibs");
                if (isSdkVersionMatch()) {
                    LogManager.d(PLAYER_MANAGER, "isSoMatching");
                    soAvailable = true;
                    setSoLoadDir(resolveDataPath(libDir));
                    return ready;
                } else {
                    LogManager.w(PLAYER_MANAGER,
                            "soes exist in custom dir, but is not matching with this app");
                }
            } else {
                LogManager.w(PLAYER_MANAGER, "soes are not exist");
            }
            // Set even when returning false, so a later download and load both use the custom dir.
            setSoLoadDir(resolveDataPath(libDir));
            ready = false;
        }
        return ready;
    }

    private void startDownload() {
        // A new downloader is created on each call, writing into the custom lib dir with this
        // manager passed in.
        downloader = new SoDownloader(resolveDataPath(libDir), this);
        downloader.setAutoRetry(true);
        new Thread(downloader).start();
    }

    /**
     * Cancel download.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.setAutoRetry(false);//取消下载.
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

}
