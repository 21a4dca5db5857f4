package com.valsaro.sdk;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.valsaro.base.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValsaRoPlayerTest {

    @Test
    public void initGivesThePlayerLibraryTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        ValsaRoPlayer.init(app);
        assertSame(app, AppContext.getContext());
    }
}
