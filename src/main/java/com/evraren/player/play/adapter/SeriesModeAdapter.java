/*
 * Pages the detail screen of a series into four tabs, introduction, series list, comments and
 * related videos, titled from TITLES in that order. The constructor registers on the default
 * EventBus to receive VideoPlayerMessage: a change of video replaces currentPlayUrl, and a change
 * of source replaces both currentPlayUrl and dramaurl. These fields are read only when getItem
 * builds a fragment, and getItemPosition returning POSITION_NONE lets notifyDataSetChanged rebuild
 * the pages with the new values. destory must be called to unregister, or the default bus keeps
 * holding this adapter.
 */
package com.evraren.player.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.ChangeVideoEvent;
import com.evraren.player.play.VideoPlayerMessage;
import com.evraren.player.play.fragment.VideoCommentFragment;
import com.evraren.player.play.fragment.VideoIntroductionFragment;
import com.evraren.player.play.fragment.VideoRelatedFragment;
import com.evraren.player.play.fragment.VideoSeriesFragment;

import de.greenrobot.event.EventBus;

public class SeriesModeAdapter extends FragmentStatePagerAdapter {
	/**
	 * This order sets both the tab titles and the case numbers in getItem, so reordering one means
	 * reordering the other.
	 */
	private final int[] TITLES = { R.string.video_info_tab_introduction,
			R.string.video_info_tab_series, R.string.video_info_tab_comment,
			R.string.video_info_tab_relate };
	private String dramaurl, linkurl, commenturl, addcommenturl;
	private String currentPlayUrl;

	public SeriesModeAdapter(FragmentManager fm, String dramaurl,
			String currentPlayUrl, String addcommenturl, String commenturl,
			String linkurl) {
		super(fm);
		this.currentPlayUrl = currentPlayUrl;
		this.addcommenturl = addcommenturl;
		this.commenturl = commenturl;
		this.linkurl = linkurl;
		this.dramaurl = dramaurl;
		EventBus.getDefault().register(this);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ApplicationManage.getAplicationManageInstance().getString(
				TITLES[position]);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// getCount is 4, so each position from 0 to 3 reaches its case.
		switch (position) {
		case 0:
			fragment = new VideoIntroductionFragment();
			break;
		case 1:
			fragment = VideoSeriesFragment.newInstances(dramaurl,
					currentPlayUrl);
			break;
		case 2:
			fragment = VideoCommentFragment.newInstances(addcommenturl,
					commenturl);
			break;
		case 3:
			fragment = VideoRelatedFragment.newInstances(linkurl);
			break;
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as gone on notifyDataSetChanged, so the pager destroys each fragment
		// and asks getItem for a new one.
		return POSITION_NONE;
	}

	/**
	 * Only the fields change here; pages already built keep their old urls until the pager
	 * rebuilds them.
	 */
	public void onEvent(VideoPlayerMessage msg) {
		switch (msg.what) {
		case VideoPlayerMessage.MESSGAE_CHANGE_VIDEO:
			ChangeVideoEvent event = (ChangeVideoEvent) msg.obj;
			this.currentPlayUrl = event.xyzPlayUrl;
			break;
		case VideoPlayerMessage.MESSGAE_CHANGE_FROM:
			VgdetailRst.From from = (VgdetailRst.From) msg.obj;
			this.currentPlayUrl = from.defaulturl;
			this.dramaurl = from.dramaurl;
			break;
		}
	}

	/**
	 * Pairs with the register call in the constructor.
	 */
	public void destory() {
		EventBus.getDefault().unregister(this);
	}
}
