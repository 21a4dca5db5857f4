package com.letv.sdk.onehundredtv.video.play.parse;

import com.letv.http.bean.LetvBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "body" of a LeTV API reply into a bean; null means the reply holds no usable data.
 */
public abstract class LetvMainParser<T extends LetvBaseBean> {
	public abstract T parse(JSONObject body) throws JSONException;
}
