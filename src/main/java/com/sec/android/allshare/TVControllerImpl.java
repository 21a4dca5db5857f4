package com.sec.android.allshare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.sec.android.allshare.control.TVController;
import com.sec.android.allshare.iface.CVMessage;
import com.sec.android.allshare.iface.IHandlerHolder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers itself with its own session as the control-event listener through controlEvent.
 * Callers drive it through the public TVController methods, and results come back through
 * eventHandler, allShareEventHandler and responseHandler.
 */
class TVControllerImpl extends TVController implements IAppControlAPI.IControlEventListener, IHandlerHolder {

    /**
     * Stays null when the constructor was given no connector; every request path treats a null
     * connector the same way as an unbound service.
     */
    private IAllShareConnector connector = null;
    /**
     * Supplies the ID, name, IP address and bundle used in requests and subscriptions; of the
     * getters, only getIPAddress and getIconList check it for null.
     */
    private DeviceImpl device = null;

    /**
     * Receives disconnects and keyboard-sync text; storing a non-null listener also subscribes to
     * device events, see setEventListener.
     */
    private IEventListener eventListener = null;
    /**
     * Receives the result of every asynchronous request; each callback site checks it for null, so
     * with no listener set the results are dropped.
     */
    private IResponseListener responseListener = null;

    /**
     * Created only when a connector is supplied; connect returns silently while it is null.
     */
    private IAppControlAPI appControl = null;
    /**
     * Passed to the TV in appControl.connect; stays null when no context or Wi-Fi connection info
     * is available.
     */
    private String macAddress = null;
    /**
     * Becomes true only when the init-info response arrives after authentication, and is cleared
     * by each failure or exit event and by resetConnection; it gates the key, touch, keyboard and
     * browser calls.
     */
    private boolean connected = false;
    /**
     * Tracks whether allShareEventHandler is registered, so setEventListener subscribes once per
     * listener and unsubscribes only when a subscription exists.
     */
    private boolean subscribed = false;
    /**
     * Filled from the init-info response during connect; isTVVersionSupported reads its version,
     * so browser calls report FEATURE_NOT_SUPPORTED until it holds a version of 2012 or later.
     */
    private TVInformation tvInformation = null;

