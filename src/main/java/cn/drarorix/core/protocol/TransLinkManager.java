/*
 * Opens and closes the links to a connected peer. connect stores the touch handler and asks the
 * WiFi Direct framework for group and connection info. The connection callback picks the peer,
 * either the group owner or the first client, whose IP comes from the ARP table, and by the stored
 * channel choice opens the RCtrl link, the WiFi Direct display link or both. connectWifi instead
 * opens a DLNA-type display link to a given IPv4 address. Each link is registered with the manager
 * service, prepared on the returned device, then connected; disconnect closes both and drops the
 * touch handler.
 */
package cn.drarorix.core.protocol;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.lib.store.SharedPreferenceModule;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.other.ConstantsInternal;
import cn.drarorix.core.protocol.control.IRCtrlTransDevice;
import cn.drarorix.core.protocol.control.RCtrlTransLink;
import cn.drarorix.core.protocol.projection.IP2pTransDevice;
import cn.drarorix.core.protocol.projection.P2pTransDevice;
import cn.drarorix.core.protocol.projection.P2pTransLink;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

public class TransLinkManager {
    private Context	context = null;
    private TransManagerService managerService = null;

    private WifiP2pGroup p2pGroup;					//取peerDevice信息

    private WifiP2pDevice peerDevice;				//取peer address
    private InetAddress peerAddress;

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;

    private P2pTransLink p2pLink = null;			//WiFi Direct通道
    private RCtrlTransLink rctrlLink = null;		//RCtrl通道

    private TransHandler handler = null;

    private TransTouchBase touchBase;

    public TransLinkManager(TransManagerService service, TransHandler handler) {
        managerService = service;

        context = managerService.getContext();
        this.handler = handler;

        p2pManager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        p2pLink = null;
        rctrlLink = null;
    }

    public void connectP2p() {
        L.v("TransLinkManager", "connectP2p", "start");
        // A new link is built only if none exists or the current one is back in STATE_NONE;
        // otherwise the call does nothing, so a live link is never replaced.
        if(p2pLink == null || p2pLink.getState() == ITransDevice.STATE_NONE) {
            // Registers the peer with the service; a null result still lets the link connect, only
            // without a device prepared on it.
            IP2pTransDevice transDevice = managerService.addWifiP2pTransDevice(peerDevice);

            p2pLink = new P2pTransLink(peerAddress);
            // Only this WiFi Direct path copies the home intent onto its link; connectWifi does
            // not.
            p2pLink.mHomeIntent=managerService.mHomeIntent;
            p2pLink.setHandler(handler);
            if(transDevice != null) {
                transDevice.prepare(p2pLink);
            }
            p2pLink.setLinkType(TransCoreMessage.TRANS_LINK_DISPLAY_TYPE); // WiFi Direct
            p2pLink.connect();
        }
    }

    public void connectRCtrl() {
        L.v("TransLinkManager", "connectRCtrl", "start");
        if(rctrlLink == null || rctrlLink.getState() == ITransDevice.STATE_NONE) {
            IRCtrlTransDevice transDevice = managerService.addWifiRCtrlTransDevice(peerDevice);

            rctrlLink = new RCtrlTransLink(peerAddress);
            rctrlLink.setHandler(handler);
            if(transDevice != null) {
                transDevice.prepare(rctrlLink);
            }

            // touchBase is the handler passed to connect, or null after disconnect.
            rctrlLink.connect(touchBase);
        }
    }

