/*
 * List adapter that shows each FragBean's name as a single centred line of white text in a
 * fixed-size TextView.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.bean.FragBean;
import com.evraren.player.util.UIUtil;

import java.util.ArrayList;

public class CntsAdapter extends BaseAdapter {
	private static final int ITEM_WIDTH = 200;
	private static final int ITEM_HEIGHT = 80;
	private int width = UIUtil.getDesignWidth(ITEM_WIDTH);
	private int height = UIUtil.getDesignHeight(ITEM_HEIGHT);
	private ArrayList<FragBean> cntsDatas;
	private Context mContext;
	private final float mDensity;

	public CntsAdapter(Context context, ArrayList<FragBean> cntsDatas) {
		mDensity = context.getResources().getDisplayMetrics().density;
		this.cntsDatas = cntsDatas;
		mContext = context;
	}

	@Override
	public int getCount() {
		return cntsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FragBean, so callers look up cntsDatas by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		if (convertView == null) {
			nameView = new TextView(mContext);
			// The design size is scaled by screen density and rounded by adding 0.5: a design
			// width of 150 at density 1.5 gives 225.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					(int) (width * mDensity + 0.5f),
					(int) (height * mDensity + 0.5f));
			nameView.setLayoutParams(lp);
			nameView.setTextColor(Color.WHITE);
			nameView.setSingleLine(true);
			nameView.setTextSize(UIUtil.getTextHeight1080p(40));
			nameView.setGravity(Gravity.CENTER);
		} else {
			// A reused view is taken to be a TextView built above. Only its text is reset, so the
			// styling set at creation carries over.
			nameView = (TextView) convertView;
		}

		nameView.setText(cntsDatas.get(position).name);
		return nameView;
	}

}
