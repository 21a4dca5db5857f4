package com.valsaro.base.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evraren.player.R;
import com.evraren.player.play.sohu.SohuPlayerActivity;
import com.valsaro.base.config.AppConfig;
import com.valsaro.base.widget.SohuScreenView;
import com.valsaro.sdk.ValsaRoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;

/** A Sohu source opened with the extras FoneUtil.openSohuPlayer puts plays on the system MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerManagerTest {

    @Test
    public void openSohuPlayerPlaysTheSourceInTheScreenView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ValsaRoPlayer.init(app);
        String url = "http://video.example/clip.mp4";
        // the engine adds the fee parameters to a remote stream
        String played = url + "?plat=6&uid=" + AppConfig.getInstance().getUid() + "&pt=5&prod=app&pg=1";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // as FoneUtil.openSohuPlayer(app, "111", "", url, false, xyzplay)
        Intent intent = new Intent(app, SohuPlayerActivity.class);
        intent.putExtra("", "111");
        intent.putExtra("keyword", "");
        intent.putExtra("ourl", URLEncoder.encode(new String(Base64.encode(url.getBytes("UTF-8"), 10), "UTF-8"), "UTF-8"));
        intent.putExtra("fromNotify", false);
        intent.putExtra("xyaplay", "xyzplay://1");
        ActivityController<SohuPlayerActivity> controller = Robolectric.buildActivity(SohuPlayerActivity.class, intent).setup();
        SohuPlayerActivity activity = controller.get();

        SohuScreenView screen = activity.findViewById(R.id.sohu_screen);
        // the data source looks the item up on its own thread, then hands it to the main thread
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "getCurrent".equals(t.getName())); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getChildCount());
        SurfaceView video = (SurfaceView) screen.getChildAt(0);
        SurfaceHolder holder = video.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        PlayerManager pm = PlayerManager.getInstance();
        waitFor(() -> pm.getPlayerState() == 8912898);
        assertEquals(60000, pm.getDuration());

        activity.findViewById(R.id.btn_start_play).performClick();
        assertEquals(8912899, pm.getPlayerState());

        controller.pause().stop().destroy();
        assertEquals(8912900, pm.getPlayerState());
    }

    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }
}
