/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk.model;

import android.view.ViewGroup;

import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayer;

public class RequestComponent {

    public final ViewGroup container;
    public final IVideoAdPlayer player;

    public RequestComponent(ViewGroup container, IVideoAdPlayer player) {
        this.container = container;
        this.player = player;
    }
}
