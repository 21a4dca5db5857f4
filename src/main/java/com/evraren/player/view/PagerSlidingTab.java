package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip whose tab texts can be set one by one and which tells a listener about each tab
 * tap, with the tapped tab's page.
 */
public class PagerSlidingTab extends PagerSlidingTabStrip {

	private ITabsClickListener tabsClickListener;
	private int pageID;

	public PagerSlidingTab(Context context) {
		super(context);
	}

	public PagerSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChildTabText(int position, String text) {
		if (getTab(position) != null) {
			getTab(position).setText(text);
		}
	}

	public void setTabsClickListener(ITabsClickListener listener) {
		this.tabsClickListener = listener;
	}

	/** The page of the tab tapped last. */
	public int getPageID() {
		return pageID;
	}

	@Override
	protected void onTabClick(int position) {
		pageID = position;
		if (tabsClickListener != null) {
			tabsClickListener.ClickTab();
		}
	}

	public interface ITabsClickListener {
		void ClickTab();
	}
}
