package com.evraren.player.activity.personal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of NotificationActivity: the given views, titled by the given titles.
 */
public class NotifyPagerAdapter extends PagerAdapter {

	private List<View> mViews;
	private List<String> mTitles;

	public NotifyPagerAdapter(List<View> views, List<String> titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	/**
	 * Drops the pages and titles; after this, getCount reports zero pages.
	 */
	public void removeData() {
		mViews = null;
		mTitles = null;
	}

}
