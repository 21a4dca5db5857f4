package com.evraren.player.activity.local.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;

import java.util.List;

/**
 * Pages of LocalActivity: one fragment a page, in the order of the list given, titled in
 * LocalActivity's page order (by name, by time, private, folders).
 */
public class LocalMediaPagerAdapter extends FragmentPagerAdapter {

	private static final int[] TITLES = { R.string.local_sort_by_name, R.string.local_sort_by_time,
			R.string.local_private, R.string.local_folder };

	private List<Fragment> mFragments;

	public LocalMediaPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ApplicationManage.getGlobalContext().getString(TITLES[position]);
	}

}
