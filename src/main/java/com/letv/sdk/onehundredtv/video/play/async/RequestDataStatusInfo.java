/*
 * Loads the remote status settings on a background call and pushes them into process-wide
 * singletons. It runs in this order: server time offset, API test flag, ad switch, default
 * download quality, default play quality. The ad result goes to the caller through checkAd. The
 * two quality defaults are written only once per app version; the BR_CONTROL markers in
 * PreferencesManager record that the write has happened. All four outcome hooks report
 * checkUpdate(true), so the caller gets the same update signal whichever hook the base task
 * invokes.
 */
package com.letv.sdk.onehundredtv.video.play.async;

import android.content.Context;

import com.letv.ads.AdsManager;
import com.letv.datastatistics.DataStatistics;
import com.letv.datastatistics.entity.DataStatusInfo;
import com.letv.datastatistics.entity.Defaultbr;
import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.LetvSdk;
import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.dao.PreferencesManager;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.utils.LetvUtil;
import com.letv.sdk.onehundredtv.video.play.utils.LogInfo;

/** 
 * 请求初始化信息
 *
 */
@SuppressWarnings("rawtypes")
public class RequestDataStatusInfo extends LetvHttpAsyncTask<LetvBaseBean> {

    /**
     * May be null; every use below checks it first, so the task also works with no listener.
     */
    private RequestDataCallback mRequestDataCallback;
    /**
     * Context passed to the br-control marker reads and writes, which open the BR_CONTROL
     * preference file with it.
     */
    private Context context;

    public RequestDataStatusInfo(Context context, RequestDataCallback requestDataCallback) {
        super(context);
        mRequestDataCallback = requestDataCallback;
        this.context = context;
    }

    public interface RequestDataCallback {
        /** 是否显示广告 */
        public void checkAd(boolean showAd);
        /** 是否有升级 */
        public void checkUpdate(boolean hasUpdate);
    }

    @Override
    public LetvDataHull<LetvBaseBean> doInBackground() {
        try {
        // Uses the SDK's global context rather than the constructor's context; a null result skips
        // every setting below and the method still returns null.
        DataStatusInfo result = DataStatistics.getInstance().getDataStatusInfo(LetvSdk.getInstance().getContext(), LetvUtil.getPcode());
        LogInfo.log("RequestDataStatusInfo", "-------ClientDataStatusInfo--------");
        if (null != result) {
            LogInfo.log("RequestDataStatusInfo", "-------result != null--------");
            // 获取服务器时间
            if (result.getTm() > 0) {
                // Applied only when positive, so a missing or zero server time keeps whatever
                // offset was set before.
                TimestampBean.getTm().updateTimestamp(result.getTm());
            }
            // API是否测试环境
            if (result.getApiInfo() != null && "2".equals(result.getApiInfo().getApistatus())) {
                // Only apistatus "2" turns test mode on; a missing apiInfo or any other value
                // explicitly turns it off.
                LetvHttpApi.setTest(true);
            } else {
                LetvHttpApi.setTest(false);
            }

            // 是否显示广告
			if (result.getAdsInfo() != null) {
				// Only value "1" enables ads, and the listener hears the outcome in both branches;
				// when adsInfo itself is null, ads are switched off without calling checkAd.
				if ("1".equals(result.getAdsInfo().getValue())) {
				    AdsManager.getInstance().setShowAd(true);
					if (mRequestDataCallback != null) {
					    mRequestDataCallback.checkAd(true);
					}
				} else {
					if (mRequestDataCallback != null) {
					    mRequestDataCallback.checkAd(false);
						}
					AdsManager.getInstance().setShowAd(false);
				}
			} else {
			    AdsManager.getInstance().setShowAd(false);
			}
            //动态获取下载的清晰度开关
			if (result.getDownloadDefaultbr() != null) {
				Defaultbr dd = result.getDownloadDefaultbr();

					// Once closePlayBrControl/closeDownloadBrControl has stored the current
					// VERSION_CODE, later responses leave isDownloadHd alone until the version
					// code changes.
					if (!PreferencesManager.getInstance()
							.downloadBrControlIsClose(context)) {
						boolean flag = LetvApplication.getInstance()
								.isLiveUrl_350();
						// Example: on a device where isLiveUrl_350 is true, low "350" gives non-HD
						// and any other low value gives HD; otherwise normal "1000" gives HD and
						// anything else non-HD.
						if (flag) {
							String db = dd.getLow();
							if ("350".equals(db)) {
								PreferencesManager.getInstance()
										.setIsDownloadHd(false);
							} else {
								PreferencesManager.getInstance()
										.setIsDownloadHd(true);
							}
						} else {
							String db = dd.getNormal();
							if ("1000".equals(db)) {
								PreferencesManager.getInstance()
										.setIsDownloadHd(true);// 高清
							} else {
								PreferencesManager.getInstance()
										.setIsDownloadHd(false);// 流畅
							}
						}
						PreferencesManager.getInstance().closeDownloadBrControl(
								context);
					}
					// The low-quality label is stored on every response, even after the one-time
					// quality control is closed.
					PreferencesManager.getInstance().setDownloadLow_zh(
							dd.getLow_zh());
				}
            //动态获取播放的清晰度开关
            if (result.getPlayDefaultbr() != null) {
                Defaultbr pd = result.getPlayDefaultbr();

                // Same once-per-version rule as the download block, kept under its own
                // "play_control" key, so the two defaults close independently.
                if (!PreferencesManager.getInstance()
                        .playBrControlIsClose(context)) {
                    boolean flag = LetvApplication.getInstance()
                            .isLiveUrl_350();
                    if (flag) {
                        String db = pd.getLow();
                        if ("350".equals(db)) {
                            PreferencesManager.getInstance()
                                    .setIsPlayHd(false);
                        } else {
                            PreferencesManager.getInstance()
                                    .setIsPlayHd(true);
                        }
                    } else {
                        String db = pd.getNormal();
                        if ("1000".equals(db)) {
                            PreferencesManager.getInstance()
                                    .setIsPlayHd(true);// 高清
                        } else {
                            PreferencesManager.getInstance()
                                    .setIsPlayHd(false);// 流畅
                        }
                    }
                    PreferencesManager.getInstance().closePlayBrControl(
                            context);
                }
                PreferencesManager.getInstance().setPlayLow_zh(
                        pd.getLow_zh());
            }
			
            LogInfo.log("RequestDataStatusInfo", "-------setDataEntity--------");
        }
        }catch (Exception e) {
            // Any exception ends the remaining steps, but settings already written above stay in
            // effect.
            e.printStackTrace();
        }
        // Always null; the settings travel through the singletons and callbacks, not through the
        // returned hull.
        return null;
    }

    @Override
    public void onPostExecute(int tag, LetvBaseBean bean) {
    	LogInfo.log("RequestDataStatusInfo", "-------onPostExecute--------");
        if (mRequestDataCallback != null) {
            // Identical in all four hooks, so checkUpdate(true) is sent on success, empty data,
            // network error and no network alike.
            mRequestDataCallback.checkUpdate(true);
        }
    }

    @Override
    public void dataNull(int tag, String msg) {
        if (mRequestDataCallback != null) {
                mRequestDataCallback.checkUpdate(true);
        }
    }

    @Override
    public void netErr(int tag, String msg) {
        if (mRequestDataCallback != null) {
                mRequestDataCallback.checkUpdate(true);
        }
    }

    @Override
    public void netNull() {
        if (mRequestDataCallback != null) {
                mRequestDataCallback.checkUpdate(true);
        }
    }

}
