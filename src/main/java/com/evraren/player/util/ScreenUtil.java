package com.evraren.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dp to pixel conversion.
 */
public class ScreenUtil {

	public static int dp2px(float dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidthPix(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeightPix(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		if (context instanceof Activity) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else if (context != null) {
			dm = context.getResources().getDisplayMetrics();
		} else {
			dm = Resources.getSystem().getDisplayMetrics();
		}
		return dm;
	}
}
