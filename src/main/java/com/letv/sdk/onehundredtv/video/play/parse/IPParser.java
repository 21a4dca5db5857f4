package com.letv.sdk.onehundredtv.video.play.parse;

import com.letv.sdk.onehundredtv.video.play.bean.IP;

import org.json.JSONException;
import org.json.JSONObject;

public class IPParser extends LetvMainParser<IP> {
	@Override
	public IP parse(JSONObject body) throws JSONException {
		IP ip = new IP();
		ip.setIp(body.optString("ip"));
		ip.setUser_country(body.has("user_country") ? body.getString("user_country") : null);
		return ip;
	}
}
