/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk.iterface;

public interface IAdEvent {

    enum AdEventType {
        LOADED, STARTED, ALL_ADS_COMPLETED, PAUSED, PLAYTIMEOUT, ERROR
    }

    AdEventType getType();
}
