/*
 * Steps of an HTTP task: a pre-run check, a background request returning a LetvDataHull, and a
 * result handler receiving the status code and the parsed entity.
 */
package com.letv.sdk.onehundredtv.video.play.async;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;

/**任务回调接口*/
public interface LetvHttpAsyncTaskInterface<T extends LetvBaseBean> {
    public boolean onPreExecute();

    public LetvDataHull<T> doInBackground();

    public void onPostExecute(int statusCode, T t);
}
