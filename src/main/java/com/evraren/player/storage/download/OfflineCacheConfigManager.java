/*
 * Stores offline download metadata as JSON text files and rebuilds it from disk. There are two
 * kinds of file: a shared progress file under the offline cache root, mapping "cid_dfnt" keys to a
 * total percent, and a per-download info file in each cache's storage folder holding the full
 * serialized cache with its fragment list. saveOfflineCacheFileConfig updates the in-memory
 * progress object mJSONObj, rewrites the progress file, and then rewrites that download's info
 * file. initOfflineCacheDatabase first calls deleteCacheConfig, then walks the cache root
 * recursively for info files, re-saves each parsed cache and passes the list to the folder and
 * file database adapters. The synchronized save and delete methods share mJSONObj, and
 * getOfflineCacheProgressMapByConfig replaces it without that lock.
 */
package com.evraren.player.storage.download;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.storage.OfflineCacheFileDataBaseAdapter;
import com.evraren.player.storage.OfflineCacheFolderDataBaseAdapter;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through sInstance, but the constructor is public and writes the static sFilesDir, so
 * constructing another instance resets the root path used by every instance.
 */
@TargetApi(11)
public class OfflineCacheConfigManager {
	public static final String TAG = OfflineCacheConfigManager.class.getSimpleName();
	public static final String DOWNLOAD_FILE_NAME = "new_download_info";
	/**
	 * Root folder for the progress file and for the recursive scan. It is declared before
	 * sInstance, so its "" initializer runs first and the constructor's value survives; declared
	 * after sInstance, the "" would overwrite it.
	 */
	private static String sFilesDir = "";

	/**
	 * In-memory copy of the progress file, null until first loaded. Every change to it is written
	 * straight back to disk by the same method.
	 */
	private JSONObject mJSONObj = null;
	/**
	 * Created eagerly during class initialization, so SystemUtil must already be able to return
	 * the offline cache path at that moment.
	 */
	private static final OfflineCacheConfigManager sInstance = new OfflineCacheConfigManager();
	private static final String OFFLINE_CACHE_PROGRESS_CONFIG_NAME = "offline_cache_progress_config";

	public OfflineCacheConfigManager() {
		sFilesDir = SystemUtil.getInstance().getOfflineCachePath();
	}

	public static OfflineCacheConfigManager getInstance() {
		return sInstance;
	}

	public synchronized void deleteCacheJson(String key) {
		L.v(TAG, "deleteCacheJson", "start key=" + key);
		// The file is re-read when nothing is loaded yet, when the key is absent or null, or when
		// its value is not numeric (optDouble then yields NaN). A cache hit skips disk entirely.
		if (mJSONObj == null || mJSONObj.isNull(key) || Double.isNaN(mJSONObj.optDouble(key))) {
			mJSONObj = getOfflineCacheProgressByFilePath();
		}
		if (mJSONObj != null) {
			mJSONObj.remove(key);
			L.v(TAG, "deleteCacheJson", "getOutputFileByFilePath start");
			// The whole progress object is rewritten, not just the removed entry.
			getOutputFileByFilePath(sFilesDir, OFFLINE_CACHE_PROGRESS_CONFIG_NAME, mJSONObj.toString());
		}
	}

	public void deleteCacheConfig() {
		String configFilePath = sFilesDir + File.separator + OFFLINE_CACHE_PROGRESS_CONFIG_NAME;
		L.v(TAG, "deleteCacheConfig", "start configFilePath=" + configFilePath);
		DownloadUtil.deleteDirectory(configFilePath);
	}

