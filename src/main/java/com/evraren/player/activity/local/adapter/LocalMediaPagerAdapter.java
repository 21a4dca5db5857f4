package com.evraren.player.activity.local.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of LocalActivity: one fragment a page, in the order of the list given.
 */
public class LocalMediaPagerAdapter extends FragmentPagerAdapter {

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

}
