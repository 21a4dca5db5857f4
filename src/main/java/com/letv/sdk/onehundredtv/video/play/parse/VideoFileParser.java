package com.letv.sdk.onehundredtv.video.play.parse;

import com.letv.sdk.onehundredtv.video.play.async.LetvParseRef;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dispatch urls of each stream. A paid video gives no file: the SDK has no paying user.
 */
public class VideoFileParser extends LetvMainParser<VideoFile> {
	private final boolean isPay;

	/** the action does not change what a video file holds */
	public VideoFileParser(boolean isPay, LetvParseRef.BdAction action) {
		this.isPay = isPay;
	}

	@Override
	public VideoFile parse(JSONObject body) throws JSONException {
		if (isPay) {
			return null;
		}
		VideoFile file = new VideoFile();
		file.setMp4_350(urls(body.optJSONArray("mp4_350")));
		file.setMp4_1000(urls(body.optJSONArray("mp4_1000")));
		return file;
	}

	private static String[] urls(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		String[] urls = new String[array.length()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = array.getString(i);
		}
		return urls;
	}
}
