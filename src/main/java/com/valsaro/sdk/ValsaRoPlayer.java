package com.valsaro.sdk;

import android.content.Context;

import com.valsaro.base.utils.AppContext;

/**
 * Entry of the player library: the application hands it its context at start.
 */
public class ValsaRoPlayer {

    public static void init(Context context) {
        AppContext.init(context);
    }
}
