/*
 * Finds UPnP media renderers and keeps their friendly names, with the matching Device objects in a
 * parallel list, for a UI listener. Discovery callbacks from the shared DlnaControlPoint are
 * posted as messages to a DeviceHandler, so both lists change and the listener is told on the
 * handler's thread. startSearch registers the listener and starts a search thread and a 15-second
 * timeout; stopSearch stops the control point, cancels the timer and drops the listener.
 * connectDevice looks a device up by friendly name and asks the control point to connect to it.
 */
package com.valsaro.base.player.upnp;

import android.os.Handler;
import android.os.Message;

import com.valsaro.base.log.LogManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.device.USN;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;

/**
 * 搜索设备并维护设备列表
 *
 */
public class DeviceManager implements DeviceChangeListener,
        SearchResponseListener {
    /**
     * Replaced on each startTimeout and set to null by stopSearch.
     */
    Timer timer;

    /**
     * Stops startSearch from launching a second search thread while one is running; stopSearch
     * clears it.
     */
    private volatile boolean searching;
    private TimerTask timerTask;
    private static DeviceManager instance;

    /*
     * callback listener
     */
    private DeviceListListener listener = null;
    /*
     * friendly names to display on UI
     */
    private List<String> friendlyNames = new ArrayList<String>();
    /*
     * devices matching the friendly names
     */
    private List<Device> devices = new ArrayList<Device>();

    /**
     * DeviceHandler calls the no-argument Handler constructor, so messages run on the looper of
     * the thread that built this instance.
     */
    private final Handler handler = new DeviceHandler(this);

    DlnaControlPoint controlPoint = DlnaControlPoint.getInstance();

    /**
     * Registers for both search responses and device add/remove events from the shared control
     * point.
     */
    private DeviceManager() {
        controlPoint.addSearchResponseListener(this);
        controlPoint.addDeviceChangeListener(this);

    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Only root-device packets yield a device. The UDN taken from the USN is first looked up among
     * the devices the control point already knows. Otherwise the description document at the
     * packet's LOCATION is parsed. The method returns null on a bad URL or a parse error.
     */
    private Device getDeviceFromPacket(SSDPPacket ssdpPacket) {
        Device dev = null;
        if (ssdpPacket.isRootDevice() == true) {
            String usn = ssdpPacket.getUSN();
            String udn = USN.getUDN(usn);
            Device rootDev = controlPoint.getDevice(udn);
            if (rootDev != null) {
                rootDev.setSSDPPacket(ssdpPacket);
                dev = rootDev;
            } else {
                String location = ssdpPacket.getLocation();
                try {
                    URL locationUrl = new URL(location);
                    Parser parser = UPnP.getXMLParser();
                    Node rootNode = parser.parse(locationUrl);
                    Device newRootDev = getDeviceFromNode(rootNode);
                    if (newRootDev != null) {
                        newRootDev.setSSDPPacket(ssdpPacket);
                        dev = newRootDev;
                    }
                } catch (MalformedURLException e) {
                    Debug.warning(ssdpPacket.toString());
                    Debug.warning(e);
                } catch (ParserException e) {
                    Debug.warning(ssdpPacket.toString());
                    Debug.warning(e);
                }
            }
        }
        return dev;
    }

    /**
     * Needs a root node with a "device" child; otherwise there is no device.
     */
    private Device getDeviceFromNode(Node node) {
        if (node == null)
            return null;
        Node deviceNode = node.getNode("device");
        if (deviceNode == null)
            return null;
        return new Device(node, deviceNode);
    }

    /**
     * Keeps only types containing "MediaRenderer", and uses the friendly name as the key, so a
     * second renderer with an already listed name is ignored.
     */
    void onDeviceAdded(Device dev) {
        String devType = dev.getDeviceType();
        if (devType.contains("MediaRenderer")
                && !friendlyNames.contains(dev.getFriendlyName())) {
            friendlyNames.add(dev.getFriendlyName());
            devices.add(dev);
            LogManager.d("deviceAdded => add to devices " + devType);
        }
        // The listener is told whenever the list is non-empty, even if nothing was added: a
        // non-renderer arriving while one renderer is listed still sends the same one-name list.
        if (friendlyNames.size() > 0) {
            notifyListener();
        }
    }

    /**
     * The Device is removed from the device list by equals. When the last name goes, the size is 0
     * and no notification is sent.
     */
    void onDeviceRemoved(Device dev) {
        if (friendlyNames.contains(dev.getFriendlyName())) {
            friendlyNames.remove(dev.getFriendlyName());
            devices.remove(dev);
        }
        if (friendlyNames.size() > 0) {
            notifyListener();
        }
    }

    /**
     * Cancelling the old timer keeps at most one timeout pending; 15 * 1000L is 15000 ms.
     */
    private void startTimeout() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new SearchTimeoutTask(this);
        timer.schedule(timerTask, 15 * 1000L);
    }

    private void notifyListener() {
        if (listener == null)
            return;
        // The listener receives the live friendlyNames list itself, which later events keep
        // changing.
        listener.onDeviceListChanged(friendlyNames);
    }

    /**
     * While a search is running, the call keeps the first listener and just returns the current
     * names.
     */
    public List<String> startSearch(DeviceListListener listener) {
        if (searching == false) {
            searching = true;
            this.listener = listener;
            new Thread(new SearchRunnable(this)).start();
            startTimeout();
        }
        return friendlyNames;
    }

    public Device findDevice(String friendlyName) {
        Device device = null;
        // A linear scan returns the first device whose friendly name matches, or null.
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()) {
            Device next = iterator.next();
            if (friendlyName.equals(next.getFriendlyName())) {
                device = next;
                break;
            }
        }

        return device;
    }

    /**
     * Can be called repeatedly; a failure in controlPoint.stop is printed and swallowed so the
     * flag, timer and listener are still reset. The name and device lists are kept.
     */
    public void stopSearch() {
        if (searching) {
            try {
                controlPoint.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            searching = false;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        listener = null;
    }

    public void connectDevice(String friendlyName) {
        Device device = findDevice(friendlyName);
        if (device != null) {
            controlPoint.connect(device);
        } else {

            LogManager.d("can't find device");
        }
    }

    // DeviceChangeListener
    @Override
    public void deviceAdded(Device device) {
        LogManager.d("zj", "&& deviceAdded => friendName : "
                + device.getFriendlyName());
        // Events are posted rather than handled here so the lists change on the handler's thread
        // only.
        if (device != null) {
            Message msg = handler.obtainMessage();
            msg.what = DeviceHandler.DEV_ADD;
            msg.obj = device;
            handler.sendMessage(msg);
        }

    }

    // DeviceChangeListener
    @Override
    public void deviceRemoved(Device device) {
        LogManager.d("zj", "&& deviceRemoved => friendName : "
                + device.getFriendlyName());
        if (device != null) {
            Message msg = handler.obtainMessage();
            msg.what = DeviceHandler.DEV_DEL;
            msg.obj = device;
            handler.sendMessage(msg);
        }
    }

    // SearchResponseListener
    @Override
    public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
        // Catching everything keeps a bad packet from throwing back into the control point's
        // response handling.
        try {
            LogManager.d("zj",
                    "deviceSearchResponseReceived => add to devices "
                            + ssdpPacket.getNT());
            Device device = getDeviceFromPacket(ssdpPacket);
            if (device != null) {
                LogManager.d("zj",
                        "&&&&&&&& deviceSearchResponseReceived => add to devices : "
                                + device.getFriendlyName());

                // Posted as DEV_ADD, so the same renderer and name rules as deviceAdded apply.
                Message msg = handler.obtainMessage();
                msg.what = DeviceHandler.DEV_ADD;
                msg.obj = device;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager
                    .e("deviceSearchResponseReceived :: ERROR => "
                            + e.getMessage());
        }
        // The message above is only queued, so the logged count may not include this device yet.
        LogManager.d("notify listener " + friendlyNames.size()
                + " deviceSearchResponseReceived*******************"
                + ssdpPacket.getUSN());
    }

}
