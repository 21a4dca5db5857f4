/*
 * Pages between two tabs of a live video screen. Position 0 is a card page and position 1 is a
 * related-videos page built from linkurl. Tab titles come from string resources.
 */
package com.evraren.player.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.play.fragment.VideoLiveCardFragment;
import com.evraren.player.play.fragment.VideoRelatedFragment;

public class LiveModeAdapter extends FragmentStatePagerAdapter{
    
    /**
     * The order must match getItem: index 0 is the card tab and index 1 is the related tab. Its
     * length gives the page count.
     */
    private final int[] TITLES = new int[] {
        R.string.video_info_tab_card,
        R.string.video_info_tab_relate
    };
    
    private String linkurl;

    public LiveModeAdapter(FragmentManager fm, String linkurl) {
        super(fm);
        this.linkurl = linkurl;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ApplicationManage.getAplicationManageInstance().getString(TITLES[position]);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new VideoLiveCardFragment() : VideoRelatedFragment.newInstances(linkurl);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every fragment count as changed on notifyDataSetChanged, so the
        // pager drops its pages and builds them again.
        return POSITION_NONE;
    }
}
