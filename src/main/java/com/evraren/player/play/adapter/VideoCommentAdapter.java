/*
 * Feeds a list of comment records into list rows that show name, time, text and, for one
 * particular source value, a source label. setData replaces the list reference and triggers a
 * redraw. getView reuses recycled rows through a ViewHolder stored as the row's tag, so the view
 * lookups run only when a row is first inflated.
 */
package com.evraren.player.play.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.CommentlistRst.Comment;

import java.util.List;

public class VideoCommentAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, and null until setData is called; the count and item methods
	 * treat null as an empty list.
	 */
	private List<Comment> comments;

	@Override
	public int getCount() {
		return comments==null?0:comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments==null?null:comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = comments.get(position);
		ViewHolder viewHolder;
		if(convertView == null) {
			// New rows are inflated from the application-wide context, and the holder caches the
			// four text views so that reused rows skip the lookups.
			convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_comment_list_item, null);
			viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.video_comment_item_name)
					,(TextView) convertView.findViewById(R.id.video_comment_item_date)
					,(TextView) convertView.findViewById(R.id.video_comment_item_content)
					,(TextView) convertView.findViewById(R.id.video_comment_item_from));
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(comment.name);
		viewHolder.date.setText(comment.time);
		viewHolder.content.setText(comment.text);
		// The source label appears only when comefrom equals one exact literal; any other value,
		// including empty or null, hides it so a recycled row never keeps a stale label.
		if(TextUtils.isEmpty(comment.comefrom) || !comment.comefrom.equals("豆瓣")){
			viewHolder.from.setVisibility(View.GONE);
		}else{
			viewHolder.from.setVisibility(View.VISIBLE);
			viewHolder.from.setText(ApplicationManage.getAplicationManageInstance().getString(R.string.comment_from)+comment.comefrom);
		}
		
		
		// The tag is set on every call, so the holder stays attached whether the row is new or
		// recycled.
		convertView.setTag(viewHolder);
		
		return convertView;
		
	}

	private class ViewHolder{
		
		public TextView name;
		public TextView date;
		public TextView content;
		public TextView from;
		public ViewHolder(TextView name, TextView date, TextView content,TextView from) {
			this.name = name;
			this.date = date;
			this.content = content;
			this.from = from;
		}
		
	}
	
	/**
	 * Replaces the whole list; notifyDataSetChanged makes the list view call getCount and getView
	 * again.
	 */
	public void setData(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}
	
}