	public void initOfflineCacheDatabase(SQLiteDatabase sqliteDatabase) {

		// The progress file path goes to deleteCacheConfig first, so the progress entries come
		// only from the info files the scan below finds and re-saves.
		deleteCacheConfig();

		ArrayList<OfflineCacheFragment> offlineCacheFragmentList = new ArrayList<OfflineCacheFragment>();

		ArrayList<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();

		L.v(TAG, "initOfflineCacheDatabase", "sFilesDir=" + sFilesDir);

		// Fills offlineCacheList in place. Folders without a readable info file add nothing.
		this.getOfflineCacheListByFilePath(sFilesDir, offlineCacheList);
		L.v(TAG, "initOfflineCacheDatabase", "offlineCacheList.size()=" + offlineCacheList.size());
		for (OfflineCache offlineCache : offlineCacheList) {
			if (offlineCache != null) {
				L.v(TAG, "initCacheDB",
						"offlineCache.getOfflineCacheFragmentList().size()="
								+ offlineCache.getOfflineCacheFragmentList().size());
				if (offlineCache.getOfflineCacheFragmentList().size() != 0) {
					for (OfflineCacheFragment offlineCacheFragment : offlineCache.getOfflineCacheFragmentList()) {
						if (offlineCacheFragment != null) {
							offlineCacheFragmentList.add(offlineCacheFragment);
						}
					}
				}
				// Re-saving puts this cache's key back into the progress file and rewrites its
				// info file from the parsed values.
				this.saveOfflineCacheFileConfig(offlineCache);
			}
		}
		// Runs only after every cache has been saved. Both adapters get the same list, including
		// caches whose save was skipped for a NaN percent.
		OfflineCacheFolderDataBaseAdapter.getInstance().addOfflineCacheFolder(sqliteDatabase, offlineCacheList);
		OfflineCacheFileDataBaseAdapter.getInstance().addOfflineCacheFileList(sqliteDatabase, offlineCacheList);
	}

