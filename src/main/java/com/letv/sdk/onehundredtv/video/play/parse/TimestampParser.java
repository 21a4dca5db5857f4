package com.letv.sdk.onehundredtv.video.play.parse;

import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server time (seconds) and updates the clock offset. */
public class TimestampParser extends LetvMainParser<TimestampBean> {
	@Override
	public TimestampBean parse(JSONObject body) throws JSONException {
		TimestampBean.getTm().updateTimestamp(body.getInt("time"));
		return TimestampBean.getTm();
	}
}
