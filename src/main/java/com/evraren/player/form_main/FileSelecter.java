/*
 * PopupWindow subclass whose static show constructs a PopupWindow for the given context.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.widget.PopupWindow;

public class FileSelecter extends PopupWindow {

	public static void show(Context context) {

		new PopupWindow(context);
	}

}
