/*
 * Network layer of the updater. checkUpdate posts a JSON description of the app and device and
 * parses the reply into an AppInfo. It also stores the download URL, MD5 and channel in
 * UpdateManager static fields and in the "data" preferences. download fetches a file with HTTP
 * GET, resuming a ".go" temp file through a Range header and renaming it into place once complete.
 * The static cancelled flag and the activeRequests map are shared by all calls. Checked
 * IOExceptions are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.priravan.market.updatesdk.AppInfo;
import com.priravan.market.updatesdk.ProgressListener;
import com.priravan.market.updatesdk.UpdateManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateClient {
	
	/**
	 * Once cancelDownload sets this flag, every later download loop, for any URL, stops at once
	 * until resetCancelled clears it.
	 */
	private static boolean cancelled = false;
	/**
	 * Maps each URL to its in-flight HttpGet, so a repeated download or cancelDownload can abort
	 * the earlier request.
	 */
	private static HashMap activeRequests = new HashMap<String, HttpGet>();
	/**
	 * Returns the body only for status 200 and an empty string for any other status, which
	 * checkUpdate reads as no update. The connection manager is shut down in every case.
	 */
	public static String post(String url, JSONObject postData){
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			SdkLog.logDebug("req:" + postData.toString());
			ByteArrayEntity data = new ByteArrayEntity(postData.toString().getBytes());
			HttpPost post = new HttpPost(url);
			post.setEntity(data);
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			SdkLog.logDebug("status:" + statusCode);
			if(statusCode == 200){
				return readStream(response.getEntity().getContent());
			}
			return "";
		} catch (IOException e) {
			throw UpdateClient.<RuntimeException>sneakyThrow(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Any failure escapes as an unchecked throw, which CheckUpdateTask catches and passes to its
	 * callback. Examples are a missing DATA object or a missing or non-numeric APP_SIZE,
	 * APP_VERSION_CODE or MARKET_VERSION_CODE, since optString gives "" and parsing "" fails.
	 */
	public static AppInfo checkUpdate(Context context, String appKey){
		AppInfo update = new AppInfo();
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("KEY", "CHECK_UPDATE");
			postBody.put("APP_KEY", appKey);
			
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			postBody.put("PACKAGE_NAME", pi.packageName);
			postBody.put("VERSION_CODE", pi.versionCode + "");
			postBody.put("VERSION_NAME", pi.versionName);
			postBody.put("ABI", DeviceUtils.getAbi());
			postBody.put("IMSI", DeviceUtils.getImsi(context));
			postBody.put("IMEI", DeviceUtils.getImei(context));
			postBody.put("MAC", DeviceUtils.getMacAddress(context));
			postBody.put("DI", DeviceUtils.getDeviceInfo(context).toString());
			postBody.put("MODEL_NO", Build.MODEL);
			postBody.put("VR", 2);
			postBody.put("APP_SIZE", getApkSize(context));
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			postBody.put("RESOLUTION", metrics.widthPixels + "*" + metrics.heightPixels);
			
			String content = UpdateClient.post("https://updates.example/sdk_api.php", postBody);
			SdkLog.logDebug("response:" + content);
			if(content.equals("")){
				update.setHasUpdate(false);
			}else{
				JSONObject response = new JSONObject(content);
				
				// A reply whose KEY is anything else returns the freshly built AppInfo untouched,
				// and nothing is stored.
				if(response.optString("KEY").equals("CHECK_UPDATE")){
					JSONObject data = response.getJSONObject("DATA");
					update.setHasUpdate(data.getBoolean("HAS_UPATE"));
					update.setSize(Long.parseLong(data.optString("APP_SIZE")));
					update.setVersionName(data.optString("APP_VERSION_NAME"));
					update.setVersionCode(Integer.parseInt(data.optString("APP_VERSION_CODE")));
					update.setUpdateContent(data.optString("APP_UPDATE_CONTENT"));
					parseDeltaInfos(update, data.optJSONArray("DELTA_INFO"));
					UpdateManager.marketDownloadUrl = data.optString("URL");
					UpdateManager.expectedMd5 = data.optString("MD5");
					UpdateManager.channelId = Integer.parseInt(data.optString("MARKET_VERSION_CODE"));
					// Mode 0 is private preferences. Saving the URL and MD5 keeps them beyond the
					// lifetime of the static fields.
					SharedPreferences.Editor prefs = context.getSharedPreferences("data", 0).edit();
					prefs.putString("DOWNLOAD_PATH", UpdateManager.marketDownloadUrl);
					prefs.putString("MD5", UpdateManager.expectedMd5);
					prefs.commit();
				}
			}
			
			return update;
		} catch (Throwable e) {
			throw UpdateClient.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Replaces the list only when the array is non-empty. Each entry must be a two-element array,
	 * read as a string and an int; other entries are skipped. For example, [["a",3],["b"]] yields
	 * one pair. A non-numeric second element becomes 0.
	 */
	private static void parseDeltaInfos(AppInfo update,
			JSONArray deltaInfos) {
		if(deltaInfos != null && deltaInfos.length() > 0){
			update.getDeltaInfos().clear();
			for(int i = 0; i < deltaInfos.length(); i++){
				JSONArray delta = deltaInfos.optJSONArray(i);
				if(delta != null && delta.length() == 2){
					Object[] deltaInfo = new Object[2];
					deltaInfo[0] = delta.optString(0);
					deltaInfo[1] = delta.optInt(1);
					update.getDeltaInfos().add(deltaInfo);
				}
			}
		}
		
	}

	/**
	 * Size in bytes of the installed APK at publicSourceDir, or 0 when that path is not an
	 * existing regular file.
	 */
	private static long getApkSize(Context context) {
		File file = new File(context.getApplicationInfo().publicSourceDir);
		if(file.exists() && file.isFile()){
			return file.length();
		}
		return 0;
	}
	
	/**
	 * The flag is set even when the URL has no active request; the abort happens only when it has
	 * one.
	 */
	public static void cancelDownload(String url){
		cancelled = true;
		if(activeRequests.containsKey(url)){
			HttpGet req = (HttpGet) activeRequests.remove(url);
			req.abort();
		}
	}
	
	public static boolean isDownloading(String url){
		return activeRequests.containsKey(url);
	}
	
	public static void resetCancelled() {
		cancelled = false;
	}

	/**
	 * Ordinary exceptions are logged and reported through listener.error, not thrown, and the
	 * local path is returned whatever the outcome. Only the listener events tell a caller whether
	 * the download succeeded.
	 */
	public static String download(String url,File localFile,ProgressListener listener){
		String result = localFile.getPath();
		BufferedInputStream source = null;
		BufferedOutputStream output = null;

		HttpGet request = null;
		long download_progress = 0;
		long max_progress = 0;
		boolean isHtml = false;
		File tempFile = null;
		try {
			if (listener != null) {
				listener.start();
			}
			// Bytes land in a sibling file with ".go" appended. localFile appears only after a
			// complete, uncancelled download.
			tempFile = new File(localFile.getAbsolutePath() + ".go");
			request = new HttpGet(url);
			// Aborting an earlier request for the same URL keeps at most one tracked request per
			// URL.
			if(activeRequests.containsKey(url) ){
				HttpGet req = (HttpGet) activeRequests.remove(url);
				req.abort();
			}
			activeRequests.put(url, request);
			if (tempFile.exists()) {
				// Resume from the bytes already saved: with 3000 bytes on disk the header is
				// "bytes=3000-".
				request.addHeader("RANGE", "bytes=" + tempFile.length() + "-");
				SdkLog.logError("range bytes=" + tempFile.length() + "-");
			} 

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			int httpCode = response.getStatusLine().getStatusCode();
			if (httpCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
				// The partial file cannot be resumed; start over without a range
				if (response.getEntity() != null) {
					// Consuming the first entity frees the connection so the same client can send
					// the retry. Deleting the temp file makes the retry write a fresh one.
					response.getEntity().consumeContent();
				}
				tempFile.delete();
				request.removeHeaders("RANGE");
				response = client.execute(request);
				httpCode = response.getStatusLine().getStatusCode();
			} 
			if(HttpStatus.SC_OK !=  httpCode
					&& HttpStatus.SC_PARTIAL_CONTENT != httpCode){
				SdkLog.logError("ClientProtocolException");
				throw new ClientProtocolException("The status code of http is not SC_OK(200) or PARTIAL_CONTENT(206):" + httpCode + ",\r\n\turl=" + url);
			}
			
			HttpEntity entity = response.getEntity();
			Header[] headers = response.getHeaders("Content-Type");
			for (Header header : headers) {
				// Any Content-Type containing "text" marks the reply as possibly a page rather
				// than a file; this is checked after the download.
				if(header.getValue().contains("text")){
					isHtml = true;
					break;
				}
			}
			if (entity != null) {
				// Only a 206 continues the temp file. A 200 means the range was ignored, so the
				// count starts at zero and the stream below opens without append.
				if (httpCode == HttpStatus.SC_PARTIAL_CONTENT && tempFile.exists()) {
					download_progress = tempFile.length();
				}
				// The content length covers only the remaining bytes, so the total is saved plus
				// remaining, for example 3000 + 7000 = 10000. An unknown length of -1 gives a
				// total one below the saved count.
				max_progress = download_progress + getContentLength(response);
				if (listener != null) {
					listener.onLoading(download_progress, max_progress);
				}

				output = new BufferedOutputStream(new FileOutputStream(tempFile, httpCode == HttpStatus.SC_PARTIAL_CONTENT));
				source = new BufferedInputStream(response.getEntity().getContent());
				int bytesRead;
				int buffersize = 1024 * 8; // 缓冲区的大小
				byte[] buffer = new byte[buffersize];
				// The flag is checked before each 8 KB read, so a cancellation stops at the next
				// chunk and leaves the temp file for a later resume.
				while (!cancelled && (bytesRead = source.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
					// Flushing each chunk keeps the temp file length in step with the bytes
					// counted, which the Range header relies on after an interruption.
					output.flush();

					download_progress += bytesRead;
					if (listener != null) {
						listener.onLoading(download_progress, max_progress);
					}
				}
				// A text reply whose whole temp file is under 5120 bytes is treated as not being
				// an APK and reported as an error.
				if(isHtml && tempFile.length() < 5*1024){
					throw new ClientProtocolException("服务器返回的不是一个apk文件");
				}
				if(!cancelled){
					tempFile.renameTo(localFile);
					if (listener != null) {
						listener.onSuccess();
					}
				}else{
					if (listener != null) {
						listener.onCancel();
					}
				}
			} else {
				throw new ClientProtocolException("No content be send");
			}
		} catch (Exception e) {
			SdkLog.logException(e);
			if (listener != null) {
				listener.error();
			}
		} finally {
			// This block always aborts the request and drops the URL, so isDownloading turns
			// false. A failure to close either stream also calls error, so error may follow
			// onSuccess or be called more than once.
			request.abort();
			activeRequests.remove(url);
			if (source != null) {
				try {
					source.close();
				} catch (Exception e2) {
					SdkLog.logException(e2);
					if (listener != null) {
						listener.error();
					}
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e2) {
					SdkLog.logException(e2);
					if (listener != null) {
						listener.error();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns -1 when the response has no entity.
	 */
	private static long getContentLength(HttpResponse httpResponse) {
		HttpEntity entity = httpResponse.getEntity();
		return null == entity ? -1 : entity.getContentLength();
	}

	/**
	 * Reads to the end of the stream and decodes the bytes with the platform default charset; the
	 * stream is not closed here.
	 */
	public static String readStream(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = 0; (n = is.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray());
		} catch (IOException e) {
			throw UpdateClient.<RuntimeException>sneakyThrow(e);
		}
	}

	// Rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
