/*
 * Handles the reply to a request for one offline cache's play-URL data. A successful reply's
 * fragment list is turned into OfflineCacheFragment entries on the cache held by the download
 * runnable, and the runnable is resubmitted to the thread pool. A null reply or a failed request
 * instead sets error or waiting fields, notifies the runnable's handler and writes the cache row.
 * Every path works on the same OfflineCache object returned by the runnable's getOfflineCache, so
 * changes made here are what the runnable and the handler see next.
 */
package com.evraren.player.storage.download;

import android.os.Bundle;
import android.os.Message;

import com.evraren.player.client.Callback;
import com.evraren.player.client.Rst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.storage.OfflineCacheFileDataBaseAdapter;
import com.evraren.player.util.L;

import java.util.List;

/**
 * Bound to one download runnable for its whole life; both callbacks read and change that
 * runnable's cache and operate type.
 */
public class XyzplayPacketCallback implements Callback<XyzplaRst> {

	private final static String TAG = XyzplayPacketCallback.class
			.getSimpleName();

	private OfflineCacheDownloadRunnable mOfflineCacheDownloadRunnable = null;

	public XyzplayPacketCallback(
			OfflineCacheDownloadRunnable offlineCacheDownloadRunnable) {
		mOfflineCacheDownloadRunnable = offlineCacheDownloadRunnable;
	}

	@Override
	public void onSuccess(XyzplaRst xyzplaRst) {
		OfflineCache offlineCache = mOfflineCacheDownloadRunnable
				.getOfflineCache();
		L.v(TAG, "onSuccess", "name=" + offlineCache.getCacheName()
				+ offlineCache.getCacheEpisodeNum());
		// The runnable is resubmitted whenever a result object arrives, even when parseXyzplaRst
		// has just set state 4. A null result sets the error fields, sends a handler message and
		// writes the database row.
		if (xyzplaRst != null) {
			// Parsing must finish before resubmission so the runnable starts with the rebuilt
			// fragment list, or with the error fields parseXyzplaRst set.
			parseXyzplaRst(xyzplaRst, offlineCache);
			ThreadPoolManager.getInstance().executeOfflineCacheRunnable(
					mOfflineCacheDownloadRunnable);
		} else {
			offlineCache
					.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			offlineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_MESSAGE_PARSE_FAIL);
			offlineCache.setCacheErrorMessage("xyzplaRst=null");
			L.e(TAG, "parseXYZPlayUrl", "end xyzplaRst=null");
			mOfflineCacheDownloadRunnable
					.setOperateType(OfflineCache.OPERATE_STOP_BATCH_ERROR_STATE);
			sendAndStore(offlineCache);
		}

