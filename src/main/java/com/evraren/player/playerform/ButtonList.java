/*
 * A ListView showing one PlayerButton per entry of the player_btns string array, with no divider
 * and a transparent selector. New rows are given the design width and PlayerButton.D_HEIGHT.
 * onMeasure recomputes that height from the height the parent offers, so seven rows roughly fill
 * the list.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

public class ButtonList extends ListView {

	public ButtonList(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerHeight(0);
		setSelector(android.R.color.transparent);
		final String[] btns = context.getResources().getStringArray(
				R.array.player_btns);
		this.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				PlayerButton v = null;
				if (convertView != null) {
					v = (PlayerButton) convertView;
				} else {
					v = new PlayerButton(context, btns[position]);
					v.setLayoutParams(new AbsListView.LayoutParams(UIUtil
							.getDesignWidth(PlayerButton.D_WIDTH),
							PlayerButton.D_HEIGHT));
				}
				return v;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return btns[position];
			}

			@Override
			public int getCount() {
				return btns.length;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Sets the shared static before super.onMeasure lays out rows; a 700 px height gives 700/7
		// - 2 = 98 px per row.
		PlayerButton.D_HEIGHT = height / 7 - 2;
		// Forces an exact design width whatever the parent offers, and passes the height spec
		// through unchanged.
		super.onMeasure(MeasureSpec.makeMeasureSpec(UIUtil.getDesignWidth(PlayerButton.D_WIDTH),
				MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
