package com.evraren.player.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.airone.AirOne;
import com.evraren.player.airone.AirServerDevice;
import com.evraren.player.airone.AironeService;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.storage.StorageModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The player started the ways the app starts it, playing through the system MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class FonePlayerActivityTest {

    private Context context;
    private File first, second;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        first = media("holiday.mp4", 60000);
        second = media("holiday2.mp4", 60000);
    }

    private File media(String name, int duration) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.createNewFile();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), info);
        return file;
    }

    private ActivityController<FonePlayerActivity> start(Intent intent) {
        ActivityController<FonePlayerActivity> controller = Robolectric.buildActivity(FonePlayerActivity.class, intent).setup();
        // the window shows the video surface
        SurfaceView surface = controller.get().findViewById(R.id.videoSV);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FonePlayerAdapter adapter(FonePlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "playerAdapter");
    }

    private Intent files(int from, File... files) {
        String[] urls = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            urls[i] = files[i].getPath();
        }
        return new Intent(context, FonePlayerActivity.class).putExtra("from", from).putExtra("urls", urls);
    }

    private static String title(FonePlayerActivity activity) {
        return ((TextView) activity.findViewById(R.id.player_title_full)).getText().toString();
    }

    @Test
    public void localFilePlaysFullScreen() {
        FonePlayerActivity activity = start(files(PlayerFrom.LOCAL_INTERNAL, first)).get();
        assertTrue(adapter(activity).isPlaying());
        assertEquals(VideoMode.LOCAL, adapter(activity).getVideoMode());
        assertEquals("holiday", title(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void outsideViewIntentPlaysItsUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(first), context, FonePlayerActivity.class);
        FonePlayerActivity activity = start(intent).get();
        assertTrue(adapter(activity).isPlaying());
        assertEquals("holiday", title(activity));
    }

    @Test
    public void cachedVideoPlaysItsDownloadedFile() {
        CacheVideo video = new CacheVideo("第1集", "[host]/player/xyzplay?cid=1", null);
        video.setUrls(new String[] { first.getPath() });
        video.setDurations(new int[] { 60 });
        ArrayList<CacheVideo> videos = new ArrayList<CacheVideo>();
        videos.add(video);
        Intent intent = new Intent(context, FonePlayerActivity.class).putExtra("from", PlayerFrom.CACHE_LIST)
                .putExtra("action", PlayerAction.FULLPLAY.name()).putExtra("index", 0)
                .putParcelableArrayListExtra("cachevideos", videos);
        FonePlayerActivity activity = start(intent).get();
        assertTrue(adapter(activity).isPlaying());
        assertTrue(adapter(activity).isCacheVideo());
        assertEquals("第1集", title(activity));
    }

    @Test
    public void privateFilePlaysAndLeavesNoPlayRecord() {
        ActivityController<FonePlayerActivity> controller = start(files(PlayerFrom.ENCRYPTION, first));
        assertTrue(adapter(controller.get()).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause().stop().destroy();
        assertNull(StorageModule.getInstance().getPlayRecordByPlayUrl(first.getPath()));
    }

    @Test
    public void localFileResumesWhereItWasLeft() {
        ActivityController<FonePlayerActivity> controller = start(files(PlayerFrom.LOCAL_INTERNAL, first));
        adapter(controller.get()).seekTo(30000);
        idle();
        controller.pause().stop().destroy();
        assertNotNull(StorageModule.getInstance().getPlayRecordByPlayUrl(first.getPath()));

        FonePlayerActivity again = start(files(PlayerFrom.LOCAL_INTERNAL, first)).get();
        assertTrue(adapter(again).getCurrentPosition() >= 30000);
        assertEquals(30000, ((SeekBar) again.findViewById(R.id.full_player_seekbar)).getProgress());
    }

    @Test
    public void castSendsTheVideoToTheDeviceThroughTheAironeService() throws Exception {
        AironeService service = Robolectric.buildService(AironeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AironeService.class), service.onBind(new Intent()));
        FonePlayerActivity activity = start(files(PlayerFrom.LOCAL_INTERNAL, first)).get();
        for (int i = 0; i < 100 && AirOne.getInstance().getService() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        AirServerDevice tv = new AirServerDevice();
        tv.server_name = "客厅电视";
        tv.server_uid = "uuid:tv-1";
        tv.server_ip_addr = "192.0.2.7";
        AirOne.getInstance().addDevice(tv);
        activity.findViewById(R.id.player_full_airone).performClick();
        idle();
        // the DLNA stand-in knows no renderer, so the service refuses and the screen says so
        assertEquals(context.getString(R.string.airone_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!adapter(activity).isAirOneMode());
    }

    @Test
    public void nextEpisodeFollowsTheListAndStopsAtItsEnd() {
        FonePlayerActivity activity = start(files(PlayerFrom.LOCAL_INTERNAL, first, second)).get();
        // the first one plays to its end: the next one starts by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idle();
        assertEquals("holiday2", title(activity));
        assertTrue(adapter(activity).isPlaying());
        // the next button on the last one says there is none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.full_player_next).performClick();
        assertEquals(context.getString(R.string.player_no_next), ShadowToast.getTextOfLatestToast());
    }
}
