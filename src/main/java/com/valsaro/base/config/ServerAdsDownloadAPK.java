package com.valsaro.base.config;

import com.valsaro.base.log.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app the server advertises, on the calling thread.
 */
public class ServerAdsDownloadAPK {

    public interface Callback {
        void onDownloaded(File file);
    }

    private static ServerAdsDownloadAPK instance;

    public static synchronized ServerAdsDownloadAPK getInstance() {
        if (instance == null) {
            instance = new ServerAdsDownloadAPK();
        }
        return instance;
    }

    /** With keepExisting a file already there is not fetched again. */
    public void downloadApk(String url, String dir, String name, Callback callback, boolean keepExisting) {
        File file = new File(dir, name);
        if (!(keepExisting && file.exists())) {
            File tmp = new File(dir, name + ".tmp");
            HttpURLConnection conn = null;
            try {
                new File(dir).mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                if (!tmp.renameTo(file)) {
                    return;
                }
            } catch (Exception e) {
                LogManager.e("ServerAdsDownloadAPK", e.toString());
                tmp.delete();
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (callback != null) {
            callback.onDownloaded(file);
        }
    }
}
