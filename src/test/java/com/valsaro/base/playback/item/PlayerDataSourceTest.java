package com.valsaro.base.playback.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.valsaro.base.api.ApiRequest;
import com.valsaro.base.entity.openapi.OpenAPIWrap;
import com.valsaro.base.playback.PlayInfo;
import com.valsaro.base.playback.PlayMode;
import com.valsaro.base.playback.PlayerView;
import com.valsaro.sdk.AdvertStateCallback;
import com.valsaro.sdk.ValsaRoPlayer;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Next and previous move within the list the application handed over, and stop at its ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerDataSourceTest {

    private final List<String> played = new ArrayList<String>();
    private final List<Integer> failures = new ArrayList<Integer>();

    @Test
    public void nextAndPreviousFollowTheInputList() throws Exception {
        PlayerDataSource source = listOfThree(1);

        request(source, 1);
        request(source, 2);
        request(source, 2);
        request(source, 2);
        assertEquals(List.of("/sdcard/c.mp4", "/sdcard/b.mp4", "/sdcard/a.mp4"), played);
        assertEquals(List.of(4012), failures);
    }

    @Test
    public void choosingEntriesOfTheListPlaysEachOfThem() throws Exception {
        PlayerDataSource source = listOfThree(0);
        for (int index : new int[] {1, 2}) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putInt("listtype", 0);
            request(source, 3, bundle);
        }
        assertEquals(List.of("/sdcard/b.mp4", "/sdcard/c.mp4"), played);
    }

    @Test
    public void aLiveItemWithoutUrlHasItsDetailWhenPrepared() {
        final OpenAPIWrap.LiveDetailWrap wrap = new Gson().fromJson(
                "{data:{videoLive:{name:'live',liveUrl:'http://live.example/a.m3u8'}}}", OpenAPIWrap.LiveDetailWrap.class);
        LiveItem item = new LiveItem("1") {
            @Override
            protected <T> T execute(ApiRequest<T> request) {
                return (T) wrap;
            }
        };
        final List<PlayInfo> infos = new ArrayList<PlayInfo>();
        item.prepare(new PlayCallback() {
            public void onStart(PlayerErrorType type) {}
            public void onPrepared(PlayItem prepared, int delayMillis) { infos.add(prepared.toPlayInfo()); }
            public void onFailed(PlayerErrorType type, int code, String reason) {}
        });
        assertNotNull(infos.get(0));
    }

    /** A source playing a list of a, b and c from the given position. */
    private PlayerDataSource listOfThree(int position) {
        Application app = RuntimeEnvironment.getApplication();
        ValsaRoPlayer.init(app);
        PlayerDataSource source = new PlayerDataSource(app);
        ArrayList<SohuPlayitemBuilder> list = new ArrayList<SohuPlayitemBuilder>();
        for (String name : new String[] {"a", "b", "c"}) {
            list.add(new SohuPlayitemBuilder(name, "/sdcard/" + name + ".mp4"));
        }
        source.setCurrentList(list, position);
        source.setCallback(new Api());
        source.setListener(new Listener());
        return source;
    }

    private void request(PlayerDataSource source, int type) throws InterruptedException {
        request(source, type, new Bundle());
    }

    private void request(PlayerDataSource source, int type, Bundle bundle) throws InterruptedException {
        int before = played.size() + failures.size();
        source.request(type, bundle);
        // the worker hands its result to the main thread once it is done
        for (int i = 0; i < 500 && source.loadingVideoAt.get(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(played.size() + failures.size() > before);
    }

    private class Api implements PlayerApi {
        @Override
        public void setPlayInfo(PlayInfo playInfo) {
            played.add(playInfo.getExtra("uri"));
        }

        @Override
        public void setDataSource(DataSource dataSource) {
        }

        @Override
        public void setPlayItem(PlayItem playItem, int video) {
        }

        @Override
        public void setPlayMode(PlayMode playMode) {
        }

        @Override
        public void setView(PlayerView view) {
        }

        @Override
        public void setAdvertCallback(AdvertStateCallback callback) {
        }
    }

    private class Listener implements PlayerListener {
        @Override
        public void onStartLoading(PlayerErrorType type) {
        }

        @Override
        public void onLoadingComplete(PlayerErrorType type, Object result) {
        }

        @Override
        public void onLoadingFailed(PlayerErrorType type, int code, String reason, Object extra) {
            if (type == PlayerErrorType.NEXTPREVIOUS) {
                failures.add(code);
            }
        }

        @Override
        public void notifyNextPreviousState(boolean previous, boolean next) {
        }
    }
}