    /**
     * Runs on the service looper and turns the session events posted by controlEvent into state
     * changes and listener calls; msg.what is the event type, arg1 its sub-code and obj any text
     * payload.
     */
    private Handler eventHandler = new Handler(ServiceConnector.getLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : " + msg.what + ", " + msg.arg1 + ", " + msg.arg2);
            switch (msg.what) {
                case 0: // IAPP_REMOCON
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_REMOCON arg : " + msg.arg1);
                    break;

                case 10: // IAPP_REMOTE_INPUT_TYPE
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_REMOTE_INPUT_TYPE arg : " + msg.arg1);
                    break;
                case 100: // IAPP_AUTHENTICATION
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_AUTHENTICATION arg : " + msg.arg1);
                    // Authentication result: 0 is a refusal, reported as PERMISSION_NOT_ALLOWED,
                    // while 1 and 2 both continue the connect by requesting TV init info;
                    // connected is set later by that response, not here.
                    switch (msg.arg1) {
                        case 0:
                            connected = false;
                            if (responseListener != null) {
                                responseListener.onConnectResponseReceived(TVControllerImpl.this, ERROR.PERMISSION_NOT_ALLOWED);
                            }
                            break;
                        case 1:
                        case 2:
                            requestTVInitInfo();
                            break;
                        default:
                            break;
                    }
                    break;
                case 101: // IAPP_AUTHENTICATION_TIMEOUT
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_AUTHENTICATION_TIMEOUT arg : " + msg.arg1);
                    // A timeout ends the connect attempt the same way as a refusal, with
                    // PERMISSION_NOT_ALLOWED.
                    connected = false;
                    if (responseListener != null) {
                        responseListener.onConnectResponseReceived(TVControllerImpl.this, ERROR.PERMISSION_NOT_ALLOWED);
                    }
                    break;
                case 200: // IAPP_STATUS
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_STATUS arg : " + msg.arg1);
                    break;
                case 300: // IAPP_EXIT
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_EXIT arg : " + msg.arg1);
                    // Any exit event clears connected before the sub-code is checked, so an
                    // unlisted arg1 still leaves the controller disconnected, only without a
                    // listener call; both listed sub-codes report the same error.
                    connected = false;
                    switch (msg.arg1) {
                        case 0:
                            if (eventListener != null) {
                                eventListener.onDisconnected(TVControllerImpl.this, ERROR.PERMISSION_NOT_ALLOWED);
                            }
                            break;
                        case 1:
                            if (eventListener != null) {
                                eventListener.onDisconnected(TVControllerImpl.this, ERROR.PERMISSION_NOT_ALLOWED);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3: // IAPP_KEYBOARD_SYNC
                    // The text payload arrives in msg.obj, copied there from ControlEvent.data by
                    // controlEvent, and is forwarded unchanged to the event listener.
                    String text = msg.obj.toString();
                    DLog.debug(TVControllerImpl.class.getSimpleName(), "[TVControl] Event : IAPP_KEYBOARD_SYNC arg : " + text);
                    if (eventListener != null) {
                        eventListener.onStringChanged(TVControllerImpl.this, text, ERROR.SUCCESS);
                    }
                    break;
                case 9999:
                    // Reported as a plain FAIL connect response, unlike the PERMISSION_NOT_ALLOWED
                    // used by the authentication cases.
                    connected = false;
                    if (responseListener != null) {
                        responseListener.onConnectResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives device events from the AllShare service once setEventListener has subscribed it.
     * Only a PowerOFF value equal to "PowerOFF", ignoring case, has an effect, which is to reset
     * the connection; the event ID is only logged.
     */
    private AllShareEventHandler allShareEventHandler = new AllShareEventHandler(ServiceConnector.getLooper()) {
        @Override
        public void handleEventMessage(CVMessage msg) {
            Bundle bundle = msg.getBundle();
            // An event without a bundle is dropped before any parsing.
            if (bundle == null) {
                return;
            }
            String eventid = "";
            String eventxml = "";

            eventid = bundle.getString("BUNDLE_STRING_MAIN_TV_EVENT_ID");
            eventxml = bundle.getString("BUNDLE_STRING_MAIN_TV_EVENT_XML");
            DLog.debug(AllShareEventHandler.class.getSimpleName(), "[TVControl] mAllShareEvent : " + eventid + " " + eventxml);

            // A fresh parser is used for each event, so no values carry over from an earlier one.
            // getPowerOffValue returns an empty string when the tag is absent or the XML failed to
            // parse, so the comparison below never sees null.
            TVEventParser tvevent = new TVEventParser();
            tvevent.parseEvent(eventxml);
            if (tvevent.getPowerOffValue().equalsIgnoreCase("PowerOFF")) {
                resetConnection();
            }
        }
    };

    /**
     * Shared callback for every request this class sends through connector.sendRequest. It picks
     * the branch by comparing the action ID ignoring case, then reads that action's result keys
     * from the bundle.
     */
    AllShareResponseHandler responseHandler = new AllShareResponseHandler(ServiceConnector.getLooper()) {

        @Override
        public void handleResponseMessage(CVMessage msg) {
            String actionid = msg.getActionID();
            Bundle bundle = msg.getBundle();

            DLog.debug(AllShareResponseHandler.class.getSimpleName(), "[TVControl] Response : " + actionid);

            if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_RUN_BROWSER")) {
                String result = "";
                String url = "";

                // Success needs the open result to equal OK, ignoring case; a missing key counts
                // as failure. The URL echoed by the service is passed on in both cases.
                result = bundle.getString("BUNDLE_STRING_BROWSER_OPEN");
                url = bundle.getString("BUNDLE_STRING_BROWSER_URL");

                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onOpenWebPageResponseReceived(TVControllerImpl.this, url, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onOpenWebPageResponseReceived(TVControllerImpl.this, url, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_STOP_BROWSER")) {
                // Same OK test as the open response, read from the stop-specific result key.
                String result = bundle.getString("BUNDLE_STRING_BROWSER_STOP");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onCloseWebPageResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onCloseWebPageResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }

            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTCURRENTURL")) {

                // Here a non-empty URL is the success test; a null or empty value reports FAIL and
                // passes that value on.
                String url = bundle.getString("BUNDLE_STRING_BROWSER_URL");
                if (url != null && url.length() > 0) {
                    if (responseListener != null) {
                        responseListener.onGetBrowserURLResponseReceived(TVControllerImpl.this, url, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onGetBrowserURLResponseReceived(TVControllerImpl.this, url, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_GETBROWSERMODE")) {
                // "Tab" maps to LINK_BROWSING and "Pointer" to POINT_BROWSING; any other or
                // missing value gives UNKNOWN with FAIL. Nothing is reported when no response
                // listener is set.
                String mode = bundle.getString("BUNDLE_STRING_BROWSER_MODE");
                DLog.debug(AllShareResponseHandler.class.getSimpleName(), "[TVControl] BrowserMode : " + mode);
                if (responseListener != null) {
                    if (mode != null && mode.equalsIgnoreCase("Tab")) {
                        if (responseListener != null) {
                            responseListener.onGetBrowserModeResponseReceived(TVControllerImpl.this, BrowserMode.LINK_BROWSING, ERROR.SUCCESS);
                        }
                    } else if (mode != null && mode.equalsIgnoreCase("Pointer")) {
                        if (responseListener != null) {
                            responseListener.onGetBrowserModeResponseReceived(TVControllerImpl.this, BrowserMode.POINT_BROWSING, ERROR.SUCCESS);
                        }
                    } else {
                        if (responseListener != null) {
                            responseListener.onGetBrowserModeResponseReceived(TVControllerImpl.this, BrowserMode.UNKNOWN, ERROR.FAIL);
                        }
                    }
                }

            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_GET_DTV_INFORMATION")) {
                DLog.debug(AllShareResponseHandler.class.getSimpleName(), "[TVControl] GetDTVInformation response");
                // This response always reports SUCCESS with a freshly parsed TVInformationImpl,
                // even when the data string is missing; in that case the object keeps its empty
                // defaults. The stored tvInformation is not touched.
                String data = bundle.getString("BUNDLE_STRING_DTV_INFORMATION");
                if (responseListener != null) {
                    TVInformationImpl info = new TVInformationImpl(data);
                    responseListener.onGetTVInformationResponseReceived(TVControllerImpl.this, info, ERROR.SUCCESS);
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_GENERAL_UPNP_ACTION")) {
                // nothing to handle for this response

            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_GET_DTV_INIT_INFO")) {
                DLog.debug(AllShareResponseHandler.class.getSimpleName(), "[TVControl] GetDTVInitInformation response");
                // Last step of connect: the parsed info is kept for isTVVersionSupported, and only
                // now is connected set and success reported. A missing or unparsable string still
                // reaches this point, but leaves an empty version, so later browser calls report
                // FEATURE_NOT_SUPPORTED.
                String data = bundle.getString("BUNDLE_STRING_DTV_INFORMATION");
                TVInformationImpl info = new TVInformationImpl(data);
                tvInformation = info;
                if (tvInformation != null) {
                    DLog.debug(AllShareResponseHandler.class.getSimpleName(), "[TVControl] Version : " + tvInformation.getVersion());
                }
                connected = true;
                if (responseListener != null) {
                    responseListener.onConnectResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_GOHOME_BROWSER")) {
                // The navigation and zoom actions from here on share one result key and the same
                // OK test; each reports to its own callback.
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onGoHomePageResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onGoHomePageResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_REFRESH")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onRefreshWebPageResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onRefreshWebPageResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_STOPPAGE")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onStopWebPageResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onStopWebPageResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_NEXTPAGE")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onGoNextPageResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onGoNextPageResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_PREVIOUSPAGE")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onGoPreviousPageResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onGoPreviousPageResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_ZOOMIN")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onBrowserZoomInResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onBrowserZoomInResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_ZOOMOUT")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onBrowserZoomOutResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onBrowserZoomOutResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_ZOOMDEFAULT")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onBrowserZoomDefaultResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onBrowserZoomDefaultResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_MODE")) {
                String result = bundle.getString("BUNDLE_STRING_TV_IVY_RESULT");
                // The reported mode is rebuilt from the service's echo of the input-mode string
                // that setBrowserMode sent, not from the caller's argument; an unknown or missing
                // echo gives UNKNOWN, even when the result is OK.
                String diff = bundle.getString("BUNDLE_STRING_BROWSER_INPUT_MODE");
                BrowserMode browserMode = BrowserMode.UNKNOWN;

                if (diff != null) {
                    if (diff.equalsIgnoreCase("SetTabMode")) {
                        browserMode = BrowserMode.LINK_BROWSING;
                    } else if (diff.equalsIgnoreCase("SetPointerMode")) {
                        browserMode = BrowserMode.POINT_BROWSING;
                    }
                }
                if (result != null && result.equalsIgnoreCase("OK")) {
                    if (responseListener != null) {
                        responseListener.onSetBrowserModeResponseReceived(TVControllerImpl.this, browserMode, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onSetBrowserModeResponseReceived(TVControllerImpl.this, browserMode, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_BROWSER_SCROLLUP")) {
                // Scrolling takes two steps. The service answers with the current URL, and only
                // when that URL is non-empty does this handler send the KEY_REWIND remote key
                // through the session (key type 0) and then report success.
                String result = bundle.getString("BUNDLE_STRING_BROWSER_URL");
                if (result != null && result.length() > 0) {
                    appControl.sendRemoteKey("KEY_REWIND", 0);
                    if (responseListener != null) {
                        responseListener.onBrowserScrollUpResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onBrowserScrollUpResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            } else if (actionid.equalsIgnoreCase("com.sec.android.allshare.action.ACTION_CONTROL_TV_BROWSER_SCROLLDOWN")) {
                String result = bundle.getString("BUNDLE_STRING_BROWSER_URL");
                if (result != null && result.length() > 0) {
                    // Same pattern as scroll-up, with KEY_FF as the key sent through the session.
                    appControl.sendRemoteKey("KEY_FF", 0);
                    if (responseListener != null) {
                        responseListener.onBrowserScrollDownResponseReceived(TVControllerImpl.this, ERROR.SUCCESS);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onBrowserScrollDownResponseReceived(TVControllerImpl.this, ERROR.FAIL);
                    }
                }
            }
        }
    };

    /**
     * Absolute touch position built up by sendTouchMove from deltas; sendTouchDown resets it to
     * 0,0 and sendTouchUp sends it as the release point.
     */
    private int touchX = 0;
    private int touchY = 0;

    /**
     * Works out the MAC address to announce to the TV and creates the control session. With a null
     * connector it only logs, leaving connector, device and appControl null, so later requests
     * report SERVICE_NOT_CONNECTED.
     */
    TVControllerImpl(IAllShareConnector conn, DeviceImpl device) {
        if (conn == null) {
            DLog.warn(TVControllerImpl.class.getSimpleName(), "Connection FAIL: AllShare Service Connector does not exist");
        } else {
            Context context = ServiceConnector.getContext();
            if (context != null) {
                // When AVDUtil.isAVD() is true, a fixed address is used and Wi-Fi is not queried.
                if (AVDUtil.isAVD()) {
                    macAddress = "00-24-54-92-0A-44"; // AVD Special MAC address
                } else {
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // This network info is used only to decide whether the Wi-Fi MAC is rewritten
                    // below.
                    NetworkInfo networkInfo = connManager.getNetworkInfo(13);

                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                    }

                    // The rewrite happens only when that network reports connected; otherwise the
                    // raw Wi-Fi MAC is kept and a warning is logged.
                    if (networkInfo != null && networkInfo.isConnected() == true) {
                        if (macAddress != null) {
                            String[] s = macAddress.split(":");

                            // Mark the address as locally administered and flip the top bit of the fifth octet
                            if (s.length >= 6) {

                                // Example: for a first octet of a0 and a fifth of 12, a0 | 02
                                // gives a2 and 12 ^ 80 gives 92, each written back as two
                                // lowercase hex digits.
                                int firstOctet = Integer.parseInt(s[0], 16);
                                int fifthOctet = Integer.parseInt(s[4], 16);

                                s[0] = String.format("%02x", firstOctet | 0x02);
                                s[4] = String.format("%02x", fifthOctet ^ 0x80);
                            }
                            // The octets are rejoined with colons; the two edited ones come out in
                            // lowercase and the rest keep their original spelling.
                            macAddress = s[0] + ":" + s[1] + ":" + s[2] + ":" + s[3] + ":" + s[4] + ":" + s[5];
                        }
                    } else {
                        DLog.warn(TVControllerImpl.class.getSimpleName(), "networkInfo.isConnected() is false, MAC : " + macAddress);
                    }
                }
            }
            // Both fields are stored only when a connector was supplied, so a controller built
            // without one also has a null device.
            this.connector = conn;
            this.device = device;
            appControl = new IAppControlAPI();
        }
    }

    @Override
    public String getModelName() {
        return device.getModelName();
    }

    @Override
    public DeviceType getDeviceType() {
        return device.getDeviceType();
    }

    @Override
    public String getIPAddress() {
        // Returns an empty string instead of reading a missing device; connect passes this value
        // to the session.
        return (device == null) ? "" : device.getIPAddress();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public Uri getIcon() {
        return device.getIcon();
    }

    @Override
    public ArrayList<Icon> getIconList() {
        // An empty list is returned when there is no device.
        return (device == null) ? new ArrayList<Device.Icon>() : device.getIconList();
    }

    @Override
    public String getID() {
        return device.getID();
    }

    @Override
    public String getNIC() {
        return device.getNIC();
    }

    @Override
    public Device.DeviceDomain getDeviceDomain() {
        return device.getDeviceDomain();
    }

    @Override
    public void setEventListener(IEventListener listener) {
        // When the service is not bound the call returns without storing the listener, so it has
        // to be made after the service connects. Otherwise the subscription follows the listener:
        // the first non-null listener subscribes allShareEventHandler, null unsubscribes it, and
        // swapping one listener for another keeps the single subscription.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            DLog.warn(TVControllerImpl.class.getSimpleName(), "setEventListener error! AllShareService is not connected");
            return;
        }
        this.eventListener = listener;
        if (subscribed == false && listener != null) {
            connector.subscribeEvent("com.sec.android.allshare.event.EVENT_DEVICE_SUBSCRIBE", device.getBundle(), allShareEventHandler);
            subscribed = true;
        } else if (subscribed == true && listener == null) {
            connector.unsubscribeEvent("com.sec.android.allshare.event.EVENT_DEVICE_SUBSCRIBE", device.getBundle(), allShareEventHandler);
            subscribed = false;
        }
    }

    @Override
    public void setResponseListener(IResponseListener listener) {
        // Not guarded by the service check, so it can be set before connecting; each asynchronous
        // result goes to whichever listener is set when it arrives.
        this.responseListener = listener;
    }

    @Override
    public synchronized void connect() {

        // With no bound service the session is reset first, which may fire onDisconnected if a
        // connection was up, and then SERVICE_NOT_CONNECTED is reported.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (this.responseListener != null) {
                responseListener.onConnectResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        // A missing session returns without any callback.
        if (this.appControl == null) {
            return;
        }
        // A false from open or connect is reported at once as FAIL. A true from connect reports
        // nothing yet, because success comes only from the later authentication and init-info
        // steps in eventHandler and responseHandler.
        if (this.appControl.open() == false) {
            if (this.responseListener != null) {
                responseListener.onConnectResponseReceived(this, ERROR.FAIL);
            }
        } else {
            // Registering before connect lets authentication events from the session reach
            // controlEvent.
            this.appControl.addControlEventListener(this);
            if (this.appControl.connect(macAddress, this.getIPAddress(), this.getName()) == false) {
                if (this.responseListener != null) {
                    responseListener.onConnectResponseReceived(this, ERROR.FAIL);
                }
            }
        }
    }

    /**
     * Detaches this controller from the session, closes it and opens it again so a later connect
     * can reuse it. The disconnect notice reads the old connected value, so it has to come before
     * connected is cleared; it fires only when a connection was actually up, with SUCCESS.
     */
    private void resetConnection() {
        if (appControl != null) {
            appControl.removeControlEventListener(this);
            appControl.close();
            appControl.open();
        }
        if (eventListener != null && connected == true) {
            eventListener.onDisconnected(TVControllerImpl.this, ERROR.SUCCESS);
        }
        connected = false;
    }

    @Override
    public synchronized void disconnect() {
        // In the unbound and not-connected cases the response is sent before the reset. When
        // connected, the reset runs first, so the event listener's onDisconnected comes before
        // onDisconnectResponseReceived with SUCCESS.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            if (this.responseListener != null) {
                responseListener.onDisconnectResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            resetConnection();
            return;
        }
        if (connected == false) {
            if (this.responseListener != null) {
                responseListener.onDisconnectResponseReceived(this, ERROR.INVALID_DEVICE);
            }
            resetConnection();
        } else {
            resetConnection();
            if (this.responseListener != null) {
                responseListener.onDisconnectResponseReceived(this, ERROR.SUCCESS);
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Not a pure query: when the service is not bound it also resets the session, which may
        // fire onDisconnected, and then returns false.
        boolean rtnConnect = false;

        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rtnConnect = false;
        } else {
            rtnConnect = connected;
        }
        return rtnConnect;
    }

    private void requestTVInitInfo() {
        // Second step of connect, run from eventHandler after authentication succeeds; if the
        // service went away in between, the connect ends in a reset and no connect response is
        // sent.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            return;
        }

        // The device ID is the only parameter; the answer is handled in responseHandler under the
        // GET_DTV_INIT_INFO action.
        CVMessage msg = new CVMessage();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_STRING_ID", getID());
        msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_GET_DTV_INIT_INFO");
        msg.setBundle(bundle);
        this.connector.sendRequest(msg, responseHandler);
    }

    @Override
    public ERROR sendRemoteKey(RemoteKey key) {
        // Returns its status directly rather than through a listener, and is not gated on the TV
        // version. Checks run in the order service, connection, argument, so a null key while
        // disconnected gives INVALID_DEVICE.
        ERROR rc = ERROR.SUCCESS;

        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else if (key == null) {
            rc = ERROR.INVALID_ARGUMENT;
        } else {
            // The enum name is sent as the key code, with three names swapped for other key names
            // first; for example KEY_DASH goes out as KEY_PLUS100.
            String keyname = key.toString();
            if (keyname.equalsIgnoreCase("KEY_BLUE")) {
                keyname = "KEY_CYAN"; //  Blue 버튼과 Cyan버튼을 통일
            } else if (keyname.equalsIgnoreCase("KEY_DASH")) {
                keyname = "KEY_PLUS100"; //  Dash 버튼과 +100버튼을 통일
            } else if (keyname.equalsIgnoreCase("KEY_P_SIZE")) {
                keyname = "KEY_ASPECT"; //   P.SIZE 버튼과 Aspect버튼을 통일
            }
            // Sent with key type 0, the same value the scroll handlers and sendTouchClick use; the
            // continuous sender uses 2 and 4 instead.
            appControl.sendRemoteKey(keyname,
                    0);
        }
        return rc;
    }

    @Override
    public ERROR sendKeyboardString(String text) {

        ERROR rc = ERROR.SUCCESS;

        // Same ordered checks as sendRemoteKey, returning the first failure found.
        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else if (text == null) {
            rc = ERROR.INVALID_ARGUMENT;
        } else {
            // The whole text goes out in one call with the flag value 1; a null string was
            // rejected above with INVALID_ARGUMENT, while an empty one is sent.
            appControl.sendKeyboardString(text, 1);
        }
        return rc;
    }

    @Override
    public ERROR sendKeyboardEnd() {
        ERROR rc = ERROR.SUCCESS;

        // There is no argument to check, so only the service and connection tests apply; the early
        // return gives the same INVALID_DEVICE the other methods assign.
        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            return ERROR.INVALID_DEVICE;
        } else {
            appControl.sendKeyboardEnd();
        }
        return rc;
    }

    @Override
    public ERROR sendTouchDown() {

        ERROR rc = ERROR.SUCCESS;

        // Touch calls are not gated on the TV version, only on service and connection.
        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else {
            // Each gesture starts at 0,0, so the positions sent by later moves are offsets from
            // where the touch went down; the event type is 11.
            touchX = 0;
            touchY = 0;
            appControl.sendTouchEvent(11,
                    touchX,
                    touchY,
                    0,
                    0);
        }
        return rc;
    }

    @Override
    public ERROR sendTouchMove(int x, int y) {

        ERROR rc = ERROR.SUCCESS;

        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else {
            // positions are accumulated from the last touch down
            touchX += x;
            // Example: after a touch down, moves of (5,3) and then (-2,4) send positions (5,3) and
            // then (3,7), each with the raw delta as the last two arguments and event type 13.
            touchY += y;

            appControl.sendTouchEvent(13,
                    touchX,
                    touchY,
                    x,
                    y);
        }

        return rc;
    }

    @Override
    public ERROR sendTouchUp() {

        ERROR rc = ERROR.SUCCESS;

        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else {
            // Releases at the accumulated position with type 12 and zero deltas; without a
            // preceding down it reuses the position the last gesture left.
            appControl.sendTouchEvent(12, touchX, touchY, 0, 0);
        }
        return rc;
    }

    @Override
    public ERROR sendTouchClick() {

        ERROR rc = ERROR.SUCCESS;

        if (null == connector || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else {
            // A click goes out as the ENTER remote key, not as a touch event.
            appControl.sendRemoteKey(RemoteKey.KEY_ENTER.toString(), 0);
        }
        return rc;
    }

    @Override
    public void controlEvent(ControlEvent msg) {
        // Called by the session for each event; copying type, arguments and data into a Message
        // makes eventHandler apply every event-driven state change on the service looper.
        if (eventHandler != null) {
            Message m = eventHandler.obtainMessage();
            if (m != null) {
                m.what = (msg.type);
                m.arg1 = (msg.arg1);
                m.arg2 = (msg.arg2);
                m.obj = msg.data;
                eventHandler.sendMessage(m);
            }
        }
    }

    @Override
    public void openWebPage(String url) {
        // Browser requests check, in order, service binding, connection, TV version and then the
        // argument, each failure going to the same callback with its own error. Only when all pass
        // is the request sent, and its result arrives later in responseHandler.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onOpenWebPageResponseReceived(this, url, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onOpenWebPageResponseReceived(this, url, ERROR.INVALID_DEVICE);
            }
            return;
        }
        if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onOpenWebPageResponseReceived(this, url, ERROR.FEATURE_NOT_SUPPORTED);
            }
            return;
        }
        if (url == null) {
            if (responseListener != null) {
                responseListener.onOpenWebPageResponseReceived(this, url, ERROR.INVALID_ARGUMENT);
            }
            return;

        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            // The target URL goes in the same key the service uses to echo it back in the
            // response.
            bundle.putString("BUNDLE_STRING_BROWSER_URL", url);
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_RUN_BROWSER");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void closeWebPage() {

        // Same gate sequence as openWebPage, without the argument check; the service answers under
        // the STOP_BROWSER action.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onCloseWebPageResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onCloseWebPageResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onCloseWebPageResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_STOP_BROWSER");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void getBrowserMode() {
        // Gate failures report a null mode; the real mode is decoded from the response's mode
        // string.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onGetBrowserModeResponseReceived(this, null, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onGetBrowserModeResponseReceived(this, null, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onGetBrowserModeResponseReceived(this, null, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_GETBROWSERMODE");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void getBrowserURL() {
        // Each gate failure comes with a null URL; the real URL comes from the response.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onGetBrowserURLResponseReceived(this, null, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onGetBrowserURLResponseReceived(this, null, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onGetBrowserURLResponseReceived(this, null, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTCURRENTURL");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void goHomePage() {

        // The answer comes back in the shared TV result key, which responseHandler checks for OK.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onGoHomePageResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onGoHomePageResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onGoHomePageResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_GOHOME_BROWSER");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void refreshWebPage() {

        // No argument here, so only service, connection and version are checked.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onRefreshWebPageResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }

            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onRefreshWebPageResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onRefreshWebPageResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_REFRESH");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void stopWebPageLoading() {

        // Uses the STOPPAGE action, which is separate from the STOP_BROWSER action that
        // closeWebPage sends.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onStopWebPageResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onStopWebPageResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onStopWebPageResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_STOPPAGE");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void goNextWebPage() {

        // Next and previous differ only in action ID and callback.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onGoNextPageResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }

            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onGoNextPageResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onGoNextPageResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {

            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_NEXTPAGE");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void goPreviousWebPage() {
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onGoPreviousPageResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onGoPreviousPageResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onGoPreviousPageResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_PREVIOUSPAGE");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void browserZoomIn() {
        // The three zoom calls differ only in action ID and callback.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onBrowserZoomInResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }

            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onBrowserZoomInResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onBrowserZoomInResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_ZOOMIN");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void browserZoomOut() {

        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onBrowserZoomOutResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }

            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onBrowserZoomOutResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onBrowserZoomOutResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_ZOOMOUT");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void browserZoomDefault() {

        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onBrowserZoomDefaultResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onBrowserZoomDefaultResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onBrowserZoomDefaultResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_ZOOMDEFAULT");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void setBrowserMode(BrowserMode mode) {

        // A null mode passes the service, connection and version gates and is rejected last with
        // INVALID_ARGUMENT, handing null back to the listener.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onSetBrowserModeResponseReceived(this, mode, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onSetBrowserModeResponseReceived(this, mode, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onSetBrowserModeResponseReceived(this, mode, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else if (mode == null) {
            if (responseListener != null) {
                responseListener.onSetBrowserModeResponseReceived(this, mode, ERROR.INVALID_ARGUMENT);
            }
        } else {

            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_REQUESTBROWSER_MODE");

            // Only LINK_BROWSING selects tab mode; POINT_BROWSING and UNKNOWN both send pointer
            // mode, and the response handler rebuilds the mode from the service's echo of this
            // string.
            if (mode.equals(BrowserMode.LINK_BROWSING)) {
                bundle.putString("BUNDLE_STRING_BROWSER_INPUT_MODE", "SetTabMode");
            } else {
                bundle.putString("BUNDLE_STRING_BROWSER_INPUT_MODE", "SetPointerMode");
            }
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void getTVInformation() {
        // Not gated on the TV version, so it works on any connected TV. The response is parsed
        // into a new TVInformationImpl for the listener, and tvInformation itself is not updated.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onGetTVInformationResponseReceived(this, null, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onGetTVInformationResponseReceived(this, null, ERROR.INVALID_DEVICE);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_GET_DTV_INFORMATION");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void browserScrollDown() {
        // The request only fetches the current URL; the scroll itself is the KEY_FF key that
        // responseHandler sends when that URL is non-empty.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onBrowserScrollDownResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onBrowserScrollDownResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onBrowserScrollDownResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_BROWSER_SCROLLDOWN");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    @Override
    public void browserScrollUp() {

        // As with scrolling down, the actual scroll is the KEY_REWIND key sent from
        // responseHandler after a non-empty URL comes back.
        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            if (responseListener != null) {
                responseListener.onBrowserScrollUpResponseReceived(this, ERROR.SERVICE_NOT_CONNECTED);
            }
            return;
        }
        if (connected == false) {
            if (responseListener != null) {
                responseListener.onBrowserScrollUpResponseReceived(this, ERROR.INVALID_DEVICE);
            }

        } else if (isTVVersionSupported() == false) {
            if (responseListener != null) {
                responseListener.onBrowserScrollUpResponseReceived(this, ERROR.FEATURE_NOT_SUPPORTED);
            }
        } else {
            CVMessage msg = new CVMessage();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_STRING_ID", getID());
            msg.setActionID("com.sec.android.allshare.action.ACTION_CONTROL_TV_BROWSER_SCROLLUP");
            msg.setBundle(bundle);
            this.connector.sendRequest(msg, responseHandler);
        }
    }

    // Browser features need a TV that reports version 2012 or later
    private boolean isTVVersionSupported() {
        // The version is compared as a string, character by character: "2013" and "2012" pass and
        // "2011" fails. No stored info, or a null or empty version, returns false, which is the
        // state before the init-info response arrives.
        if (tvInformation != null) {
            String version = tvInformation.getVersion();

            if (version != null && version.length() > 0 && version.compareTo("2012") >= 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * TV information built from the XML the service returns. Only the SupportTVVersion tag is
     * read; it sets the version and, for a version from 2012 on, the web-sharing flag.
     */
    public class TVInformationImpl extends TVInformation {
        /**
         * Stays empty when the XML lacks the tag, and isTVVersionSupported treats an empty version
         * as unsupported.
         */
        private String version = "";
        private boolean supportWebSharing = false;
        private boolean supportMouse = false;

        /**
         * Leaves every field at its default: an empty version and both flags false.
         */
        public TVInformationImpl() {
            super();
        }

        public TVInformationImpl(String strXML) {

            super();
            // Pull parser from the platform Xml helper; the loop below steps through events until
            // the end of the document.
            XmlPullParser parser = Xml.newPullParser();

            try {
                String name = null;
                String text = null;

                parser.setInput(new StringReader(strXML));

                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // The last tag name and the last text seen carry over between events
                            // and are handed to applyTag at each end tag; nothing is cleared in
                            // between.
                            name = parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            if (name != null && text != null) {
                                applyTag(name, text);
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Parse failures, including a null input string, are only printed; the fields keep
                // whatever was applied before the failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        private void applyTag(String name, String text) {

            if (name == null) {
                return;
            }
            // Tag names match ignoring case, and the text is compared as a string, so "2012" or
            // "2013" enables web sharing and "2011" does not. A later SupportTVVersion end tag
            // overwrites the version, but a flag once set is never cleared.
            if (name.equalsIgnoreCase("SupportTVVersion")) {
                version = text;
                if (version.compareTo("2012") >= 0) {
                    supportWebSharing = true;
                }
            }
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public boolean isSupportWebSharing() {
            return supportWebSharing;
        }

        public boolean isSupportMouse() {
            return supportMouse;
        }
    }

    @Override
    public void removeEventHandler() {
        // Unsubscribes without checking subscribed or the service state, and clears the flag so a
        // later setEventListener with a listener subscribes again; the stored eventListener is
        // kept.
        connector.unsubscribeEvent("com.sec.android.allshare.event.EVENT_DEVICE_SUBSCRIBE", device.getBundle(), allShareEventHandler);
        subscribed = false;
    }

    /**
     * Reads the EventID and PowerOFF tags from one device event; allShareEventHandler creates a
     * new instance for each event.
     */
    static class TVEventParser {

        private String eventId;
        private String powerOffValue;

        private void clearValues() {
            // Called at the start of parseEvent so values from an earlier parse never leak into
            // the current one.
            this.eventId = null;
            this.powerOffValue = null;
        }

        private void storeValue(String name, String text) {
            if (name == null) {
                return;
            }
            // Tag names match ignoring case; any other tag is ignored.
            if (name.equalsIgnoreCase("EventID")) {
                this.eventId = text;
            } else if (name.equalsIgnoreCase("PowerOFF")) {
                this.powerOffValue = text;
            }
        }

        /**
         * Returns an empty string instead of null, so callers can compare the result directly.
         */
        public String getPowerOffValue() {
            return (this.powerOffValue != null) ? this.powerOffValue : "";
        }

        /**
         * Same walk as the TVInformationImpl constructor: the latest tag name and text are stored
         * at each end tag, and failures are printed, keeping whatever was stored so far.
         */
        public void parseEvent(String xml) {
            clearValues();
            XmlPullParser parser = Xml.newPullParser();

            try {
                String name = null;
                String text = null;

                parser.setInput(new StringReader(xml));

                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name != null && text != null) {
                                storeValue(name, text);
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the repeat task on the service looper; the repeating flag is the stop signal the task
     * checks before each send.
     */
    private Handler repeatHandler = new Handler(ServiceConnector.getLooper());
    private boolean repeating = false;
    ContinuousKeySender continuousKeySender = new ContinuousKeySender();

    // Repeats the held key every 200 ms until released
    class ContinuousKeySender implements Runnable {
        /**
         * Set by sendContinousRemoteKeyBegin and kept after release, so another end call without a
         * new begin sends the release for the same key again.
         */
        RemoteKey key = null;

        public void setKey(RemoteKey key) {
            this.key = key;
        }

        public void releaseKey() {
            if (this.key != null) {
                // Key type 4 marks the release, and it passes through the same service and
                // connection checks as any other key.
                sendRemoteKeyAction(this.key, 4);
            }
        }

        public void run() {
            // Each run sends the key with type 2 and schedules itself 200 ms later; once repeating
            // is cleared, the next run neither sends nor reposts. The status returned by
            // sendRemoteKeyAction is discarded.
            if (repeating == true) {
                sendRemoteKeyAction(this.key, 2);
                repeatHandler.postDelayed(this, 200L);
            }
        }
    }

    /**
     * Same ordered checks and key-name mapping as sendRemoteKey, but the caller chooses the key
     * type: the continuous sender uses 2 while the key is held and 4 on release.
     */
    private ERROR sendRemoteKeyAction(RemoteKey key, int keytype) {
        ERROR rc = ERROR.SUCCESS;

        if (connector == null || connector.isAllShareServiceConnected() == false) {
            resetConnection();
            rc = ERROR.SERVICE_NOT_CONNECTED;
        } else if (connected == false) {
            rc = ERROR.INVALID_DEVICE;
        } else if (key == null) {
            rc = ERROR.INVALID_ARGUMENT;
        } else {
            String keyname = key.toString();
            if (keyname.equalsIgnoreCase("KEY_BLUE")) {
                keyname = "KEY_CYAN"; // Blue 버튼과 Cyan버튼을 통일
            } else if (keyname.equalsIgnoreCase("KEY_DASH")) {
                keyname = "KEY_PLUS100"; // Dash 버튼과 +100버튼을 통일
            } else if (keyname.equalsIgnoreCase("KEY_P_SIZE")) {
                keyname = "KEY_ASPECT"; // P.SIZE 버튼과 Aspect버튼을 통일
            }
            // The key type decides how the session treats the key; plain one-shot presses
            // elsewhere in this class use 0.
            appControl.sendRemoteKey(keyname, keytype);
        }
        return rc;
    }

    @Override
    public ERROR sendContinousRemoteKeyBegin(RemoteKey key) {
        ERROR ret = ERROR.SUCCESS;

        // Removing pending posts first keeps a second begin from starting a second repeat chain.
        // The first send happens as soon as the looper runs the task, not after 200 ms. The method
        // returns SUCCESS whatever each send reports.
        repeatHandler.removeCallbacks(continuousKeySender);
        repeating = true;
        continuousKeySender.setKey(key);
        repeatHandler.post(continuousKeySender);

        return ret;
    }

    @Override
    public ERROR sendContinousRemoteKeyEnd() {
        ERROR ret = ERROR.SUCCESS;

        // repeating is cleared first, so any run that starts afterward neither sends nor reposts,
        // and removeCallbacks then drops a post still queued; the type-4 release is sent between
        // the two steps.
        repeating = false;
        continuousKeySender.releaseKey();
        repeatHandler.removeCallbacks(continuousKeySender);

        return ret;
    }
}
