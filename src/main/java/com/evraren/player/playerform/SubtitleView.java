package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evraren.player.util.UIUtil;

/**
 * The video player's subtitle line: titleStr, centred near the bottom, outlined so it reads on
 * any picture.
 */
public class SubtitleView extends View {
	/** The cue to show; set by the player form at each position report. */
	public static String titleStr = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = titleStr;
		if (text == null || text.length() == 0)
			return;
		float size = UIUtil.getDesignHeight(48);
		mPaint.setTextSize(size);
		String[] lines = text.split("\n");
		float y = getHeight() - UIUtil.getDesignHeight(60) - (lines.length - 1) * size * 1.2f;
		for (String line : lines) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(0xFF000000);
			canvas.drawText(line, getWidth() / 2f, y, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawText(line, getWidth() / 2f, y, mPaint);
			y += size * 1.2f;
		}
	}
}
