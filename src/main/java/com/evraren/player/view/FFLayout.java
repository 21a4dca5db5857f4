/*
 * Only the XML-inflation constructor exists, so the view is built with an AttributeSet; CENTER
 * gravity is applied there.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 简单线性布局，水平垂直居中
 * 
 */
public class FFLayout extends LinearLayout {
	
	public FFLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

}
