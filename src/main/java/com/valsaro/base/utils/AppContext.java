package com.valsaro.base.utils;

import android.content.Context;

/**
 * The application context of the player library, set by ValsaRoPlayer.init when the application starts.
 */
public class AppContext {

    private static AppContext instance;

    private Context context;

    private AppContext(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        instance = new AppContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.context;
    }
}
