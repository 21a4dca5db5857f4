package com.valsaro.base.utils;

import android.content.Context;

import com.valsaro.base.api.ApiClient2;
import com.valsaro.base.entity.openapi.OpenAPIWrap;

/**
 * The application context of the player library, set by ValsaRoPlayer.init when the application starts.
 */
public class AppContext {

    private static AppContext instance;

    private Context context;

    private ApiClient2 playerClient;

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

    public synchronized ApiClient2 getPlayerClient() {
        if (playerClient == null) {
            playerClient = new ApiClient2(com.valsaro.base.config.AppConfig.getInstance().softVersion,
                    android.os.Build.VERSION.RELEASE);
        }
        return playerClient;
    }

    public String getDataDir() {
        return context.getApplicationInfo().dataDir;
    }

    /** True unless the server says this user's network may watch region-limited videos. */
    public static boolean isIPLimit() {
        OpenAPIWrap.UserLimitWrap wrap = getInstance().getPlayerClient().execute(ApiClient2.getUserLimit());
        return wrap == null || wrap.getData() == null || wrap.getData().getIs_limit() != 0;
    }
}
