/*
 * Turns a list of FragBean entries into text rows, reusing each inflated row through an ItemHolder
 * stored as the view's tag. getView fills a row from popDatas and styles the row whose index
 * equals selectPos as the highlighted one. setSelection moves that index and asks the attached
 * view to redraw. When isListView is set, long names are shortened inside the shared beans
 * themselves.
 */
package com.evraren.player.form_main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.FoneApplication;
import com.evraren.player.R;
import com.evraren.player.bean.FragBean;
import com.evraren.player.util.UIUtil;

import java.util.ArrayList;

public  class VideoItemsAdapter extends BaseAdapter{
	LayoutInflater inflater;
	AbsListView.LayoutParams lp;
	boolean isListView;
	private final static String TAG = "VideoItemsAdapter";

	/**
	 * Starts at 0, so the first row is highlighted until setSelection is called.
	 */
	int selectPos;



	public VideoItemsAdapter(
			AbsListView.LayoutParams lp,boolean isListView,ArrayList<FragBean> popDatas) {


		this.lp = lp;
		inflater = LayoutInflater.from(FoneApplication.GetGlobalContext());
		this.isListView = isListView;
		this.popDatas = popDatas;

	}
	/**
	 * A row is inflated only when no recycled view is given, and lp is applied only then, because
	 * recycled rows keep the params they already have.
	 */
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		ItemHolder ih = null;
		if (convertView == null) {
			ih = new ItemHolder();
			convertView = inflater.inflate(R.layout.form_main_live_pop_item, null);
			ih.tView = (TextView) convertView
					.findViewById(R.id.form_live_pop_text);
			ih.layoutView = convertView
					.findViewById(R.id.form_live_pop_layout);
			ih.layoutView.setLayoutParams(lp);
			convertView.setTag(ih);
		} else {
			ih = (ItemHolder) convertView.getTag();
		}
		FragBean info = popDatas.get(position);
		
		if(isListView){
			if(!TextUtils.isEmpty(info.name)){
				// The cut is written back into info.name, so other holders of the same list see it
				// too. A 25-character name becomes its first 20 characters plus "..." (23
				// characters); later calls cut that again to the same 23 characters, so the text
				// stays stable.
				if(info.name.length() > 20){
					info.name = info.name.substring(0, 20) + "...";
				}
				
			}
			
		}
		ih.tView.setText(info.name);
		// Both branches set colour, size and typeface, because a recycled row may still carry the
		// other style.
		if(position == selectPos){
			ih.tView.setTextColor(FoneApplication.GetGlobalContext().getResources().getColor(R.color.play_toptips_color));
			ih.tView.setTextSize(UIUtil.getTextHeight1080p(48));
			ih.tView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		}else{
			ih.tView.setTextSize(UIUtil.getTextHeight1080p(36));
			ih.tView.setTextColor(Color.WHITE);
			ih.tView.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
		}

		
		

		return convertView;
	}

	public final int getCount() {
		return popDatas.size();
	}

	public void setSelection(int selection) {
		selectPos = selection;
		notifyDataSetChanged();
	}

	public final Object getItem(int position) {
		return popDatas.get(position);
	}

	/**
	 * The id is just the position, so ids change when the list is reordered.
	 */
	public final long getItemId(int position) {
		return position;
	}

	static class ItemHolder {
		View layoutView;
		TextView tView;
	}
	
	private ArrayList<FragBean> popDatas;
}
