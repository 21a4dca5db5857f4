package com.evraren.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title that always scrolls (marquee) when it is too long: it reports itself focused,
 * so the marquee runs without the view ever taking focus.
 */
public class AutoFocusTextView extends TextView {

	public AutoFocusTextView(Context context) {
		this(context, null);
	}

	public AutoFocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
