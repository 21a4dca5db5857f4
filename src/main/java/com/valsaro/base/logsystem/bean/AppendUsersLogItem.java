/*
 * Builds the report parameters for a user-information log item, which is item type 6. `fillParams`
 * gathers app configuration values, the device id, network type and name, the unit type with
 * spaces removed, the SIM flag and the manufacturer into an ordered map. The item is sent in real
 * time and never with the heartbeat.
 */
package com.valsaro.base.logsystem.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.base.config.AppConfig;
import com.valsaro.base.config.PartnerConfig;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上报用户信息
 * 
 */
public class AppendUsersLogItem extends LogItem {

	private static final long serialVersionUID = 1L;

	public static final String LAST_SEND_APPENDUSERS = "last_send_appenduser_time";

	public AppendUsersLogItem() {
		mItemType = 6;
	}

	/**
	 * Starts from "WiFi" and replaces it only when the context, the connectivity service and the
	 * mobile `NetworkInfo` all exist and the mobile extra info is non-empty; that extra info is
	 * then returned lowercased. The mobile entry is read whichever network is active.
	 */
	private String getNetName() {

		String netName = "WiFi";

		if (AppContext.getContext() != null) {

			ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null) {
					String extraInfo = networkInfo.getExtraInfo();
					if (!TextUtils.isEmpty(extraInfo)) {
						netName = extraInfo.toLowerCase();
					}
				}
			}

		}

		return netName;

	}

	/**
	 * Any network type other than 1, including an unknown or failed lookup, is reported as "2".
	 */
	private String getNetType() {
		int type = NetworkUtils.getNetworkType(AppContext.getContext());
		// 1 为 WiFi
		if (type == 1) {
			return "1";
		} else {
			return "2";
		}
	}

	/**
	 * Only space characters are removed, so "AB 12 C" becomes "AB12C"; a null or empty configured
	 * value becomes "".
	 */
	private String getUnitType() {
		AppConfig appConfig = AppConfig.getInstance();
		String unitType = appConfig.unitType;
		if (!TextUtils.isEmpty(unitType)) {
			unitType = unitType.replaceAll(" ", "");
		} else {
			unitType = "";
		}
		return unitType;
	}

	@Override
	public Map<String, String> fillParams() {

		// `LinkedHashMap` keeps insertion order, so the parameters are emitted in the order they
		// are put below.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("api_key", "YOUR_API_KEY");
		params.put("poid", "16");
		params.put("plat", "6");
		params.put("sver", AppConfig.getInstance().softVersion);
		params.put("partner", "YOUR_PARTNER_ID");
		params.put("sysver", AppConfig.getInstance().sysVersion);
		params.put("uid", getDeviceId());
		// The `int` gen type is turned into a string by concatenation with "".
		params.put("gentype", AppConfig.getInstance().getGenType() + "");
		params.put("nettype", getNetType());
		params.put("netname", getNetName());
		params.put("pid", AppConfig.getInstance().pid);
		params.put("unittype", getUnitType());
		params.put("sim", getHasSim());
		params.put("mfo", getManufacturer());
		params.put("subpartner", PartnerConfig.channel);
		return params;
	}

	/**
	 * Heartbeat sending is off; only the real-time path below carries this item.
	 */
	@Override
	public boolean needSendByHeartbeat() {
		return false;
	}

	@Override
	public boolean needSendRealtime() {
		return true;
	}
}
