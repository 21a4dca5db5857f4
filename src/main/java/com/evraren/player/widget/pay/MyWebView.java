package com.evraren.player.widget.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The pay screen's WebView.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
