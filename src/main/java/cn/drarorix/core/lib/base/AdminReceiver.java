/*
 * Device-admin receiver component that ScreenOff checks, and asks the user to activate, before
 * locking the screen.
 */
package cn.drarorix.core.lib.base;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
