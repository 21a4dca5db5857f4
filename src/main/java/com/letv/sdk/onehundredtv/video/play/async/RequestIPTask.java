/*
 * Requests the client IP through LetvHttpApi with an IPParser and stores the parsed result in the
 * LetvApplication singleton. After storing it, the task runs the optional Runnable given through
 * setGetIpSuccessCallback.
 */
package com.letv.sdk.onehundredtv.video.play.async;

import android.content.Context;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.play.bean.IP;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.parse.IPParser;

/***
 * 
 * 获取ip
 *
 */
@SuppressWarnings("rawtypes")
public class RequestIPTask extends LetvHttpAsyncTask<IP> {

    public RequestIPTask(Context context) {
        super(context);
    }

    @Override
    public LetvDataHull<IP> doInBackground() {
        // Tag 0 is passed through to the hooks; parsing of the response is left to IPParser.
        return LetvHttpApi.requestIP(0, new IPParser());
    }

    @Override
    public void onPostExecute(int tag, IP result) {
        // The IP is stored before the callback runs, so the Runnable can read it through
        // LetvApplication.getIp().
        LetvApplication.getInstance().setIp(result);
        if (success != null) {
            success.run();
        }
    }

    /**
     * Optional; null means nothing runs after the IP is stored.
     */
    public Runnable success;
    
    public void setGetIpSuccessCallback(Runnable runnable) {
        success = runnable;
    }

}