    /**
     * Looks the IP up in the kernel ARP table, where each line split on runs of spaces has the IP
     * in column 0 and the hardware address in column 3. MAC is matched as a regular expression, so
     * it must equal that column exactly, letter case included. Returns null when no row matches or
     * reading fails, and the reader is closed in both cases.
     */
    public static InetAddress getIPFromMac(String MAC){
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            while( ( line = br.readLine()) != null){
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    // Basic sanity check
                    String device = splitted[3];
                    if (device.matches(MAC)) { return InetAddress.getByName(splitted[0]); }
                }
            }
        } catch (Exception e) {
            Log.e("TransLinkManager", "getIPFromMac fail", e);
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public void connectWifi(String address, String name) {
        L.v("TransLinkManager", "connectWifi", "start");
        if(p2pLink == null || p2pLink.getState() == ITransDevice.STATE_NONE) {
            P2pTransDevice transDevice = managerService.addDLNAP2pTransDevice(address, name);

            InetAddress addr = null;
            try {
                String[] bstr = address.split("\\.");
                byte[] b = new byte[4];
                int i = 0;
                for(String s: bstr) {
                    b[i++] = (byte)Integer.parseInt(s);
                }
                addr = InetAddress.getByAddress(b);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            L.v("TransLinkManager", "connectWifi", "addr=" + addr.getHostAddress());

            p2pLink = new P2pTransLink(addr);
            p2pLink.setHandler(handler);
            if(transDevice != null) {
                transDevice.prepare(p2pLink);
            }

            p2pLink.setLinkType(TransCoreMessage.TRANS_LINK_DLNA_TYPE); // DLNA
            p2pLink.connect();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void connectWifiDirect() {
        L.i("TransLinkManager", "connectWifi", "start");
        // The channel is made once and kept. Each call drops both old links, so connectP2p and
        // connectRCtrl build fresh ones.
        if(p2pChannel == null) p2pChannel = p2pManager.initialize(context, context.getMainLooper(), null);
        // Cleared so that a group from an earlier call cannot be used for this connection.
        p2pGroup = null;
        if(p2pLink != null) p2pLink.disconnect();
        p2pLink = null;
        if(rctrlLink != null) rctrlLink.disconnect();
        rctrlLink = null;

        // The connection callback below reads p2pGroup, and only this callback fills it in.
        p2pManager.requestGroupInfo(p2pChannel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                if(group != null) {
                    p2pGroup = group;
                }
            }
        });

        p2pManager.requestConnectionInfo(p2pChannel, new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(final WifiP2pInfo info) {

                // Without a formed group no link is opened, and both link fields stay null.
                if(info == null || !info.groupFormed) return;

                L.i("TransLinkManager", "onConnectionInfoAvailable", "hostAddress="+info.groupOwnerAddress.getHostAddress()+" isGroupOwner="+info.isGroupOwner);

                // A client gets the owner's address from the framework, while an owner only gets
                // its own address, so the owner branch takes the first client and looks up its IP
                // by MAC, which may give null.
                if(!info.isGroupOwner) {
                    peerDevice = p2pGroup.getOwner();
                    peerAddress = info.groupOwnerAddress;
                }else{
                    Collection<WifiP2pDevice> l = p2pGroup.getClientList();
                    if(l == null || l.isEmpty()) {
                        Log.e("TransLinkManager", "Cannot find WifiP2pDevice");
                        return;
                    }
                    peerDevice = l.iterator().next();
                    peerAddress = getIPFromMac(peerDevice.deviceAddress);
                }

                // An unset choice counts as 2.
                int channelChoice = SharedPreferenceModule.getInstance().getInt(ConstantsInternal.CHANNEL_CHOICE, 2);
                L.i("TransLinkManager", "connectWifi", "channelChoice="+channelChoice);
                // 2 opens the RCtrl channel too, then falls through to the WiFi Direct channel
                switch (channelChoice) {
                    // Values other than 1 and 2 match no case and open no link.
                    case 2: connectRCtrl();
                    case 1: connectP2p();
                        break;
                }
            }
        });
    }

    public void sendKey(int key) {
        // rctrlLink is null until connectRCtrl has run, for example when the channel choice is 1:
        // the key is then dropped.
        if(rctrlLink != null) rctrlLink.sendKey(key);
    }

    public void connect(TransTouchBase touchBase) {
        // Stored before the asynchronous callback runs connectRCtrl, which reads it.
        this.touchBase = touchBase;
        connectWifiDirect();
    }

    /**
     * Closes only the display link; the field keeps the object, so getLink still returns it.
     */
    public void disconnectP2p() {
        if(p2pLink != null) p2pLink.disconnect();
    }

    /**
     * Both fields keep their link objects until the next connect discards them.
     */
    public void disconnect() {
        this.touchBase = null;
        if(p2pLink != null) p2pLink.disconnect();
        if(rctrlLink != null) rctrlLink.disconnect();
    }

    public P2pTransLink getLink() {
        // Null before the first connection is made, and again between a new connect call and its
        // callback.
        return p2pLink;
    }
}
