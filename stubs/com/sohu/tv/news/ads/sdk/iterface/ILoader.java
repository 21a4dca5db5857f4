/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk.iterface;

import com.sohu.tv.news.ads.sdk.model.RequestComponent;

import java.util.HashMap;

public interface ILoader {
    void addAdsLoadedListener(IAdsLoadedListener listener);

    void addAdErrorListener(IAdErrorEventListener listener);

    void setDeviceType(int type);

    void setTimeOut(int timeout);

    void requestAds(RequestComponent component, HashMap<String, String> params);

    void destory();
}
