/*
 * Binds notification beans to a row layout with a title, plain-text content, a date, an unread
 * marker and an optional image. The selection checkbox has no listener here, so its checked state
 * only mirrors each bean's delete-selected flag, which this adapter never changes. Element 0 of a
 * Boolean list shared with the caller switches management mode, showing or hiding the checkbox on
 * each bind. Rows are inflated once and reused through a ViewHolder kept in the row's tag.
 */
package com.evraren.player.activity.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.util.FoneUtil;

import java.util.Date;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private List<NotificationBean> mList;
	
	/**
	 * Only element 0 is read. It must exist, and changes the caller makes to it apply as rows are
	 * redrawn.
	 */
	private List<Boolean> mIsManagement;
	
	private Context mContext;

	public NotificationAdapter(Context context,List<NotificationBean> itemList,List<Boolean> isManagement){
		this.mList = itemList;
		this.mContext = context;
		this.mIsManagement=isManagement;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its children looked up once. Recycled rows rely on the holder
		// saved in their tag here.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_notify_video_list_item, null);
			holder.notification_item_ll = (LinearLayout) convertView.findViewById(R.id.notification_item_ll);
			holder.sign_unread_iv = (ImageView) convertView.findViewById(R.id.sign_unread_iv);
			holder.video_img_iv = (ImageView) convertView.findViewById(R.id.video_img_iv);
			holder.isSelected = (CheckBox) convertView.findViewById(R.id.notify_is_selected_cb);
			holder.notify_message_title_tv = (TextView) convertView.findViewById(R.id.notify_message_title_tv);
			holder.notify_message_content_tv = (TextView) convertView.findViewById(R.id.notify_message_content_tv);
			holder.notify_message_time_tv = (TextView) convertView.findViewById(R.id.notify_message_time_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Evaluated on every bind, so a recycled row always matches the current mode.
		if(mIsManagement.get(0)){
			holder.isSelected.setVisibility(View.VISIBLE);
		}else{
			holder.isSelected.setVisibility(View.GONE);
		}
		
		// A null element skips all binding, so a recycled row keeps the text, image and marker of
		// its previous item.
		if(null!=mList.get(position) ){
			NotificationBean info=mList.get(position);
			holder.notify_message_title_tv.setText(info.getNotificationName());
			// Set as plain text, so any markup in the content shows as written.
			holder.notify_message_content_tv.setText(info.getNotificationContent());
			holder.isSelected.setChecked(info.isDeleteSelected());
			// Type 1 shows the image with 1 pixel of left padding. Other types hide the image and
			// use 30 pixels of left padding.
			if(info.getNotificationContentPatternType()==1){
				holder.video_img_iv.setVisibility(View.VISIBLE);
				holder.notification_item_ll.setPadding(1, 1, 1, 1);
				if(!TextUtils.isEmpty(info.getNotificationIconUrl())){
					ImageDownloadModule.getInstance().download(info.getNotificationIconUrl(), R.drawable.default_224_128, holder.video_img_iv);
				}else{
					// Clearing both bitmap and drawable stops a recycled row from showing an
					// earlier picture. The default image goes into the background instead.
					holder.video_img_iv.setImageBitmap(null);
					holder.video_img_iv.setImageDrawable(null);
					holder.video_img_iv.setBackgroundResource(R.drawable.default_224_128);
				}
			}else{
				holder.notification_item_ll.setPadding(30, 1, 1, 1);
				holder.video_img_iv.setVisibility(View.GONE);
			}
			if(info.getNotificationIsRead()){
				holder.sign_unread_iv.setVisibility(View.GONE);
			}else{
				holder.sign_unread_iv.setVisibility(View.VISIBLE);
			}
			// The creation time is taken as epoch milliseconds and formatted to year-month-day,
			// dropping the time of day.
			String nowTime= FoneUtil.formatDate(new Date(info.getNotificationCreateTime()), "yyyy-MM-dd");
			holder.notify_message_time_tv.setText(nowTime);
		}
		
		return convertView;
	}
	
	/**
	 * Child views of one row, filled when the row is inflated and reused through the row's tag.
	 */
	class ViewHolder{
		public TextView notify_message_time_tv;
		public TextView notify_message_content_tv;
		public TextView notify_message_title_tv;
		public CheckBox isSelected;
		public ImageView video_img_iv;
		public ImageView sign_unread_iv;
		public LinearLayout notification_item_ll;
	}
}
