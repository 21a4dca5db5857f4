package com.letv.sdk.onehundredtv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evraren.player.R;
import com.letv.sdk.onehundredtv.video.play.bean.IP;
import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.impl.BasePlayActivity;
import com.letv.sdk.onehundredtv.video.play.utils.LetvTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The LeTV SDK against a small LeTV API on this machine whose clock runs 1000 s ahead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetvSdkTest {
    private HttpServer server;
    private final List<String> events = new ArrayList<String>();
    private IVideo lastVideo;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        LetvHttpApi.API_HOST = base() + "/mobile/";
        TimestampBean.getTm().updateTimestamp((int) (System.currentTimeMillis() / 1000));
        app = RuntimeEnvironment.getApplication();
        LetvSdk.getInstance().clear();
        LetvSdk.getInstance().setConetxt(app);
        LetvSdk.getInstance().registerCallBack((id, name, video) -> { events.add(name); lastVideo = video; });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String base() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Uri uri = Uri.parse(ex.getRequestURI().toString());
        String path = uri.getPath();
        int now = (int) (System.currentTimeMillis() / 1000) + 1000;
        JSONObject body = new JSONObject(), header = new JSONObject(), reply = new JSONObject();
        try {
            header.put("status", 1);
            if (path.equals("/mobile/video")) {
                long id = Long.parseLong(uri.getQueryParameter("id"));
                body.put("id", id).put("mid", "m" + id).put("nameCn", "测试视频" + id).put("brList", "350,1000")
                        .put("disableType", id == 2 ? 3 : id == 4 ? 4 : 1).put("controlAreas", "CN").put("pay", id == 3 ? 2 : 0);
            } else if (path.equals("/mobile/videofile")) {
                String mid = uri.getQueryParameter("mid"), tm = uri.getQueryParameter("tm");
                if (Math.abs(Integer.parseInt(tm) - now) > 60
                        || !LetvTools.generateVideoFileKey(mid, tm, uri.getQueryParameter("splatid")).equals(uri.getQueryParameter("key"))) {
                    header.put("status", 0).put("errcode", 5);
                } else {
                    body.put("mp4_350", new org.json.JSONArray().put(base() + "/dispatch?f=" + mid + "_350"));
                    body.put("mp4_1000", new org.json.JSONArray().put(base() + "/dispatch?f=" + mid + "_1000"));
                }
            } else if (path.equals("/mobile/timestamp")) {
                body.put("time", now);
            } else if (path.equals("/mobile/ip")) {
                body.put("ip", "127.0.0.1").put("user_country", "CN");
            } else if (path.equals("/mobile/sdkdownload")) {
                body.put("status", "0");
            }
            reply = path.equals("/dispatch") ? new JSONObject().put("location", "http://cdn.letv.example/" + uri.getQueryParameter("f") + ".mp4")
                    : reply.put("header", header).put("body", body);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<BasePlayActivity> play(long vid) {
        IVideo video = new IVideo();
        video.vID = vid;
        LetvSdk.getInstance().play(app, video);
        return Robolectric.buildActivity(BasePlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static String playing(BasePlayActivity activity) {
        return shadowOf(activity.getPlayFragment().getVideoView()).getVideoURIString();
    }

    @Test
    public void playResolvesTheVideoAndBackReportsTheStop() throws Exception {
        final BasePlayActivity activity = play(1).get();
        waitFor(() -> playing(activity) != null);
        assertEquals("http://cdn.letv.example/m1_350.mp4", playing(activity));
        assertEquals("测试视频1", ((TextView) activity.findViewById(R.id.full_title)).getText().toString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals("[EVENT_PLAY_STOP]", events.toString());
    }

    @Test
    public void parseRefGivesTheDownloadUrlAfterRetryingWithTheServerTime() throws Exception {
        LetvSdk.getInstance().parseRef(app, 1);
        waitFor(() -> !events.isEmpty());
        assertEquals("[EVENT_START_DOWNLOAD]", events.toString());
        assertEquals("http://cdn.letv.example/m1_350.mp4", lastVideo.mDownloadUrl);
    }

    @Test
    public void regionBlockedAndPaidVideosDoNotPlay() throws Exception {
        for (long vid = 2; vid <= 3; vid++) {
            events.clear();
            final BasePlayActivity activity = play(vid).get();
            waitFor(() -> !events.isEmpty());
            assertEquals("[EVENT_PLAY_FAILURE]", events.toString());
            assertEquals(vid == 2 ? "该视频在您所在的地区不能播放" : "付费视频不能播放",
                    ((TextView) activity.findViewById(R.id.play_loading_message)).getText().toString());
            assertNull(playing(activity));
        }
    }

    @Test
    public void playStartsWithOnlyAContextCallbackRegistered() throws Exception {
        LetvSdk.getInstance().setConetxt(null);
        LetvSdk.getInstance().setCallback(() -> app);
        final BasePlayActivity activity = play(1).get();
        waitFor(() -> playing(activity) != null);
        assertEquals("http://cdn.letv.example/m1_350.mp4", playing(activity));
    }

    @Test
    public void mainActivityPlaysTheVideoItsIntentNames() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("video_id", "5").putExtra("start_pos", 7);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(BasePlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, LetvSdk.getInstance().getVideo().vID);
        assertEquals(7, LetvSdk.getInstance().getVideo().mCurrentTime);
    }

    @Test
    public void aVideoBarredInListedAreasPlaysWhenTheIpReplyNamesNoCountry() throws Exception {
        LetvApplication.getInstance().setIp(new IP());
        final BasePlayActivity activity = play(4).get();
        waitFor(() -> playing(activity) != null);
        assertEquals("http://cdn.letv.example/m4_350.mp4", playing(activity));
    }
}
