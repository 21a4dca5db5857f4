/*
 * Shows notifications as rows with a title, HTML-rendered content, a creation date, an unread
 * marker and, for content pattern type 1, an image. A one-element Boolean list shared with the
 * caller is the management-mode flag that shows or hides each row's checkbox. Ticking a checkbox
 * writes the choice straight into the bean's delete-selected flag, so selections can be read back
 * from the same list of beans that was passed in.
 */
package com.evraren.player.activity.personal.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.util.FoneUtil;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<NotificationBean> itemList;
	/**
	 * Only element 0 is read, as the management-mode flag. The list must hold at least one
	 * element, and a change shows on rows bound afterwards.
	 */
	private List<Boolean> mIsManagement;
	private Context mContext;

	public MessageAdapter( Context context, List<NotificationBean> listData,List<Boolean> isManagement) {
		mContext = context;
		itemList = listData;
		mIsManagement=isManagement;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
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
		if(mIsManagement.get(0)){
			holder.isSelected.setVisibility(View.VISIBLE);
		}else{
			holder.isSelected.setVisibility(View.GONE);
		}
		// The listener is replaced before setChecked below, so restoring this position's checked
		// state cannot fire a listener captured for the row's previous position. The new listener
		// then only writes the bean's own value back.
		holder.isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        // The list is read again when the box changes, so a null element at that position
		        // is skipped.
		        if ( itemList.get( position ) != null ) {
		            itemList.get( position ).setDeleteSelected( isChecked );
		        }
		    }
		});
		
		if(null!= itemList.get(position)){
			NotificationBean info = itemList.get(position);
			holder.notify_message_title_tv.setText( info.getNotificationName() );
			// Content is parsed as HTML, so its tags are rendered rather than shown as text.
			holder.notify_message_content_tv.setText( Html.fromHtml( info.getNotificationContent() ) );
			holder.isSelected.setChecked(info.isDeleteSelected());
			// Pattern type 1 shows the image with 1 pixel of left padding. Every other type hides
			// the image and indents the row by 30 pixels on the left.
			if (info.getNotificationContentPatternType() == 1) {
				holder.notification_item_ll.setPadding(1, 1, 1, 1);
				holder.video_img_iv.setVisibility( View.VISIBLE );
				if(!TextUtils.isEmpty(info.getNotificationIconUrl())){
					ImageDownloadModule.getInstance().download( info.getNotificationIconUrl(), R.drawable.default_224_128, holder.video_img_iv );
				}else {
					// Bitmap and drawable are both cleared so a recycled row stops showing an
					// earlier picture. The default image is set as the background instead.
					holder.video_img_iv.setImageBitmap( null );
					holder.video_img_iv.setImageDrawable( null );
					holder.video_img_iv.setBackgroundResource( R.drawable.default_224_128 );
				}
			} else {
				holder.notification_item_ll.setPadding(30, 1, 1, 1);
				holder.video_img_iv.setVisibility( View.GONE );
			}
			if (info.getNotificationIsRead()) {
				holder.sign_unread_iv.setVisibility( View.GONE );
			} else {
				holder.sign_unread_iv.setVisibility( View.VISIBLE );
			}
			// The creation time is read as milliseconds since the epoch, as the Date constructor
			// takes it, and shown as year-month-day only.
			String nowTime = FoneUtil.formatDate( new Date( info.getNotificationCreateTime() ), "yyyy-MM-dd" );
			holder.notify_message_time_tv.setText( nowTime );
		}
		

		return convertView;
	}
	
	class ViewHolder {
		public TextView notify_message_time_tv;
		public TextView notify_message_content_tv;
		public TextView notify_message_title_tv;
		public CheckBox isSelected;
		public ImageView video_img_iv;
		public ImageView sign_unread_iv;
		public LinearLayout notification_item_ll;
	}
	
}