		L.v(TAG, "parseXYZPlayUrl",
				"end file=" + offlineCache.getOfflineCacheFragmentList());
	}

	@Override
	public void onFailure(com.evraren.player.client.Error error) {
		OfflineCache offlineCache = mOfflineCacheDownloadRunnable
				.getOfflineCache();
		L.e(TAG, "onFailure",
				"name=" + offlineCache.getCacheName()
						+ offlineCache.getCacheEpisodeNum() + " status="
						+ error.getStatus() + " reason=" + error.getReason());

		// With a network the failure is recorded as an error and the batch stops in error state.
		// Without one, the cache is parked as waiting with the success error code instead of being
		// marked failed.
		if (DownloadUtil.getInstance().isNetwork()) {
			offlineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_MESSAGE_PARSE_FAIL);
			offlineCache
					.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			mOfflineCacheDownloadRunnable
					.setOperateType(OfflineCache.OPERATE_STOP_BATCH_ERROR_STATE);
		} else {
			offlineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_SUCCESS);
			offlineCache
					.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
			mOfflineCacheDownloadRunnable
					.setOperateType(OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE);
		}

		sendAndStore(offlineCache);
	}

	/**
	 * Needs the state and error fields set first, since the handler message carries the cache as a
	 * parcelable under "offline_cache" with what 703. The database row is updated only after the
	 * message is sent.
	 */
	private void sendAndStore(OfflineCache offlineCache) {
		Message msg = new Message();

		Bundle bundle = new Bundle();
		bundle.putParcelable("offline_cache", offlineCache);
		msg.setData(bundle);
		msg.what = 703;
		mOfflineCacheDownloadRunnable.getHandler().sendMessage(msg);

		OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(
				offlineCache);
	}

	/**
	 * 解析从云中心获得的xyzPlayUrl的数据
	 */
	private void parseXyzplaRst(XyzplaRst xyzplaRst, OfflineCache offlineCache) {
		// Starts at -1 so a null reply lands in the error branch; only a result of exactly 0
		// counts as success.
		int resultCode = -1;
		if (xyzplaRst != null) {
			resultCode = xyzplaRst.result;
		}

		logVerbose(TAG, "parseXyzplaRst", "result=" + resultCode);

		// Each nested level (cnt, fraglist, fragList) is null-checked in turn. A missing level
		// leaves an empty name, a duration of 0 or a null list instead of throwing.
		if (resultCode == 0) {
			XyzplaRst.Cnt cnt = null;
			if (xyzplaRst != null) {
				cnt = xyzplaRst.cnt;
			}

			String name = "";
			if (cnt != null) {
				name = cnt.name;
			}

			XyzplaRst.Fraglist fraglist = null;
			if (cnt != null) {
				fraglist = cnt.fraglist;
			}

			long duration = 0;
			if (fraglist != null) {
				duration = fraglist.t;

			}

			// The total duration is stored even when no fragments follow.
			offlineCache.setCacheDuration(duration);

			List<XyzplaRst.Frag> fragList = null;
			if (fraglist != null) {
				fragList = fraglist.fragList;
			}
			// A null or empty list sets the error state with the fragment-URL-null code, leaving
			// the existing fragment list untouched.
			if (fragList != null && fragList.size() != 0) {
				logVerbose(TAG, "parseXyzplaRst", "name=" + name
						+ " fragList.size=" + fragList.size());
				mergeOfflineCacheFragmentList(fragList, offlineCache);

			} else {
				logError(TAG, "parseXyzplaRst", "name=" + name
						+ " fragList is empty");
				offlineCache
						.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
				offlineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_FRAGMENT_URL_NULL);
				offlineCache.setCacheErrorMessage("解析成功,但未解析到分片地址");
			}
		} else {
			Rst.Error error = null;
			if (xyzplaRst != null) {
				error = xyzplaRst.error;
			}
			// Default to empty strings, so a reply with no error object still yields a message of
			// the form "errorCode= errorMsg=".
			String errorCode = "";
			String errormsg = "";
			if (error != null) {
				errorCode = error.errorcode;
				errormsg = error.errormsg;
			}

			logError(TAG, "parseXyzplaRst", "errorCode=" + errorCode
					+ " errorMsg=" + errormsg);

			offlineCache
					.setCacheDownloadState(OfflineCache.CACHE_STATE_ERROR);
			offlineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_MESSAGE_PARSE_FAIL);
			offlineCache.setCacheErrorMessage("errorCode=" + errorCode
					+ " errorMsg=" + errormsg);
		}

	}

	/**
	 * 将从云中心获取到的分片信息转入离线文件中的离线分片中
	 */
	private void mergeOfflineCacheFragmentList(List<XyzplaRst.Frag> fragList,
			OfflineCache offlineCache) {
		L.v(TAG, "mergeOfflineCacheFragmentList", "fragList.size="
				+ fragList.size());
		// Cleared first so a repeated parse replaces the fragments rather than appending to them.
		offlineCache.clearOfflineCacheFragmentList();
		for (int i = 0; i < fragList.size(); i++) {

			XyzplaRst.Frag frag = fragList.get(i);

			// A null entry still yields a fragment, with an empty URL and a duration of 0, so
			// positions stay aligned with the reply's list.
			String downloadUrl = "";
			if (frag != null) {
				downloadUrl = frag.url;
			}
			OfflineCacheFragment offlineCacheFragment = new OfflineCacheFragment();
			offlineCacheFragment.setCacheCID(offlineCache.getCacheCID());
			// 设置分片的集数索引
			offlineCacheFragment.setCacheCurrentIndex(i + 1);

			// The storage path uses the 0-based position while the fragment index is 1-based. The
			// first fragment gets index 1 and the path for position 0.
			String storagePath = OfflineCachePacketDownloadManager
					.getInstance().getOfflineCacheFragmentStoragePath(
							offlineCache, i);
			offlineCacheFragment.setCacheFragmentStoragePath(storagePath);

			offlineCacheFragment.setCacheFragmentUrl(downloadUrl);

			long time = 0;
			if (frag != null) {
				time = frag.t;
			}

			offlineCacheFragment.setCacheDuration(time);
			// A zero duration is only logged when there is more than one fragment. Either way the
			// fragment is still added.
			if (fragList.size() > 1 && offlineCacheFragment.getCacheDuration() == 0) {
				logError(
						TAG,
						"parseXyzplaRst",
						"fragError name="
								+ offlineCache.getCacheName()
								+ offlineCache.getCacheEpisodeNum()
								+ " fragTime="
								+ offlineCacheFragment.getCacheDuration()
								+ " fragUrl="
								+ offlineCacheFragment
										.getCacheFragmentUrl()
								+ " xyzPlayUrl="
								+ offlineCache.getCacheXYZPlayUrl());
			}
			logVerbose(
					TAG,
					"parseXyzplaRst",
					"name="
							+ offlineCache.getCacheName()
							+ offlineCache.getCacheEpisodeNum()
							+ " fragmentAlreadySize="
							+ offlineCacheFragment.getCacheAlreadySize()
							+ " fragmentTotalSize="
							+ offlineCacheFragment.getCacheTotalSize()
							+ " fragTime="
							+ offlineCacheFragment.getCacheDuration()
							+ " fragUrl="
							+ offlineCacheFragment.getCacheFragmentUrl());
			offlineCache.addOfflineCacheFragment(offlineCacheFragment);
		}

		// The count equals the reply's list size, null entries included.
		offlineCache.setCacheFragmentCount(fragList.size());

	}

	/**
	 * Thin wrappers over L that log with the given tag and method label.
	 */
	static void logVerbose(String tag, String type, String msg) {
		L.v(tag, type, msg);
	}

	static void logError(String tag, String type, String msg) {
		L.e(tag, type, msg);
	}
}
