/*
 * Pages the detail screen of a short video into two tabs, related videos first and comments
 * second, built from the urls of one VgdetailRst. Each fragment is created in getItem when the
 * pager asks for it, and POSITION_NONE makes every page be recreated when the data set changes.
 */
package com.evraren.player.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.fragment.VideoCommentFragment;
import com.evraren.player.play.fragment.VideoRelatedFragment;

public class ShortModeAdapter extends FragmentStatePagerAdapter {
    /**
     * The order matches the cases in getItem, so a reorder must change both.
     */
    private final int[] TITLES = {R.string.video_info_tab_relate, R.string.video_info_tab_comment};
    private VgdetailRst videoDetail;

    public ShortModeAdapter(FragmentManager fm, VgdetailRst videoDetail) {
        super(fm);
        // Kept by reference; its url fields are read only when getItem builds a page.
        this.videoDetail = videoDetail;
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
        Fragment fragment = null;
        // getCount is 2, so only positions 0 and 1 are requested.
        switch (position) {
            case 0:
                fragment = VideoRelatedFragment.newInstances(videoDetail.linkurl);
                break;
            case 1:
                fragment = VideoCommentFragment.newInstances(videoDetail.addcommenturl, videoDetail.commenturl);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as gone on notifyDataSetChanged, so each is rebuilt through
        // getItem.
        return POSITION_NONE;
    }
}
