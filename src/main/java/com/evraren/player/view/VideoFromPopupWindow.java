/*
 * Presents a popup list of playback sources from VgdetailRst and marks the one currently playing.
 * Each row shows the source logo through ImageLoader, or a fallback drawable when the logo is
 * empty. The row whose fromid equals currentFrom's gets a watched-color background. Tapping a row
 * only forwards the source and its position to ItemClickCallBack; closing the popup is left to the
 * caller through dismiss.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 播放来源弹框 */
public class VideoFromPopupWindow {
	private PopupWindow popupWindow;
	private View contentView;
	private ListView listView;
	private List<VgdetailRst.From> fromList;
	private ItemClickCallBack callBack;
	private VgdetailRst.From currentFrom; // 当前播放的来源

	public VideoFromPopupWindow(Context mContext, VgdetailRst.From currentFrom, List<VgdetailRst.From> fromList, ItemClickCallBack callBack) {
		this.fromList = fromList;
		this.currentFrom = currentFrom;
		this.callBack = callBack;
		popupWindow = new PopupWindow(mContext);
		contentView = LayoutInflater.from(mContext).inflate(R.layout.video_from_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.video_from_list);
		listView.setAdapter(new FromAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VgdetailRst.From from = VideoFromPopupWindow.this.fromList.get(position);
				VideoFromPopupWindow.this.callBack.onItemclick(from, position);
			}
		});
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(ScreenUtil.dp2px(106));
		// The height is one 46 dp row per source plus 20 raw pixels. For example, three sources at
		// 3x density give 3 * 138 + 20 = 434 px.
		popupWindow.setHeight(fromList.size() * ScreenUtil.dp2px(46) + 20);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Being focusable and outside-touchable, together with a background drawable, lets taps
		// outside and the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void show(View parent) {
		if (popupWindow != null) {
			// The popup is anchored to the top right of the window, 2 px from the right edge. It
			// is pushed down by parent's height plus the status bar height, measured from the top
			// of the screen.
			popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 2, parent.getHeight() + ScreenUtil.getStatusBarHeight());// 距离右侧2px
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * 设置当前播放源
	 * 
	 * @param currentFrom
	 */
	public void setCurrentFrom(VgdetailRst.From currentFrom) {
		// Only the field changes here; rows pick up the new highlight when getView next builds
		// them.
		this.currentFrom = currentFrom;
	}

	/** 播放源列表数据適配器 */
	private class FromAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fromList == null ? 0 : fromList.size();
		}

		@Override
		public Object getItem(int position) {
			return (fromList == null || fromList.size() == 0) ? null : fromList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VgdetailRst.From from = fromList.get(position);
			// Every row is inflated fresh and convertView is ignored, so each call rebuilds the
			// logo and the highlight for its position.
			convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_from_item, null);
			ImageView ivLogo = (ImageView) convertView.findViewById(R.id.from_logo);
			if (TextUtils.isEmpty(from.logo)) {
				ivLogo.setImageResource(R.drawable.source_knowun);
			} else {
				ImageLoader.getInstance().displayImage(from.logo, ivLogo, options);
			}
			// Sources are matched by fromid, so currentFrom must be non-null whenever rows are
			// built.
			if (currentFrom.fromid == from.fromid) {
				convertView.setBackgroundResource(R.color.video_series_item_watched);
			} else {
				convertView.setBackgroundResource(R.drawable.video_from_list_bg_selector);
			}
			return convertView;
		}
	}

	/** 平台item点击事件接口、 */
	public interface ItemClickCallBack {
		/**
		 * 平台源item的点击事件
		 * 
		 */
		public void onItemclick(VgdetailRst.From from, int position);
	}

	/**
	 * As a field initializer this runs before the constructor body, so the adapter can already use
	 * it. The fallback drawable covers loading, an empty URI and failure, with memory and disk
	 * caching turned on.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.source_knowun) // resource or
															// drawable
			.showImageForEmptyUri(R.drawable.source_knowun) // resource or
															// drawable
			.showImageOnFail(R.drawable.source_knowun) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
}
