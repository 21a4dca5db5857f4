/*
 * Records a server-side ad event as log item type 7. The constructor captures the video, album and
 * source identifiers from a `PlayItem2` together with a url code. `fillParams` turns these into an
 * ordered map alongside device, version, network and timestamp fields. The item is sent both with
 * the heartbeat and in real time, and the setters can override the identifiers before the map is
 * built.
 */
package com.valsaro.base.logsystem.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.base.config.AppConfig;
import com.valsaro.base.playback.item.PlayItem;
import com.valsaro.base.playback.item.PlayItem2;
import com.valsaro.base.utils.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器端广告日志
 * 
 * 
 */
public class ServerADActionLogItem extends LogItem {

	private static final long serialVersionUID = 1L;

	public static final String SERVER_OADCLIKED_URL = "19001";

	public static final String SERVER_PADCLIKED_URL = "19002";

	public static final String SERVER_PADSHOW_URL = "19003";

	public static final String SERVER_OADSHOW_URL = "19004";

	public static final String SERVER_APKDOWNLOAD_SUCCESS_URL = "19005";
	
	public static final String SERVER_SOHUTV_NOTINSTALL_URL = "19006";
	
	public static final String SERVER_SOHUTV_INSTALL_URL = "19007";
	
	private static final String SERVER_ADCLIKED_MOS = "2";
	
	private static final String SERVER_ADCLIKED_TYPE = "1";
	
	/**
	 * "-2" is what gets sent for vid, playlistid and catecode when no identifiers were taken from
	 * the play item or set later.
	 */
	private String vid = "-2";
	
	private String sid = "-2";
	
	private String cid = "-2";
	
	private String url = "";

	/**
	 * vid, sid and cid stay "-2" unless item is a PlayItem2 whose getVid() is not 0. In that
	 * case all three are taken from item together. url is stored as given.
	 */
	public ServerADActionLogItem(PlayItem item, String url) {
		mItemType = 7;
		
		if (item != null && item instanceof PlayItem2) {
			String vid = String.valueOf(item.getVid());
			if (!vid.equals("0") && !TextUtils.isEmpty(vid)) {
				this.vid = vid;
				this.sid = String.valueOf(item.getAlbumId());
				this.cid = String.valueOf(item.getSourceCode());
			}
		}
		
		// Stored as given; a null url is put into the map unchanged, since `LinkedHashMap` accepts
		// null values.
		this.url = url;
	}
	
	private String getMEMO() {
		return "";
	}

	/**
	 * Behaves differently from the user-info item: with no context it returns "". With a context
	 * it returns the lowercased mobile extra info if present and otherwise "WiFi".
	 */
	private String getNetName() {

		String netName = "";

		if (AppContext.getContext() == null) {
			netName = "";
		} else {

			ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null) {
					String extraInfo = networkInfo.getExtraInfo();
					if (!TextUtils.isEmpty(extraInfo)) {
						return extraInfo.toLowerCase();
					}
				}
			}

			netName = "WiFi";

		}

		return netName;

	}

	@Override
	public Map<String, String> fillParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", getDeviceId());
		params.put("url", url);
		params.put("mtype", "6");
		params.put("cv", AppConfig.getInstance().softVersion);
		params.put("mos", SERVER_ADCLIKED_MOS);
		params.put("mosv", AppConfig.getInstance().sysVersion);
		params.put("pro", "16");
		params.put("mfo", getManufacturer());
		params.put("mfov", getModel());
		params.put("webtype", getNetName());
		// Milliseconds taken when the map is built, not when the item was constructed, so a
		// delayed fill reports the later time.
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("memo", getMEMO());
		params.put("type", SERVER_ADCLIKED_TYPE);
		params.put("channelid", "YOUR_PARTNER_ID");
		params.put("sim", getHasSim());
		// The id fields are read at fill time, so values given through the setters below win over
		// the constructor's values.
		params.put("vid", vid);
		params.put("playlistid", sid);
		params.put("catecode", cid);
		return params;
	}
	
	

	@Override
	public boolean needSendByHeartbeat() {
		return true;
	}

	@Override
	public boolean needSendRealtime() {
		return true;
	}

	/**
	 * These setters only affect output if called before `fillParams`.
	 */
	public void setVid(String vid) {
		this.vid = vid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
}
