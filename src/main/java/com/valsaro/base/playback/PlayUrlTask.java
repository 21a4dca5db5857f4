package com.valsaro.base.playback;

import android.os.AsyncTask;

import com.valsaro.base.log.LogManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * After the native player failed on an http stream: if the stream answers, playing starts
 * again; else the error goes to the application.
 */
class PlayUrlTask extends AsyncTask<String, Void, Boolean> {

    final PlayerManager manager;

    PlayUrlTask(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            LogManager.d("PlayerManager", "PlayUrlTask " + code);
            return code >= 200 && code < 400;
        } catch (Exception e) {
            LogManager.e("PlayerManager", e.toString());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        manager.playbackInterrupted = false;
        if (reachable) {
            manager.startPlay();
        } else {
            manager.stopInternal(false, true, 2);
            manager.notifyError(8454144, 8454400);
        }
    }
}
