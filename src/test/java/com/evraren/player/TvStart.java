package com.evraren.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * Starts the TV program the way the TV's launcher does: the manifest's application, then FoneTv
 * from its LEANBACK_LAUNCHER entry, then the forms it opens by itself (the splash, then the main
 * form). Prints the texts the screen shows and writes a picture of it to target/tv-start.png.
 *
 * mvn -q test -Dtest=TvStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvStart {

	/** A canvas that notes each text drawn on it, so custom-drawn labels are read too. */
	static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		TextCanvas(Bitmap b) {
			super(b);
		}

		void note(CharSequence s) {
			String t = s.toString().trim();
			if (t.length() > 0)
				texts.add(t);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			note(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			note(new String(text, index, count));
			super.drawText(text, index, count, x, y, paint);
		}

		@Override
		public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			note(text.substring(start, end));
			super.drawText(text, start, end, x, y, paint);
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			note(text.subSequence(start, end));
			super.drawText(text, start, end, x, y, paint);
		}

		@Override
		public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x,
				float y, boolean isRtl, Paint paint) {
			note(new String(text, index, count));
			super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
		}

		@Override
		public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x,
				float y, boolean isRtl, Paint paint) {
			note(text.subSequence(start, end));
			super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
		}
	}

	@Test
	public void start() throws Exception {
		// The backend stand-in, unless one already runs on this machine.
		BackendServer.ensureRunning("stubs/server/catalog.txt");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
				.setClassName("com.evraren.player", FoneTv.class.getName());
		FoneTv tv = Robolectric.buildActivity(FoneTv.class, launch).setup().get();
		// The splash form hands over to the main form after its loading time, on a timer thread.
		long end = System.currentTimeMillis() + 10000;
		while (!(tv.mFormManager.getForm() instanceof FormMain) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();

		View root = tv.getWindow().getDecorView();
		int w = tv.getResources().getDisplayMetrics().widthPixels;
		int h = tv.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		TextCanvas canvas = new TextCanvas(bitmap);
		root.draw(canvas);

		System.out.println("FoneTv shows " + tv.mFormManager.getForm().getClass().getSimpleName() + " (" + w + "x" + h + "):");
		for (String t : canvas.texts)
			System.out.println("  " + t);
		File out = new File("target/tv-start.png");
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("picture: " + out.getAbsolutePath());
	}
}
