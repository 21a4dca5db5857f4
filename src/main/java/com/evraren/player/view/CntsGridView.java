/*
 * Wraps one label showing the given name inside an inner LinearLayout, which is then added to this
 * layout. The label is white, focusable and centred, and it uses the episode-button background.
 * The supplied LayoutParams size the label itself, not this view or the inner wrapper.
 */
package com.evraren.player.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

public class CntsGridView extends LinearLayout {

	public CntsGridView(Context context,String name, LayoutParams width) {
		super(context);
		initView(context, width,name);
	}

	private void initView(Context context, LayoutParams lp, String name) {
		LinearLayout pa = new LinearLayout(context);
		TextView nameView = new TextView(context);
		nameView.setLayoutParams(lp);
		nameView.setTextColor(0XFFFFFFFF);   
		nameView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		nameView.setTextSize(UIUtil.getTextHeight1080p(35));
		// Focusable, so key navigation can land on the label.
		nameView.setFocusable(true);
		nameView.setEnabled(true);
		nameView.setText(name);
		nameView.setBackgroundResource(R.drawable.space_bg_episode_btn);
		pa.addView(nameView);
		addView(pa);
	}

}
