/*
 * Supplies one pager page per tab in `tabsList`, using the tab's name as the page title.
 * `getFragment` picks the fragment class first from two fixed tab names and then from the numeric
 * `type`, passing on the tab's url and, for most classes, its id. Because `getItemPosition` always
 * returns `POSITION_NONE`, a call to `notifyDataSetChanged` after `initData` rebuilds every page
 * from the new list.
 */
package com.evraren.player.online.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.evraren.player.entity.LabelInfo;
import com.evraren.player.online.fragment.ColumnFragment;
import com.evraren.player.online.fragment.CommonFragment;
import com.evraren.player.online.fragment.EPGFragment;
import com.evraren.player.online.fragment.GridModeFragment;
import com.evraren.player.online.fragment.HotFragment;
import com.evraren.player.online.fragment.LeaderboardFragment;
import com.evraren.player.online.fragment.LiveFragment;
import com.evraren.player.online.fragment.SoftFragment;

import java.util.List;

public class OnlineAdapter extends FragmentStatePagerAdapter {

    /**
     * Values of the `type` code parsed from each tab in `getFragment`.
     */
    private final static int CHANNEL_LIVE = 9;
    private final static int CHANNEL_VERTICAL = 10;
    private final static int CHANNEL_HORIZONTAL = 11;
    private final static int CHANNEL_COMMON = 12;
    private final static int CHANNEL_COLUMN = 13;
    private final static int CHANNEL_VIP = 14;

    private final static int CHANNEL_LEADERBOARD = 16;
    private final static int CHANNEL_EPG = 17;

    private List<LabelInfo> tabsList;

    public OnlineAdapter(FragmentManager fm, List<LabelInfo> tabsList) {
        super(fm);
        initData(tabsList);
    }

    public void initData(List<LabelInfo> tabsList) {
        // Stored by reference; the pager sees the change only after `notifyDataSetChanged`.
        this.tabsList = tabsList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsList.get(position).name;
    }

    @Override
    public int getCount() {
        return tabsList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone so the pager recreates all fragments instead of
        // keeping ones built for an earlier tab list.
        return POSITION_NONE;
    }

    private Fragment getFragment(int position) {
        LabelInfo labelInfo = tabsList.get(position);
        // `Integer.valueOf` throws `NumberFormatException` if `type` is not a decimal number, even
        // for tabs later matched by name.
        int type = Integer.valueOf(labelInfo.type);

        // The two name checks come before any type check, so those tabs get their own fragments
        // whatever their type is.
        if (labelInfo.name.equals("全网热点")) {
            return HotFragment.newInstance(labelInfo.url, labelInfo.id);
        } else if (labelInfo.name.equals("软件推荐")) {
            return SoftFragment.newInstance(labelInfo.url);
        } else if (CHANNEL_COMMON == type) {
            return CommonFragment.newInstance(labelInfo.url, labelInfo.id);
        } else if (CHANNEL_HORIZONTAL == type) {
            return GridModeFragment.newInstance(type, labelInfo.url, labelInfo.id);
        } else if (CHANNEL_LIVE == type) {
            return LiveFragment.newInstance(labelInfo.url, labelInfo.id);
        } else if (CHANNEL_VERTICAL == type) {
            return GridModeFragment.newInstance(type, labelInfo.url, labelInfo.id);
        } else if (CHANNEL_VIP == type) {
            // Type 14 reuses the vertical grid layout by passing `CHANNEL_VERTICAL` instead of its
            // own code.
            return GridModeFragment.newInstance(CHANNEL_VERTICAL, labelInfo.url, labelInfo.id);
        } else if (CHANNEL_COLUMN == type) {
            return ColumnFragment.newInstance(labelInfo.url, labelInfo.id);
        } else if (CHANNEL_LEADERBOARD == type) {
            return LeaderboardFragment.newInstance(labelInfo.url, labelInfo.id);
        } else if (CHANNEL_EPG == type) {
            return EPGFragment.newInstance(labelInfo.url, labelInfo.id);
        } else {
            // Any unlisted type falls back to the same fragment as type 12.
            return CommonFragment.newInstance(labelInfo.url, labelInfo.id);
        }
    }

}
