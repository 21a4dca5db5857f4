package com.letv.sdk.onehundredtv.video.play.utils;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.play.bean.DDUrlsResult;
import com.letv.sdk.onehundredtv.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;

import org.json.JSONObject;

/**
 * Stream choice: brList names the bitrates a video has ("350" standard, "1000" HD), the video file holds
 * the dispatch urls of each, and a dispatch url answers {"location": real url}.
 */
public class PlayUtils {

	public static boolean isSupportHd(String brList) {
		return brList != null && brList.contains("1000");
	}

	public static boolean isSupportStandard(String brList) {
		return brList != null && brList.contains("350");
	}

	/**
	 * The dispatch urls of the wanted definition; without them the other one, unless onlyWanted.
	 */
	public static DDUrlsResult getDDUrls(VideoFile videoFile, boolean isHd, boolean onlyWanted) {
		if (videoFile == null) {
			return null;
		}
		String[] wanted = isHd ? videoFile.getMp4_1000() : videoFile.getMp4_350();
		String[] other = isHd ? videoFile.getMp4_350() : videoFile.getMp4_1000();
		DDUrlsResult result = new DDUrlsResult();
		if (wanted != null && wanted.length > 0) {
			result.setDdurls(wanted);
		} else if (!onlyWanted && other != null && other.length > 0) {
			result.setDdurls(other);
		} else {
			return null;
		}
		return result;
	}

	/** asks the dispatch urls in turn for the real url */
	public static LetvDataHull<RealPlayUrlInfo> getRealUrl(String[] ddurls) {
		LetvDataHull<RealPlayUrlInfo> hull = new LetvDataHull<RealPlayUrlInfo>();
		hull.setDataType(LetvDataHull.DataType.CONNECTION_FAIL);
		for (String ddurl : ddurls) {
			try {
				String location = new JSONObject(LetvHttpApi.get(ddurl)).optString("location");
				if (location.length() > 0) {
					RealPlayUrlInfo info = new RealPlayUrlInfo();
					info.setCode(200);
					info.setRealUrl(location);
					hull.setDataEntity(info);
					hull.setDataType(LetvDataHull.DataType.DATA_IS_INTEGRITY);
					return hull;
				}
				hull.setDataType(LetvDataHull.DataType.DATA_NULL);
			} catch (Exception e) {
				LogInfo.log("PlayUtils", ddurl + " " + e);
			}
		}
		return hull;
	}
}
