package com.priravan.market.updatesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Field f = UpdateManager.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        UpdateManager.initialize(app, "APPKEY");
        new File(UpdateManager.getApkPath()).delete();
    }

    @Test
    public void downloadFileFetchesTheMarketApkAndReportsProgress() throws Exception {
        byte[] apk = sampleApk();
        assertEquals("[start, loaded 20000, success]", download(apk).toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateManager.getApkPath()).toPath()));
    }

    @Test
    public void aFullReplyToAResumedDownloadReplacesTheStalePartialFile() throws Exception {
        byte[] apk = sampleApk();
        FileOutputStream stale = new FileOutputStream(UpdateManager.getApkPath() + ".go");
        stale.write(new byte[500]);
        stale.close();
        assertTrue(download(apk).contains("success"));
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateManager.getApkPath()).toPath()));
    }

    private static byte[] sampleApk() {
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        return apk;
    }

    /** Downloads from a market that, like the backend stand-in, ignores Range and sends the whole APK. */
    private static List<String> download(final byte[] apk) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/download.php", ex -> {
            ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            OutputStream os = ex.getResponseBody();
            os.write(apk);
            os.close();
        });
        server.start();
        final List<String> events = new ArrayList<String>();
        try {
            UpdateManager.marketDownloadUrl = "http://localhost:" + server.getAddress().getPort() + "/download.php?package=cn.goapk.market";
            UpdateManager.downloadFile(new ProgressListener() {
                public void start() { events.add("start"); }
                public void onLoading(long loaded, long total) { if (loaded == total) events.add("loaded " + total); }
                public void onSuccess() { events.add("success"); }
                public void error() { events.add("error"); }
                public void onCancel() { events.add("cancel"); }
            });
            for (int i = 0; i < 500 && !events.contains("success") && !events.contains("error"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        return events;
    }

    @Test
    public void theMarketApkIsKeptInTheAppsOwnFolder() {
        assertEquals(new File(app.getExternalFilesDir(null), "tmp.apk").getPath(), UpdateManager.getApkPath());
    }

    @Test
    public void installApkRefusesAnApkThatIsNoValidSignedMarketVersion() throws Exception {
        File file = new File(UpdateManager.getApkPath());
        FileOutputStream out = new FileOutputStream(file);
        out.write("not an apk".getBytes());
        out.close();
        assertFalse(UpdateManager.isValidVersion());
        assertFalse(UpdateManager.checkSignature());
        UpdateManager.installApk(file);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(file.exists());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("版本或签名无效，请重新下载"));
    }
}
