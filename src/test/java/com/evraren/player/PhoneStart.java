package com.evraren.player;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the phone program as a launcher does: the manifest's application, then its launcher
 * activity, then each screen the program opens by itself. Prints the texts the last screen shows
 * and writes a picture of its window to target/phone-start.png.
 *
 * mvn -q test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

	/** Program time the start is given, in steps of STEP_MS. */
	private static final int STEPS = 150;
	private static final long STEP_MS = 100;

	@Test
	public void start() throws Exception {
		// The backend stand-in, unless one already runs on this machine.
		BackendServer.ensureRunning("stubs/server/catalog.txt");
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		for (int i = 0; i < STEPS; i++) {
			ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
			// Replies from the backend arrive on other threads; give them time to come in.
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& app.getPackageName().equals(next.getComponent().getPackageName())) {
				screen = open(next);
			}
		}
		System.out.println("=== " + screen.getClass().getName());
		View window = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(window, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		for (String text : texts) {
			System.out.println(text);
		}
		writePicture(window, dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null);
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("--- opens " + type.getName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void collectTexts(View view, List<String> texts) {
		// Only what lies on the window: not hidden, not of no size, not on a page scrolled away.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void writePicture(View window, View dialog) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		window.draw(canvas);
		if (dialog != null && dialog.getWidth() > 0) {
			canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		File out = new File("target/phone-start.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("picture: " + out.getPath());
	}
}
