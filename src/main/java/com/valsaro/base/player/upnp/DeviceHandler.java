/*
 * Moves device add and remove events onto this handler's thread. A message carries a Device in obj
 * and DEV_ADD or DEV_DEL in what, and is forwarded to the matching DeviceManager callback; other
 * codes are ignored.
 */
package com.valsaro.base.player.upnp;

import android.os.Handler;
import android.os.Message;

import org.cybergarage.upnp.Device;

class DeviceHandler extends Handler {
    final static int DEV_ADD = 1;
    final static int DEV_DEL = 2;

    final DeviceManager manager;

    DeviceHandler(DeviceManager deviceManager) {
        manager = deviceManager;
    }

    @Override
    public void handleMessage(Message msg) {
        Device dev = (Device) msg.obj;
        switch (msg.what) {
        case DEV_ADD:
            manager.onDeviceAdded(dev);
            break;
        case DEV_DEL:
            manager.onDeviceRemoved(dev);
            break;
        default:
            break;
        }
    }
}
