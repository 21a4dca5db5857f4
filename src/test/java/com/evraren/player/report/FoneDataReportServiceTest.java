package com.evraren.player.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FoneDataReportServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.ensureRunning("stubs/server/catalog.txt");
    }

    @Test
    public void firstStartReadsTheAnnouncedUpdateAsJson() throws Exception {
        Robolectric.buildService(FoneDataReportService.class, new Intent().putExtra("STATUS", "FIRST"))
                .create().startCommand(0, 1);
        for (int i = 0; i < 200 && FoneDataReportService.mUpgradeHelper != null; i++) {
            Thread.sleep(50);
        }
        assertEquals("2.0", FoneDataReportService.mUpdateName);
        assertEquals("2.0 版：节目单与搜索更快。", FoneDataReportService.mUpdatedesc);
    }

    @Test
    public void theUpdateIsDownloadedIntoTheAppsOwnFolder() throws Exception {
        firstStartReadsTheAnnouncedUpdateAsJson();
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "upginfo").isDirectory());
    }

    @Test
    public void sessionEndStoresUsageAndDropsItOnceTheServerHasIt() throws Exception {
        Robolectric.buildService(FoneDataReportService.class, new Intent().putExtra("STATUS", "END"))
                .create().startCommand(0, 1);
        LocalMediaDBUtil db = LocalMediaDBUtil.getInstance(RuntimeEnvironment.getApplication());
        List<ReportBean> rows = new ArrayList<ReportBean>();
        db.getReportRecord(rows);
        assertEquals(1, rows.size());
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            db.getReportRecord(rows);
            if (rows.isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("the answered report stays stored", rows.isEmpty());
    }
}
