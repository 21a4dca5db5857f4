package com.evraren.player.context;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sizes itself to its text, capped at the width offered to it, and always sets its height to
 * D_HEIGHT. It draws a dashed border around the cell. When the cell is selected and the text is
 * wider than the cell, the text scrolls. A shared Timer posts to the handler every 200 ms; the
 * handler advances off_x and invalidates, and onDraw wraps the offset. stopRun runs on an
 * unselected draw and on detach; it cancels the task and resets the offset.
 */
class TvCell extends TextView {

	int off_x = 0;
	int text_width;
	static int D_HEIGHT = UIUtil.getDesignHeight(60);
	/**
	 * The Handler uses the Looper of the thread that creates the cell. Because it only advances
	 * while a task exists, a message that arrives after stopRun just redraws.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (task != null) {
				off_x += 10;
			}
			TvCell.this.invalidate();
		};
	};
	TimerTask task;
	/**
	 * All cells share one static Timer thread; only individual tasks are cancelled here.
	 */
	static Timer timer = new Timer();
	
	public TvCell(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Paint paint = new Paint();
		paint.setTextSize(UIUtil.getDesignHeight(30));
		// The 40 design units of padding match the 20-unit left inset used in onDraw and the 40
		// units subtracted when formatting.
		text_width = (int) paint.measureText(this.getText().toString())
				+ UIUtil.getDesignWidth(40);
		// Example: with 500 available, a text_width of 320 shrinks the cell to 320, while 700
		// keeps 500, which later triggers scrolling.
		if (text_width <= width) {
			width = text_width;
		}
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(D_HEIGHT,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if (focused) {
			L.i("------cell focus....");
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	@Override
	public void onHoverChanged(boolean hovered) {
		L.i("------cell onHoverChanged....");
		super.onHoverChanged(hovered);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int text_h = UIUtil.getDesignHeight(30);
		Paint paint = new Paint();
		paint.setTextSize(text_h);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff236bbd);
		paint.setStrokeWidth(UIUtil.getDesignHeight(4));
		// The dash pattern is in raw pixels, 4 on and 4 off, not scaled by design size.
		PathEffect effects = new DashPathEffect(new float[] { 4, 4, 4, 4 }, 1);
		paint.setPathEffect(effects);
		Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
		canvas.drawRect(rect, paint);

		Paint paint1 = new Paint();
		paint1.setTextSize(text_h);
		paint1.setStyle(Paint.Style.FILL);
		paint1.setColor(0xff9cb4e6);
		paint1.setTextAlign(Paint.Align.LEFT);

		// Drawing while unselected stops any scrolling, so deselecting takes effect on the next
		// redraw.
		if (!this.isSelected()) {
			stopRun();
			canvas.drawText(UIUtil.getFormatStr(this.getText().toString(),
					this.getWidth() - UIUtil.getDesignWidth(40), paint1),
					UIUtil.getDesignWidth(20), (this.getHeight() + paint1
							.getTextSize()) / 2.0f, paint1);
		} else {
			if(text_width<=this.getWidth()) {
				canvas.drawText(UIUtil.getFormatStr(this.getText().toString(),
						this.getWidth() - UIUtil.getDesignWidth(40), paint1),
						UIUtil.getDesignWidth(20), (this.getHeight() + paint1
								.getTextSize()) / 2.0f, paint1);
			} else {
				// The first selected draw only starts the timer and draws no text; the text
				// appears at the first handler redraw.
				if(task == null) {
					startRun();
				} else {
					canvas.clipRect(rect);
					// After scrolling a full width, the offset restarts at -text_width so the text
					// re-enters from the right.
					if (off_x >= text_width){
						off_x = -text_width;
					}
					// Example: with text_width 700, off_x needs 70 ticks of 10 px, about 14 s,
					// before it wraps.
					canvas.drawText(this.getText().toString(),
							UIUtil.getDesignWidth(20) - off_x, (this.getHeight() + paint1
									.getTextSize()) / 2.0f, paint1);
				}
			}
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		stopRun();
		super.onDetachedFromWindow();
	}
	/**
	 * Resets the offset even when no task is running, so the next scroll starts from the left
	 * edge.
	 */
	private void stopRun() {
		off_x = 0;
		if(task != null) {
			task.cancel();
			task = null;
		}
	}
	private void startRun() {
		task = new TimerTask(){

			@Override
			public void run() {
				// 10 px every 200 ms, which is 50 px/s. off_x is advanced by the handler on the UI
				// thread.
				handler.sendEmptyMessage(0);
			}};
		// Runs with no initial delay and a 200 ms period. startRun is only called while task is
		// null, so each cell has at most one task.
		timer.schedule(task, 0, 200);
	}
}
