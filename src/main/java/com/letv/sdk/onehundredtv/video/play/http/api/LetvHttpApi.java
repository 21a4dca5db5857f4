package com.letv.sdk.onehundredtv.video.play.http.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.letv.http.LetvHttpConstant;
import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.play.bean.IP;
import com.letv.sdk.onehundredtv.video.play.bean.SdkDownload;
import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;
import com.letv.sdk.onehundredtv.video.play.bean.Video;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;
import com.letv.sdk.onehundredtv.video.play.parse.LetvMainParser;
import com.letv.sdk.onehundredtv.video.play.utils.LetvUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The LeTV API. Every reply is JSON: {"header":{"status":1,"errcode":0,"message":""},"body":{...}};
 * status 1 means the body holds the data, otherwise errcode tells why (5: the timestamp key expired).
 */
public class LetvHttpApi {
	/** base of the API */
	public static String API_HOST = "http://api.letv.example/mobile/";

	private static String pcode = "";
	private static String version = "";

	public static void initialize(String pcode, String version) {
		LetvHttpApi.pcode = pcode;
		LetvHttpApi.version = version;
	}

	private static Uri.Builder api(String path) {
		return Uri.parse(API_HOST + path).buildUpon()
				.appendQueryParameter("pcode", pcode)
				.appendQueryParameter("version", version);
	}

	/** video info of an id (type "video") */
	public static LetvDataHull<Video> requestAlbumVideoInfo(int updateId, String id, String type, String markId,
			LetvMainParser<Video> parser) {
		Uri.Builder b = api("video").appendQueryParameter("id", id).appendQueryParameter("type", type);
		if (markId != null) {
			b.appendQueryParameter("markid", markId);
		}
		return request(updateId, b.build().toString(), parser);
	}

	/** the streams of a video; key = LetvTools.generateVideoFileKey(mid, tm, splatid) */
	public static LetvDataHull<VideoFile> requestVideoFile(int updateId, String mid, String playid, String vtype,
			String tm, String key, String splatid, LetvMainParser<VideoFile> parser) {
		Uri.Builder b = api("videofile").appendQueryParameter("mid", mid).appendQueryParameter("playid", playid)
				.appendQueryParameter("vtype", vtype).appendQueryParameter("tm", tm)
				.appendQueryParameter("key", key);
		if (splatid != null) {
			b.appendQueryParameter("splatid", splatid);
		}
		return request(updateId, b.build().toString(), parser);
	}

	/** the server time, to correct the clock of the key */
	public static LetvDataHull<TimestampBean> getTimestamp(int updateId, LetvMainParser<TimestampBean> parser) {
		return request(updateId, api("timestamp").build().toString(), parser);
	}

	/** the caller's ip and country */
	public static LetvDataHull<IP> requestIP(int updateId, LetvMainParser<IP> parser) {
		return request(updateId, api("ip").build().toString(), parser);
	}

	/** the SDK download switch and apk url */
	public static LetvDataHull<SdkDownload> sdkDownload(int updateId, LetvMainParser<SdkDownload> parser,
			Context context) {
		String url = api("sdkdownload").appendQueryParameter("devid", LetvUtil.generateDeviceId(context)).build()
				.toString();
		return request(updateId, url, parser);
	}

	static <T extends LetvBaseBean> LetvDataHull<T> request(int updateId, String url, LetvMainParser<T> parser) {
		LetvDataHull<T> hull = new LetvDataHull<T>();
		hull.setUpdateId(updateId);
		String content;
		try {
			content = get(url);
		} catch (IOException e) {
			if (LetvHttpConstant.isDebug()) {
				Log.d("LetvHttpApi", url + " " + e);
			}
			hull.setDataType(LetvDataHull.DataType.CONNECTION_FAIL);
			hull.setMessage(e.toString());
			return hull;
		}
		try {
			JSONObject json = new JSONObject(content);
			JSONObject header = json.optJSONObject("header");
			JSONObject body = json.optJSONObject("body");
			if (header == null || header.optInt("status") != 1 || body == null) {
				hull.setErrMsg(header == null ? 0 : header.optInt("errcode"));
				hull.setMessage(header == null ? null : header.optString("message"));
				hull.setDataType(LetvDataHull.DataType.DATA_NULL);
				return hull;
			}
			T bean = parser.parse(body);
			hull.setDataEntity(bean);
			hull.setDataType(bean == null ? LetvDataHull.DataType.DATA_NULL : LetvDataHull.DataType.DATA_IS_INTEGRITY);
		} catch (JSONException e) {
			hull.setMessage(e.toString());
			hull.setDataType(LetvDataHull.DataType.DATA_PARSE_EXCEPTION);
		}
		return hull;
	}

	/** the body of a GET, or an IOException for any reply but 200 */
	public static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
