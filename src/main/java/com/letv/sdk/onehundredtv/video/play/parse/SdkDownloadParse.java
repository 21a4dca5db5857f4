package com.letv.sdk.onehundredtv.video.play.parse;

import com.letv.sdk.onehundredtv.video.play.bean.SdkDownload;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDownloadParse extends LetvMainParser<SdkDownload> {
	@Override
	public SdkDownload parse(JSONObject body) throws JSONException {
		SdkDownload download = new SdkDownload();
		download.setStatus(body.optString("status"));
		download.setApkurl(body.optString("apkurl"));
		return download;
	}
}
