package com.valsaro.base.so;

import com.valsaro.base.api.ApiClient2;
import com.valsaro.base.entity.openapi.OpenAPIWrap;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the native player library zip (libso.zip) of the current version into dir; with
 * auto retry it tries again, up to three times.
 */
class SoDownloader implements Runnable {

    private final String dir;
    private final LibraryManager manager;
    private volatile boolean autoRetry;

    SoDownloader(String dir, LibraryManager manager) {
        this.dir = dir;
        this.manager = manager;
    }

    void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    @Override
    public void run() {
        manager.notifyDownloading();
        int tries = 0;
        do {
            if (download()) {
                manager.onDownloadCompleted();
                return;
            }
            tries++;
        } while (autoRetry && tries < 3);
        if (manager.listener != null) {
            manager.listener.onLoadResult(false);
        }
    }

    private boolean download() {
        OpenAPIWrap.LibVersionWrap wrap = AppContext.getInstance().getPlayerClient().execute(ApiClient2.getLibVersion());
        if (wrap == null || wrap.getData() == null || wrap.getData().getUrl() == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            new File(dir).mkdirs();
            conn = (HttpURLConnection) new URL(wrap.getData().getUrl()).openConnection();
            SoFileInfo info = new SoFileInfo();
            info.total = conn.getContentLength();
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, "libso.zip"))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (!autoRetry) { // cleared by LibraryManager.cancelDownload
                        return false;
                    }
                    out.write(buf, 0, n);
                    info.downloaded += n;
                    manager.notifyListener(info);
                }
                return true;
            }
        } catch (Exception e) {
            LogManager.e("SoDownloader", e.toString());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
