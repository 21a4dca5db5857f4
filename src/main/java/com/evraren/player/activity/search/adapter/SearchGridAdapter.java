/*
 * Shows hot search words as text cells in a grid, one per list entry, with a null list counted as
 * empty. Every time a cell is bound, its text gets a ColorStateList built from a color picked at
 * random from a fixed list of four, so the same word can change color when redrawn.
 */
package com.evraren.player.activity.search.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.client.HotwordRst;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchGridAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<HotwordRst.Sk> mList;
	private Random random;
	private List<Integer> colors = new ArrayList<Integer>();
	/**
	 * Holder of the cell currently being bound; as a field it is overwritten on every getView
	 * call.
	 */
	ViewHolder viewHolder;
	
	public SearchGridAdapter(Context context,List<HotwordRst.Sk> list){
		mContext = context;
		mList = list;
		colors.add(0xff46494B);
		colors.add(0xff06A1E4);
		colors.add(0xff799724);
		colors.add(0xfff56B0F);
		random = new Random();
	}
	/**
	 * States are matched in order and the first match wins: pressed and enabled gives the pressed
	 * color, enabled alone gives normal, and the empty set matches anything left, such as a
	 * disabled view.
	 */
	private ColorStateList createColorStateList(int normal,int pressed) {
		int[] colors = new int[]{pressed,normal ,normal};
		int[][] states = new int[3][];
		states[0] = new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled};
		states[1] = new int[]{android.R.attr.state_enabled};
		states[2] = new int[]{};
		return new ColorStateList(states, colors);
	}

	@Override
	public int getCount() {
		int count = 0;
		if(mList!=null){
			count = mList.size();
		}
		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.search_grid_item, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_search_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// each hot word gets a random text color, white while pressed
		int color = colors.get(random.nextInt(4));
		// The bound of 4 passed to nextInt matches the size of colors, so every index drawn is
		// valid.
		viewHolder.name.setTextColor(createColorStateList(color, Color.WHITE));
		
		HotwordRst.Sk sk = mList.get(position);
		viewHolder.name.setText(sk.name);
		return convertView;
	}
	
	static class ViewHolder{
		public TextView name;
	}

}
