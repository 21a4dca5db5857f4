package com.evraren.player.view;

import java.util.List;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.util.ScreenUtil;

/** 清晰度弹框: the definitions of the video now playing; the one playing (cur 1) is marked. */
public class VideoDefinitionPopupWindow {
	private PopupWindow popupWindow;
	private View contentView;
	private ListView listView;
	private List<XyzplaRst.Dfnt> dfnts;
	private ItemClickCallBack callBack;
	private DefinitionAdapter adapter;

	public VideoDefinitionPopupWindow(Context mContext, List<XyzplaRst.Dfnt> dfnts, ItemClickCallBack callBack) {
		this.dfnts = dfnts;
		this.callBack = callBack;
		popupWindow = new PopupWindow(mContext);
		contentView = LayoutInflater.from(mContext).inflate(R.layout.video_definition_popupwindow, null);
		listView = (ListView) contentView.findViewById(R.id.video_definition_list);
		adapter = new DefinitionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoDefinitionPopupWindow.this.callBack.onItemclick(VideoDefinitionPopupWindow.this.dfnts.get(position));
			}
		});
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(ScreenUtil.dp2px(80));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setDfntList(List<XyzplaRst.Dfnt> dfnts) {
		this.dfnts = dfnts;
		adapter.notifyDataSetChanged();
	}

	/** Opens above the definition button. */
	public void show(View anchor) {
		contentView.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
		popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - contentView.getMeasuredHeight());
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	private class DefinitionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dfnts == null ? 0 : dfnts.size();
		}

		@Override
		public Object getItem(int position) {
			return dfnts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			XyzplaRst.Dfnt dfnt = dfnts.get(position);
			convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_definition_item, null);
			ImageView logo = (ImageView) convertView.findViewById(R.id.definition_logo);
			switch (dfnt.t) {
			case 3:
				logo.setImageResource(R.drawable.full_icon_play_control_supper);
				break;
			case 2:
				logo.setImageResource(R.drawable.full_icon_play_control_high);
				break;
			default:
				logo.setImageResource(R.drawable.full_icon_play_control_standard);
				break;
			}
			if (dfnt.cur == 1) {
				convertView.setBackgroundResource(R.color.video_series_item_watched);
			} else {
				convertView.setBackgroundResource(R.drawable.video_from_list_bg_selector);
			}
			return convertView;
		}
	}

	/** 清晰度item点击事件接口 */
	public interface ItemClickCallBack {
		void onItemclick(XyzplaRst.Dfnt dfnt);
	}
}