	public synchronized void saveOfflineCacheFileConfig(OfflineCache offlineCache) {
		if (offlineCache == null) {
			L.e(TAG, "saveOfflineCacheFileConfig", "offlineCache=null");
		} else {
			try {
				// For example, cid 1234 with definition type 2 gives the key "1234_2", so one
				// video can hold one progress entry per definition.
				String key = offlineCache.getCacheCID() + "_" + offlineCache.getCacheDefinitionType();
				if (mJSONObj == null || mJSONObj.isNull(key) || Double.isNaN(mJSONObj.optDouble(key))) {
					L.v(TAG, "saveOfflineCacheFileConfig", "mJSONObj=" + mJSONObj);
					// getOfflineCacheProgressByFilePath never returns null, so the put below
					// always has an object.
					mJSONObj = getOfflineCacheProgressByFilePath();
				}
				// A NaN percent is rejected because JSONObject refuses non-finite numbers. Then
				// neither the progress file nor the info file is touched, and only a warning is
				// logged.
				if (!Float.isNaN(offlineCache.getCacheFragmentTotalPercentNum())) {
					mJSONObj.put(key, offlineCache.getCacheFragmentTotalPercentNum());
					// The progress file is written before the info file. If getJsonByOfflineCache
					// returns "" (no fragments or a JSON error), only the progress entry is
					// updated.
					getOutputFileByFilePath(sFilesDir, OFFLINE_CACHE_PROGRESS_CONFIG_NAME, mJSONObj.toString());
					String completeJson = this.getJsonByOfflineCache(offlineCache, true);
					if (completeJson == null || completeJson.trim().equals("")) {
						L.w(TAG, "saveOfflineCacheFileConfig", "name=" + offlineCache.getCacheName()
								+ offlineCache.getCacheEpisodeNum() + " errorCode=" + offlineCache.getCacheErrorCode()
								+ " json=null");
					} else {
						String folderPath = offlineCache.getCacheStoragePath();
						// The info file goes into the cache's own storage folder, which is created
						// if missing.
						getOutputFileByFilePath(folderPath, DOWNLOAD_FILE_NAME, completeJson);
					}
				} else {
					L.w(TAG, "saveOfflineCacheFileConfig",
							"name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " errorCode="
									+ offlineCache.getCacheErrorCode() + " fragmentTotalPercentNum=Float.NaN");

				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
					L.e(TAG, "saveOfflineCacheFileConfig", "Exception=" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Merges the info file already in the new cache's folder into offlineCacheNew. It copies the
	 * old total percent and reuses old fragment objects, keeping their saved sizes, states and
	 * paths but taking the new URLs.
	 */
	public void getFilePathByOfflineCacheConfig(OfflineCache offlineCacheNew) {
		L.v(TAG, "getFilePathByOfflineCacheConfig",
				"start name=" + offlineCacheNew.getCacheName() + offlineCacheNew.getCacheEpisodeNum());

		String filePath = offlineCacheNew.getCacheStoragePath() + File.separator + DOWNLOAD_FILE_NAME;

		OfflineCache offlineCacheOld = getOfflineCacheByFilePath(filePath);

		if (offlineCacheOld != null) {
			offlineCacheNew.setCachePercentNum(offlineCacheOld.getCacheFragmentTotalPercentNum());
			List<OfflineCacheFragment> offlineCacheFragmentNewList = offlineCacheNew.getOfflineCacheFragmentList();
			List<OfflineCacheFragment> offlineCacheFragmentOldList = offlineCacheOld.getOfflineCacheFragmentList();
			int fragmentListNewSize = offlineCacheFragmentNewList.size();
			int fragmentListOldSize = offlineCacheFragmentOldList.size();
			L.v(TAG, "getFilePathByOfflineCacheConfig",
					"offlineCacheFragmentOldList.size=" + fragmentListOldSize + " offlineCacheFragmentNewList.size="
							+ fragmentListNewSize);
			// When the new list is longer than the old one, no fragments are merged and only the
			// percent copied above is kept. For example, new 6 against old 5 merges nothing.
			if (fragmentListNewSize > fragmentListOldSize) {
				L.e(TAG, "", "");
			} else {
				// Pairs fragments by position. With 3 new and 5 old, old fragments 0 to 2 get the
				// new URLs and are passed to addOfflineCacheFragment, while old fragments 3 and 4
				// are ignored.
				for (int i = 0; i < fragmentListNewSize; i++) {
					OfflineCacheFragment offlineCacheFragmentOld = offlineCacheFragmentOldList.get(i);
					OfflineCacheFragment offlineCacheFragmentNew = offlineCacheFragmentNewList.get(i);
					offlineCacheFragmentOld.setCacheFragmentUrl(offlineCacheFragmentNew.getCacheFragmentUrl());
					offlineCacheNew.addOfflineCacheFragment(offlineCacheFragmentOld);
				}
			}
			L.v(TAG, "getFilePathByOfflineCacheConfig", "fileAlreadySize="
					+ offlineCacheOld.getCacheAlreadySize() + " fileTotalSize=" + offlineCacheOld.getCacheTotalSize());
		} else {
			L.v(TAG, "getFilePathByOfflineCacheConfig", "name=" + offlineCacheNew.getCacheName()
					+ offlineCacheNew.getCacheEpisodeNum() + " offlineCacheOld=null");
		}
	}

	/**
	 * Always re-reads the file, replacing mJSONObj, and returns that same shared object, so a
	 * caller's edits to it also change the cached copy.
	 */
	public JSONObject getOfflineCacheProgressMapByConfig() {
		L.v(TAG, "getOfflineCacheProgressMapByConfig", "start");
		mJSONObj = getOfflineCacheProgressByFilePath();
		return mJSONObj;
	}

	/**
	 * Returns the fragment list from the folder's info file when it parses. Otherwise it falls
	 * back to a lone ".fem" file, and it returns null when neither is found.
	 */
	public ArrayList<OfflineCacheFragment> getOfflineCacheFragmentListPlayableByFilePath(String folderPath) {
		L.v(TAG, "getOfflineCacheFragmentListPlayableByFilePath", "start");
		ArrayList<OfflineCacheFragment> offlineCacheFragmentList = null;
		String filePath = folderPath + File.separator + DOWNLOAD_FILE_NAME;

		OfflineCache offlineCache = getOfflineCacheByFilePath(filePath);
		if (offlineCache != null) {
			offlineCacheFragmentList = offlineCache.getOfflineCacheFragmentList();
		} else {
			File file = new File(folderPath);
			if (file.exists()) {
				File[] fileArray = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".fem");
					}
				});
				// Exactly one ".fem" file is required. With zero or several there is no way to
				// tell a single playable file, so the result stays null. The fallback fragment
				// carries only a storage path.
				if (fileArray != null && fileArray.length == 1) {
					offlineCacheFragmentList = new ArrayList<OfflineCacheFragment>();
					OfflineCacheFragment offlineCacheFragment = new OfflineCacheFragment();
					offlineCacheFragment.setCacheFragmentStoragePath(fileArray[0].getAbsolutePath());
					offlineCacheFragmentList.add(offlineCacheFragment);

				}
			}
		}
		return offlineCacheFragmentList;
	}

	/**
	 * Depth-first walk that appends a cache for each file named DOWNLOAD_FILE_NAME at any depth.
	 * Parse failures are skipped silently.
	 */
	private void getOfflineCacheListByFilePath(String folderPath, ArrayList<OfflineCache> offlineCacheList) {
		L.v(TAG, "getOfflineCacheListByFilePath", "start folderPath=" + folderPath);
		File folder = new File(folderPath);
		if (!folder.exists()) {
			L.e(TAG, "getOfflineCacheListByFilePath", "no exists folderPath=" + folderPath);
		} else {
			// list() gives null when the path cannot be listed, which the check below treats like
			// an empty folder.
			String[] fileNameArray = folder.list();
			if (fileNameArray != null && fileNameArray.length != 0) {
				String specifiedPath;
				File specifiedFile;
				for (String folderName : fileNameArray) {
					specifiedPath = folderPath + File.separator + folderName;

					specifiedFile = new File(specifiedPath);

					if (specifiedFile.isDirectory()) {
						getOfflineCacheListByFilePath(specifiedPath, offlineCacheList);
					} else if (folderName.equals(DOWNLOAD_FILE_NAME)) {
						OfflineCache offlineCache = this.getOfflineCacheByFilePath(specifiedPath);

						if (offlineCache != null) {
							offlineCacheList.add(offlineCache);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null for a missing, blank or malformed file. Otherwise it returns a non-null cache
	 * even if parsing stopped partway.
	 */
	public OfflineCache getOfflineCacheByFilePath(String filePath) {
		OfflineCache offlineCache = null;
		String json;
		L.v(TAG, "getOfflineCacheByFilePath", "start filePath=" + filePath);
		// A missing file comes back as "", so it falls into the blank branch below.
		json = this.getInputFileStringByFilePath(filePath);
		if (json == null || json.trim().equals("")) {
			L.e(TAG, "getOfflineCacheByFilePath", "content is null filePath=" + filePath);
		} else {
			offlineCache = this.getOfflineCacheByJson(json, true);
		}
		return offlineCache;
	}

	/**
	 * Always returns a non-null object, which is empty when the progress file is missing, blank or
	 * malformed.
	 */
	public JSONObject getOfflineCacheProgressByFilePath() {

		JSONObject jsonObject = new JSONObject();
		try {
			String filePath = sFilesDir + File.separator + OFFLINE_CACHE_PROGRESS_CONFIG_NAME;
			L.v(TAG, "getOfflineCacheProgressByFilePath", "start filePath=" + filePath);
			String json = this.getInputFileStringByFilePath(filePath);
			if (json == null || json.trim().equals("")) {
				L.e(TAG, "getOfflineCacheProgressByFilePath", "content is null filePath=" + filePath);
			} else {
				// jsonObject is only replaced after a successful parse, so a JSONException leaves
				// the empty object from above as the result.
				jsonObject = new JSONObject(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Builds the text for the info file. With isComplete false it has only name, episode and
	 * percent. With true it adds every cache field and a fragment_list, and it returns "" when the
	 * list is null or empty or when any put throws.
	 */
	public String getJsonByOfflineCache(OfflineCache offlineCache, boolean isComplete) {
		String fileJson = "";
		try {
			JSONObject fileJsonObj = new JSONObject();
			fileJsonObj.put("name", offlineCache.getCacheName());
			fileJsonObj.put("episode_num", offlineCache.getCacheEpisodeNum());

			fileJsonObj.put("fragment_total_percent_num", offlineCache.getCacheFragmentTotalPercentNum());

			if (isComplete) {
				fileJsonObj.put("video_id", offlineCache.getCacheVideoId());
				fileJsonObj.put("cid", offlineCache.getCacheCID());
				fileJsonObj.put("ccid", offlineCache.getCacheCCID());
				fileJsonObj.put("already_size", offlineCache.getCacheAlreadySize());
				fileJsonObj.put("total_size", offlineCache.getCacheTotalSize());
				fileJsonObj.put("content_type", offlineCache.getCacheContentType());
				fileJsonObj.put("download_type", offlineCache.getCacheDownloadType());
				fileJsonObj.put("download_state", offlineCache.getCacheDownloadState());
				fileJsonObj.put("duration", offlineCache.getCacheDuration());
				fileJsonObj.put("dfnt", offlineCache.getCacheDefinitionType());
				fileJsonObj.put("store_path", offlineCache.getCacheStoragePath());
				fileJsonObj.put("fragment_count", offlineCache.getCacheFragmentCount());
				fileJsonObj.put("xyzplay_url", offlineCache.getCacheXYZPlayUrl());
				fileJsonObj.put("image_url", offlineCache.getCacheImageUrl());
				fileJsonObj.put("sort_index", offlineCache.getSortIndex());
				fileJsonObj.put("error_code", offlineCache.getCacheErrorCode());
				fileJsonObj.put("is_upgrade_data", offlineCache.getCacheIsOldData());
				JSONArray fragmentJsonArray = new JSONArray();
				JSONObject fragmentJsonObj;
				ArrayList<OfflineCacheFragment> offlineCacheFragmentList = offlineCache.getOfflineCacheFragmentList();
				// An empty fragment list is treated as an error worth a stack trace, and the empty
				// result makes saveOfflineCacheFileConfig skip the info file.
				if (offlineCacheFragmentList == null || offlineCacheFragmentList.size() <= 0) {
					L.e(TAG, "getJsonByOfflineCache", "offlineCacheFragmentList.size=0");
					StorageModule.getInstance().writeStackTrace();
					fileJson = "";
				} else {
					for (OfflineCacheFragment offlineCacheFragment : offlineCacheFragmentList) {
						// Null entries are left out of the array, so fragment_list can be shorter
						// than fragment_count.
						if (offlineCacheFragment == null) {
							L.v(TAG, "getJsonByOfflineCache", "offlineCacheFragment=null");
						} else {
							fragmentJsonObj = new JSONObject();
							fragmentJsonObj.put("cid", offlineCacheFragment.getCacheCID());
							fragmentJsonObj.put("current_index", offlineCacheFragment.getCacheCurrentIndex());
							fragmentJsonObj.put("duration", offlineCacheFragment.getCacheDuration());
							fragmentJsonObj.put("already_size", offlineCacheFragment.getCacheAlreadySize());
							fragmentJsonObj.put("total_size", offlineCacheFragment.getCacheTotalSize());
							fragmentJsonObj.put("dfnt", offlineCacheFragment.getCacheDefinitionType());
							fragmentJsonObj.put("download_state", offlineCacheFragment.getCacheDownloadState());
							fragmentJsonObj.put("fragment_store_path",
									offlineCacheFragment.getCacheFragmentStoragePath());
							fragmentJsonObj.put("download_url", offlineCacheFragment.getCacheFragmentUrl());
							fragmentJsonArray.put(fragmentJsonObj);
						}
					}
					fileJsonObj.put("fragment_list", fragmentJsonArray);
					fileJson = fileJsonObj.toString();
				}

			} else {
				fileJson = fileJsonObj.toString();
			}
		} catch (JSONException e) {
			L.e(TAG, "getJsonByOfflineCache", "JSONException=" + e.getMessage());
			e.printStackTrace();
		}
		return fileJson;
	}

	/**
	 * Reverse of getJsonByOfflineCache. It returns null only if the text is not a JSON object. Any
	 * later JSONException stops filling fields but still returns the partly built cache.
	 */
	private OfflineCache getOfflineCacheByJson(String json, boolean isComplete) {

		OfflineCache offlineCache = new OfflineCache();
		JSONObject jsonObject = null;
		try {
			L.v(TAG, "getOfflineCacheByJson", "json=" + json);
			jsonObject = new JSONObject(json);

			offlineCache.setCacheName(jsonObject.optString("name"));
			offlineCache.setCacheEpisodeNum(jsonObject.optString("episode_num"));
			// A missing or non-numeric percent becomes NaN, and saveOfflineCacheFileConfig then
			// refuses to save that cache until the percent is set.
			double percentNumDouble = jsonObject.optDouble("fragment_total_percent_num");
			float percentNum = (float) percentNumDouble;
			offlineCache.setCachePercentNum(percentNum);
			if (isComplete) {
				offlineCache.setCacheCID(jsonObject.optLong("cid"));
				offlineCache.setCacheCCID(jsonObject.optLong("ccid"));
				offlineCache.setCacheVideoId(jsonObject.optLong("video_id"));
				offlineCache.setCacheDownloadState(jsonObject.optInt("download_state"));
				offlineCache.setCacheImageUrl(jsonObject.optString("image_url"));
				offlineCache.setCacheXYZPlayUrl(jsonObject.optString("xyzplay_url"));
				offlineCache.setCacheStoragePath(jsonObject.optString("store_path"));
				offlineCache.setCacheImageUrl(jsonObject.optString("image_url"));
				offlineCache.setCacheAlreadySize(jsonObject.optLong("already_size"));
				// Unlike the other fields, total_size uses getLong, so a missing or non-numeric
				// value throws. Every field after it, fragments included, then keeps its default.
				offlineCache.setCacheTotalSize(jsonObject.getLong("total_size"));
				offlineCache.setCacheDownloadType(jsonObject.optInt("download_type"));
				offlineCache.setCacheContentType(jsonObject.optInt("content_type"));
				offlineCache.setCacheDefinitionType(jsonObject.optInt("dfnt"));
				offlineCache.setCacheDuration(jsonObject.optLong("duration"));
				offlineCache.setCacheFragmentCount(jsonObject.optInt("fragment_count"));
				offlineCache.setSortIndex(jsonObject.optInt("sort_index"));
				offlineCache.setCacheErrorCode(jsonObject.optInt("error_code"));
				boolean isUpgradeData = jsonObject.optBoolean("is_upgrade_data");
				offlineCache.setCacheIsOldData(isUpgradeData);
				JSONArray fragmentArray = jsonObject.optJSONArray("fragment_list");
				if (fragmentArray != null) {
					L.v(TAG, "getOfflineCacheByJson", "fragmentArray=" + fragmentArray.toString());

					OfflineCacheFragment offlineCacheFragment;
					for (int i = 0; i < fragmentArray.length(); i++) {
						offlineCacheFragment = new OfflineCacheFragment();
						// Each array element is cast directly to JSONObject.
						JSONObject unitObject = (JSONObject) fragmentArray.get(i);
						offlineCacheFragment.setCacheDownloadState(unitObject.optInt("download_state"));
						offlineCacheFragment.setCacheFragmentUrlMD5(unitObject.optString("url_md5"));
						offlineCacheFragment.setCacheFragmentUrl(unitObject.optString("download_url"));
						offlineCacheFragment.setCacheCurrentIndex(unitObject.optInt("current_index"));
						offlineCacheFragment.setCacheDuration(unitObject.optLong("duration"));
						offlineCacheFragment.setCacheCID(unitObject.optLong("cid"));
						offlineCacheFragment.setCacheAlreadySize(unitObject.optLong("already_size"));
						offlineCacheFragment.setCacheDefinitionType(unitObject.optInt("dfnt"));
						offlineCacheFragment.setCacheTotalSize(unitObject.optLong("total_size"));
						offlineCacheFragment.setCacheFragmentStoragePath(unitObject.optString("fragment_store_path"));
						offlineCache.addOfflineCacheFragment(offlineCacheFragment);
					}
				} else {
					L.e(TAG, "getOfflineCacheByJson", "fragmentArray=null");
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// jsonObject is null only when the constructor above threw.
		return jsonObject == null ? null : offlineCache;
	}

	/**
	 * Concatenates the file's lines without separators, which keeps JSON intact. A missing file
	 * gives "", and a read error returns whatever was read before it.
	 */
	public String getInputFileStringByFilePath(String filePath) {
		L.v(TAG, "getInputFileStringByFilePath", "start");
		StringBuffer sb = new StringBuffer();
		File file = new File(filePath);
		String content;
		if (!file.exists()) {
			L.e(TAG, "getInputFileStringByFilePath", "no exists filePath=" + filePath);
			content = "";
		} else {
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				String tempString = bufferedReader.readLine();
				while (tempString != null) {
					sb.append(tempString);
					tempString = bufferedReader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			content = sb.toString();
		}
		return content;
	}

	/**
	 * Writes json as the whole content of folderPath/fileName, creating missing folders and
	 * truncating any existing file. Errors are only printed, so callers cannot tell that a write
	 * failed.
	 */
	private void getOutputFileByFilePath(String folderPath, String fileName, String json) {

		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			File parentFolder = new File(folderPath);
			if (!parentFolder.exists()) {
				parentFolder.mkdirs();
			}
			String filePath = parentFolder.getAbsolutePath() + File.separator + fileName;
			File newFile = new File(filePath);
			if (!newFile.exists()) {
				L.e(TAG, "getOutputFileByFilePath",
						"filePath=" + filePath + " exists=" + new File(filePath).exists());
				newFile.createNewFile();
			}
			// The false flag means overwrite rather than append, so each save replaces the
			// previous content.
			fileWriter = new FileWriter(newFile, false);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(json);
			bufferedWriter.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
