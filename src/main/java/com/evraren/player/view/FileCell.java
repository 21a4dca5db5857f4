/*
 * Draws one row of a file list: a folder or text-file icon on the left, then a label, either for
 * the file given to setFile or for the parent entry when that file is null.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.message.Fone;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

import java.io.File;

class FileCell extends View {
	Rect mRect;
	File mFile;
	Paint mPaint = new Paint();
	// 图标内容宽高
	static int D_WIDTH = UIUtil.getDesignHeight(1140);
	static int D_HEIGHT = UIUtil.getDesignHeight(110);

	public FileCell(Context context) {
		super(context);
		mPaint.setTextSize(UIUtil.getDesignHeight(36));
		mPaint.setColor(0xffe1f9fd);
		mRect = new Rect(3, 0, 3 + UIUtil.getDesignWidth(94), D_HEIGHT);
	}

	/**
	 * A null file gives the up label; a path found in Fone.sdcards gives the sdcard name followed
	 * by its position plus one, so a match at 0 reads as card 1; any other path gives the file
	 * name.
	 */
	private String getLabel() {
		if (mFile == null)
			return getResources().getString(R.string.file_up);
		String path = mFile.getAbsolutePath();
		int cardIndex = Fone.sdcards.indexOf(path);
		if (cardIndex > -1) {
			return getResources().getString(R.string.form_local_sdcard_name)
					+ (cardIndex + 1);
		} else {
			return mFile.getName();
		}
	}

	void setFile(File f) {
		mFile = f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFile == null || mFile.isDirectory()) {
			canvas.drawBitmap(ResourceCache.getInstance().get(
					R.drawable.other_live_folder), null, mRect, null);
		} else {
			canvas.drawBitmap(ResourceCache.getInstance().get(
					R.drawable.other_live_folder_txt), null, mRect, null);
		}
		// A baseline at (height + text size) / 2 roughly centers the text: a 110-pixel row with
		// 36-pixel text puts it at 73.
		canvas.drawText(getLabel(), mRect.right
				+ UIUtil.getDesignWidth(34), (getHeight() + mPaint
				.getTextSize()) / 2.0f, mPaint);
	}
}
