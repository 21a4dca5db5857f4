package com.evraren.player.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.pay.BuySingleActivity;
import com.evraren.player.activity.personal.OnlinePlayActivity;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.fragment.VideoLiveCardFragment;
import com.evraren.player.play.sohu.SohuPlayerActivity;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.view.SelectSharePopwindow;

import com.letv.sdk.onehundredtv.video.play.impl.BasePlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Online videos: the player asks the backend (its stand-in on this machine) for detail and play address. */
@RunWith(RobolectricTestRunner.class)
public class FonePlayerOnlineTest {

    private static final String DETAIL = "[host]/player/vgdetail?videoid=%d&ccid=%d&clid=%d";

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureRunning("stubs/server/catalog.txt");
        // the fragments the stand-in names play as 60 s videos
        for (String cid : new String[] { "100101", "100201", "200101", "200102", "200201" }) {
            for (int d = 1; d <= 3; d++) {
                for (int i = 0; i < 4; i++) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://v.media.example/vi/media/" + cid + "_" + d + "_" + i + ".mp4"),
                            new ShadowMediaPlayer.MediaInfo(60000, 0));
                }
            }
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private ActivityController<FonePlayerActivity> controller;

    private FonePlayerActivity startDetail(long videoid, int clid) {
        return start(new Intent(RuntimeEnvironment.getApplication(), FonePlayerActivity.class)
                .putExtra("from", PlayerFrom.FAST_PLAY_ONLINE).putExtra("action", PlayerAction.DETAIL.name())
                .putExtra("vgdetail", String.format(DETAIL, videoid, videoid, clid)));
    }

    private FonePlayerActivity start(Intent intent) {
        controller = Robolectric.buildActivity(FonePlayerActivity.class, intent).setup();
        FonePlayerActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.videoSV);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    private static String text(FonePlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FonePlayerAdapter adapter(FonePlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "playerAdapter");
    }

    @Test
    public void onlineSeriesPlaysWithItsDetailTabs() throws Exception {
        final FonePlayerActivity activity = startDetail(2001, 2);
        await(() -> adapter(activity).isPlaying());
        assertEquals(VideoMode.SERIES, adapter(activity).getVideoMode());
        assertEquals("长河人家 第1集", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        assertTrue(adapter(activity).hasNext());
        // the detail as the catalog gives it: score, director, episodes by number
        await(() -> ((GridView) activity.findViewById(R.id.cache_tv_gv)).getCount() == 20);
        assertEquals("8.0", text(activity, R.id.video_itroduction_video_score));
        assertEquals("赵明", text(activity, R.id.video_itroduction_video_director1));
        assertEquals("1", ((DramaRst.Cnt) ((GridView) activity.findViewById(R.id.cache_tv_gv)).getItemAtPosition(0)).name);
        activity.findViewById(R.id.player_share).performClick();
        assertTrue(((SelectSharePopwindow) ReflectionHelpers.getField(activity, "sharePopwindow")).isShowing());
        // the next episode is asked for by its address
        activity.findViewById(R.id.full_player_next).performClick();
        await(() -> adapter(activity).isPlaying() && adapter(activity).getXyzPlayUrl().contains("cid=200102"));
    }

    @Test
    public void thirdPartyProgrammesGoToThatPartysPlayerAndLetvPlaysFromTheCatalog() throws Exception {
        final FonePlayerActivity activity = startDetail(1005, 1);
        await(() -> adapter(activity).getCurrentFrom() != null);
        activity.findViewById(R.id.play_small).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final BasePlayActivity letv = Robolectric.buildActivity(BasePlayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(letv.getPlayFragment().getVideoView()).getVideoURIString() != null);
        assertEquals("http://v.media.example/vi/media/100501_1_0.mp4",
                shadowOf(letv.getPlayFragment().getVideoView()).getVideoURIString());
        // as a play record's, notification's or poster's programme, through FoneUtil.open3rdPlayer
        String[][] programmes = { { "1005", "http://www.letv.com/ptv/vplay/1005.html", BasePlayActivity.class.getName() },
                { "1006", "http://tv.sohu.com/s2013/1006.shtml", SohuPlayerActivity.class.getName() } };
        for (String[] p : programmes) {
            FoneUtil.open3rdPlayer(activity, WebPlayerFrom.FASTPLAY, p[1], "[host]/player/xyzplay?videoid=" + p[0] + "&ccid="
                    + p[0] + "&clid=1&cid=" + p[0] + "01&dfnt=1", "", 1, "", "", false);
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(p[2], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chosenDefinitionIsRequestedAndKept() throws Exception {
        final FonePlayerActivity activity = startDetail(1001, 1);
        await(() -> adapter(activity).isPlaying());
        activity.findViewById(R.id.full_player_definition).performClick();
        // pick the high definition (t 2)
        ListView list = (ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "definitionPopupWindow"), "listView");
        list.performItemClick(null, 1, 1);
        await(() -> adapter(activity).isPlaying() && adapter(activity).getPlaRst().cnt.dfnts.dfntList.get(1).cur == 1);
        assertEquals("2", SharedPreferenceModule.getInstance().getString("definition"));
    }

    @Test
    public void twoOnlineProgrammesPlayedLeaveTwoPlayRecords() throws Exception {
        for (long videoid : new long[] { 1002, 2002 }) {
            final FonePlayerActivity activity = startDetail(videoid, (int) (videoid / 1000));
            await(() -> adapter(activity).isPlaying());
            controller.pause().stop();
        }
        assertEquals(2, StorageModule.getInstance().getPlayRecordList(PlayRecord.RECORD_PLAYER_NETWORK).size());
    }

    @Test
    public void webAddressesPlayedAreListedInTheHistoryAndOnTheMineTabAndReplayFromIt() throws Exception {
        ActivityController<OnlinePlayActivity> history = Robolectric.buildActivity(OnlinePlayActivity.class).setup();
        final OnlinePlayActivity online = history.get();
        String[] videos = { "http://v.media.example/vi/media/100101_1_0.mp4", "http://v.media.example/vi/media/200201_1_0.mp4" };
        for (String video : videos) {
            ((EditText) online.findViewById(R.id.et_online_play_website)).setText(video);
            online.findViewById(R.id.btn_online_play).performClick();
            await(() -> shadowOf(online).peekNextStartedActivity() != null);
            history.pause().stop();
            final FonePlayerActivity activity = start(shadowOf(online).getNextStartedActivity());
            await(() -> adapter(activity).isPlaying());
            controller.pause().stop().destroy();
            history.restart().start().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ListView list = (ListView) online.findViewById(R.id.lv_online_play_history);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(videos[1], ((PlayRecord) list.getAdapter().getItem(0)).getPlayRecordName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.layout_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(videos[1], ((TextView) main.findViewById(R.id.net_play_url)).getText().toString());

        list.performItemClick(null, 1, 1);
        await(() -> shadowOf(online).peekNextStartedActivity() != null);
        assertEquals(videos[0], shadowOf(online).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void theLiveCardListsEveryProgrammeOfTheSchedule() {
        List<VgdetailRst.Cnt> cnts = new ArrayList<VgdetailRst.Cnt>();
        for (String time : new String[] { "2014-06-01 20:00", "2014-06-01 21:00" }) {
            VgdetailRst.Cnt cnt = new VgdetailRst.Cnt();
            cnt.name = time;
            cnt.time = time;
            cnts.add(cnt);
        }
        List<ContentSubscribe> list = ReflectionHelpers.callInstanceMethod(new VideoLiveCardFragment(), "setSubscribes",
                ClassParameter.from(List.class, cnts), ClassParameter.from(String.class, ""));
        assertEquals(2, list.size());
    }

    @Test
    public void unpaidFeeVideoOpensTheBuyPageWithItsPriceInsteadOfPlaying() throws Exception {
        final FonePlayerActivity activity = startDetail(1004, 1);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuySingleActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(!adapter(activity).isPlaying());
        BuySingleActivity page = Robolectric.buildActivity(BuySingleActivity.class, buy).setup().get();
        assertEquals("500 V-coins", ((TextView) page.findViewById(R.id.buy_single_video_price_vb)).getText().toString());
    }
}
