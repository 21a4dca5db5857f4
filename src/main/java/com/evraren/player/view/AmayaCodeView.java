/*
 * Renders a code string as a bitmap inside a fixed rectangle of 300 by 70 design units. A caller
 * invokes generateCode or setCode, and the shared ImgCodeUtil instance turns the string into
 * codeImg. When that bitmap is non-null, the view sets its layout params to the same rectangle and
 * asks for a redraw. onDraw then scales the bitmap into mRect.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evraren.player.util.ImgCodeUtil;
import com.evraren.player.util.UIUtil;

public class AmayaCodeView extends View {
	/**
	 * Static, so these are computed once when the class loads and shared by every instance.
	 */
	static int D_WIDTH = UIUtil.getDesignWidth(300);
	static int D_HEIGHT = UIUtil.getDesignHeight(70);
	public Bitmap codeImg;
	private static ImgCodeUtil imgUtil;
 	private Paint mPaint;
	private Rect mRect;
	private static final String TAG = "CodeImgView";


	public AmayaCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AmayaCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AmayaCodeView(Context context) {
		super(context);
		init();
	}

	private void init() {
		imgUtil = ImgCodeUtil.getInstance();
		mPaint = new Paint();
		mRect = new Rect(0,0,D_WIDTH,D_HEIGHT);
	}

	/**
	 * TextUtils.isEmpty is true for both null and a zero-length string, so either one is replaced
	 * by a code created by ImgCodeUtil.
	 */
	public void generateCode(String code){
		imgUtil = ImgCodeUtil.getInstance();
		if(TextUtils.isEmpty(code)){
			code = imgUtil.createCode();
		}
		setCode(code);
	}


	public void setCode(String code) {
		ImgCodeUtil imgUtil = ImgCodeUtil.getInstance();
		codeImg = imgUtil.createBitmap(code);
		if (codeImg != null) {
			// The params are LinearLayout.LayoutParams, so the view assumes a LinearLayout parent;
			// setting params also requests a new layout pass.
			setLayoutParams(new LinearLayout.LayoutParams(D_WIDTH, D_HEIGHT));
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(500, 200, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i(TAG, "onDraw()...codeImg = " + codeImg);
		if(codeImg != null){
			// A null source rect takes the whole bitmap and scales it to fill mRect, whatever the
			// bitmap's own size.
			canvas.drawBitmap(codeImg,null,mRect,null);
		}
	}
}
