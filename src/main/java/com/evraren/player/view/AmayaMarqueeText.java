/*
 * A TextView subclass that adds no behaviour; each constructor only forwards to the matching
 * TextView constructor, so all styling comes from XML or from callers.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AmayaMarqueeText extends TextView{
	
	private static final String TAG = "AmayaMarqueeText";

	public AmayaMarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AmayaMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmayaMarqueeText(Context context) {
		super(context);
	}


}
