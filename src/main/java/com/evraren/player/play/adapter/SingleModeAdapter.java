/*
 * Pages the detail screen of a single video into three tabs, introduction, comments and related
 * videos, titled from TITLES in that order. Comments and related videos take their urls from the
 * VgdetailRst given to the constructor, while the introduction fragment is built without
 * arguments. POSITION_NONE makes every page be recreated through getItem when the data set
 * changes.
 */
package com.evraren.player.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.fragment.VideoCommentFragment;
import com.evraren.player.play.fragment.VideoIntroductionFragment;
import com.evraren.player.play.fragment.VideoRelatedFragment;

public class SingleModeAdapter extends FragmentStatePagerAdapter {
    /**
     * The order matches the cases in getItem, so a reorder must change both.
     */
    private final int[] TITLES = {R.string.video_info_tab_introduction, R.string.video_info_tab_comment, R.string.video_info_tab_relate};
    private VgdetailRst videoDetail;

    public SingleModeAdapter(FragmentManager fm, VgdetailRst videoDetail) {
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
        // getCount is 3, so each position from 0 to 2 reaches its case.
        switch (position) {
            case 0:
                fragment = new VideoIntroductionFragment();
                break;
            case 1:
                fragment = VideoCommentFragment.newInstances(videoDetail.addcommenturl, videoDetail.commenturl);
                break;
            case 2:
                fragment = VideoRelatedFragment.newInstances(videoDetail.linkurl);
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
