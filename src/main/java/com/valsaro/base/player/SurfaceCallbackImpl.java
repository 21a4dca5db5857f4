package com.valsaro.base.player;

import android.view.SurfaceHolder;

import com.valsaro.base.log.LogManager;

/**
 * The player opens its source once its view has a surface to draw on.
 */
class SurfaceCallbackImpl implements SurfaceHolder.Callback {

    final SystemPlayer player;

    SurfaceCallbackImpl(SystemPlayer player) {
        this.player = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogManager.d("SystemPlayer", "surfaceCreated, dataSourceSet:" + player.dataSourceSet);
        if (player.dataSourceSet && player.isStopped()) {
            player.openAndPrepare();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogManager.d("SystemPlayer", "surfaceDestroyed");
    }
}
