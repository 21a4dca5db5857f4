package com.letv.sdk.onehundredtv.video.play.parse;

import com.letv.sdk.onehundredtv.video.play.bean.Video;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser extends LetvMainParser<Video> {
	@Override
	public Video parse(JSONObject body) throws JSONException {
		Video video = new Video();
		video.setId(body.getLong("id"));
		video.setMid(body.getString("mid"));
		video.setNameCn(body.optString("nameCn"));
		video.setCid(body.optInt("cid"));
		video.setPay(body.optInt("pay"));
		video.setBrList(body.optString("brList"));
		video.setDuration(body.optLong("duration"));
		video.setReleaseDate(body.optString("releaseDate"));
		video.setControlAreas(body.optString("controlAreas"));
		video.setDisableType(body.optInt("disableType", 1));
		return video;
	}
}
