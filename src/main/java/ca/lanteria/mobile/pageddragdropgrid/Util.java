/*
 * Converts density-independent pixels to screen pixels, using the display density from the
 * context's resources.
 */
package ca.lanteria.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 类描述：工具类
 */
public class Util {
	public static int dp2px(Context context, float dpValue) {
		final float scale = getDensity(context);
		// Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 10 dp gives
		// 15.0 + 0.5 = 15.5, which becomes 15.
		return (int) (scale * dpValue + 0.5f);
	}
	
	public static float getDensity(Context context){
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		return display.density;
	}
}
