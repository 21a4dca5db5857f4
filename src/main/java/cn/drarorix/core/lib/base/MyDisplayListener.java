/*
 * Tracks external displays through DisplayManager and ties the pad connection to one of them. The
 * first valid display that is not the built-in one and measures at least 480 pixels on both sides
 * becomes connected. When that happens, the service is moved to the foreground if the context is
 * TransService, the manager is switched to phone mode, and connect is called with a density chosen
 * from the display name. Displays found by the initial scan in register, or reported later by
 * onDisplayAdded, go through the same check. Removing the connected display disconnects and leaves
 * the foreground.
 */
package cn.drarorix.core.lib.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import cn.drarorix.core.api.TransService;
import cn.drarorix.core.lib.utils.L;

@TargetApi(17)
public class MyDisplayListener implements DisplayManager.DisplayListener {
    private final Context context;
    private final DisplayManager displayManager;
    private final TransManagerService padManager;
    // 0 - no connected
    private int connectedDisplayId;

    public MyDisplayListener(Context context, TransManagerService tmm) {
        this.context = context;
        this.displayManager = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        this.padManager = tmm;
        // 0 means no display is connected. Display.DEFAULT_DISPLAY is 0 and is never connected, so
        // the two cannot collide.
        this.connectedDisplayId = 0;
    }

    public void register() {
        connectedDisplayId = 0;
        // A null handler delivers callbacks on the calling thread's looper.
        displayManager.registerDisplayListener(this, null);
        // Without a loaded config no scan happens here; only a later onDisplayAdded or an explicit
        // updateDisplay can connect.
        if (padManager.isConfigLoad()) {
            Log.d("MyDisplayListener", "Config is load, updateDisplay!!");
            updateDisplay();
        }else
            Log.d("MyDisplayListener", "Config not load, pass updateDisplay!!");
    }

    public void unregister() {
        displayManager.unregisterDisplayListener(this);
        if (connectedDisplayId != 0) {
            connectedDisplayId = 0;
            padManager.disconnect();
        }
    }

    public void updateDisplay() {
        L.v("MyDisplayListener", "updateDisplay", "start");
        for (Display d : displayManager.getDisplays()) {
            int id = d.getDisplayId();
            L.v("MyDisplayListener", "updateDisplay", "id=" + id
                    + " isValid=" + d.isValid());
            if (id == Display.DEFAULT_DISPLAY)
                continue;
            if(d.isValid()){
                // The scan stops at the first display that connects; displays that are too small
                // are skipped and the scan goes on.
                if (connectDisplay(id))
                    break;
            }
        }
    }

    public boolean isConnected() {
        return connectedDisplayId != 0;
    }

    private boolean connectDisplay(int id) {
        L.v("MyDisplayListener", "connectDisplay", "start");
        boolean result = false;
        Display display = displayManager.getDisplay(id);
        Point p = new Point();
        display.getRealSize(p);
        // Examples: 1280x720 and 800x480 pass, while 640x360 fails on height. A rejected display
        // leaves the state unchanged and returns false.
        if (p.x >= 480 && p.y >= 480) {
            if (context instanceof TransService) {
                TransService transService = (TransService) context;
                transService.mShowNotification = true;
                transService.startForeground(TransService.ONGOING_NOTIFICATION, transService.updateNotification());
                L.v("MyDisplayListener", "connectDisplay", "start TransService");
            }
            connectedDisplayId = id;
            String name = display.getName();
            int density = 100;
            // Displays whose name has this prefix get density 95 instead of 100.
            if (name != null && name.startsWith("CX-V3-")) {
                density = 95;
            }
            L.v("MyDisplayListener", "connectDisplay", "name=" + name + " x=" + p.x + " y=" + p.y);
            // The mode is set to phone before connect is called.
            padManager.switchToMode(ModeSwitcher.MODE_PHONE);
            padManager.connect(true, density);
            result = true;
        }
        return result;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        L.v("MyDisplayListener", "onDisplayAdded", "displayId=" + displayId);
        if (displayId == Display.DEFAULT_DISPLAY)
            return;
        // A different qualifying display replaces connectedDisplayId, so only removing the most
        // recently connected one disconnects.
        if (displayId == connectedDisplayId)
            return;
        connectDisplay(displayId);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Changes are only logged; a resize does not reconnect.
        Log.d("MyDisplayListener", "onDisplayChanged " + displayId);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        Log.d("MyDisplayListener", "onDisplayRemoved " + displayId);
        if (displayId == Display.DEFAULT_DISPLAY)
            return;
        // Removal of any display other than the connected one is ignored.
        if (displayId == connectedDisplayId) {
            connectedDisplayId = 0;
            padManager.switchToMode(ModeSwitcher.MODE_PHONE); // switch back to phone mode
            padManager.disconnect();
            if (context instanceof TransService) {
                TransService transService = (TransService) context;
                transService.mShowNotification = false;
                transService.stopForeground(true);
                Log.d("MyDisplayListener", "STOP FOREGROUND");
            }
        }
    }
}
