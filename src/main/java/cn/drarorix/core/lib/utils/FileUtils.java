/*
 * Streams files over HTTP: uploadWithGzip POSTs a gzip-compressed file, and downloadFile saves a
 * URL's body to a path. Both report progress through ProgressListener, where a false return throws
 * the private AbortException to stop the copy. Both return one of the int codes, using a flag to
 * tell a local file error from a network error when an IOException lands.
 */
package cn.drarorix.core.lib.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPOutputStream;

/**
 * 文件相关操作接口
 */
public class FileUtils {
	
	public final static int SUCCESS = 0;
	public final static int SUCCESS_BREAK = 1;
	
	public final static int ERROR_FILE_READ_FAIL = 100;
	public final static int ERROR_FILE_WRITE_FAIL = 101;
	public final static int ERROR_NETWORK_FAIL = 102;
	
	public static final int uploadWithGzip(String url, String pathName, ProgressListener listener) {
		int ret = SUCCESS;
		boolean fileFlag = true;
		Log.d("cn.transphone.utp.lib.utils.FileUtils", "uploadWithGzip " + url + " " + pathName);
		File f = new File(pathName);
		BufferedInputStream in = null;
		HttpURLConnection huc = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			// fileFlag marks an IOException as a local read error. It is true while the file opens
			// and around each in.read, and false during connection setup, each write and the
			// response read.
			fileFlag = false;
			huc = (HttpURLConnection) new URL(url).openConnection();
			huc.setDoInput(true);
			huc.setDoOutput(true);
			huc.setRequestMethod("POST");
			huc.setConnectTimeout(5000);
			huc.setReadTimeout(5000);

			huc.setRequestProperty("Content-Type", "text/html");
			huc.setRequestProperty("Content-Encoding", "gzip");
			long totalLen = f.length();
			huc.setRequestProperty("fileName", f.getName());

			huc.connect();
			GZIPOutputStream out = new GZIPOutputStream(
					new BufferedOutputStream(huc.getOutputStream()));

			byte[] buffer = new byte[102400];
			int len;
			long uploadLen = 0;
			fileFlag = true;
			while ((len = in.read(buffer)) != -1) {
				fileFlag = false;
				if (listener != null) {
					// Called before each chunk with the bytes sent so far, so the first call
					// reports 0. After a "0" response it is called once more with the full count.
					boolean cont = listener.onProgress(uploadLen, totalLen);
					if (!cont) {
						throw new AbortException();
					}
				}
				out.write(buffer, 0, len);
				fileFlag = true;
				uploadLen += len;
			}
			fileFlag = false;
			out.flush();
			out.finish();
			out.close();
			InputStreamReader isr = new InputStreamReader(
					huc.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String readLine = br.readLine();
			// The server's first response line must be exactly "0"; any other line, or none,
			// counts as a network failure.
			if (!"0".equals(readLine)) {
				Log.d("cn.transphone.utp.lib.utils.FileUtils", "buffer readLine() " + readLine);
				ret = ERROR_NETWORK_FAIL;
			} else {
				if (listener != null) {
					listener.onProgress(uploadLen, totalLen);
				}
				ret = SUCCESS;
			}
		} catch (AbortException e) {
			Log.d("cn.transphone.utp.lib.utils.FileUtils", "upload exception", e);
			// 1 equals SUCCESS_BREAK.
			ret = 1;
		} catch (IOException e) {
			Log.d("cn.transphone.utp.lib.utils.FileUtils", "upload exception", e);
			ret = fileFlag ? ERROR_FILE_READ_FAIL : ERROR_NETWORK_FAIL;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (huc != null) {
				huc.disconnect();
			}
		}
		return ret;
	}
		
	public static int downloadFile(String url, String filePathName,
			ProgressListener listener) {
		int ret = SUCCESS;
		int total = -1;
		int send_len = 0;
		InputStream is = null;
		// true while a failure would be a local file write error
		boolean IO_CATCH = true;
		FileOutputStream fos = null;
		URL serverUrl;
		try {
			fos = new FileOutputStream(filePathName);
			IO_CATCH = false;
			serverUrl = new URL(url);
			URLConnection conn = serverUrl.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// getContentLength gives -1 when the length is unknown, and that value reaches the
			// listener as len.
			total = conn.getContentLength();
			if (listener != null) {
				boolean flag = listener.onProgress(send_len, total);
				if (!flag) {
					throw new AbortException();
				}
			}
			byte[] buffer = new byte[102400];
			int temp;
			IO_CATCH = false;
			while ((temp = is.read(buffer)) != -1) {
				IO_CATCH = true;
				fos.write(buffer, 0, temp);
				IO_CATCH = false;
				send_len += temp;
				// Progress is skipped when the count equals total. For 250000 bytes read as
				// 102400, 102400 and 45200, the callbacks get 102400 and 204800, and 250000
				// arrives only through the final call after cleanup.
				if (send_len != total) {
					if (listener != null) {
						boolean flag = listener.onProgress(send_len, total);
						if (!flag) {
							throw new AbortException();
						}
					}
				}
			}
		} catch (IOException e) {
			ret = IO_CATCH ? ERROR_FILE_WRITE_FAIL : ERROR_NETWORK_FAIL;
		} catch (AbortException e) {
			ret = SUCCESS_BREAK;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// A close failure overrides the result code unless the copy was aborted.
					if (ret != SUCCESS_BREAK)
						ret = ERROR_NETWORK_FAIL;
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (ret != SUCCESS_BREAK)
						ret = ERROR_FILE_WRITE_FAIL;
				}
				// Any non-success result deletes the partial file, but only if the output stream
				// was opened.
				if (ret != SUCCESS) {
					File f = new File(filePathName);
					f.delete();
				}
			}
		}
		// The final progress call happens only on success, after both streams are closed.
		if (ret == SUCCESS && listener != null) {
			listener.onProgress(send_len, total);
		}
		return ret;
	}
	
	public static interface ProgressListener {
		/**
		 * Return false to abort; downloadFile then returns SUCCESS_BREAK, and uploadWithGzip
		 * returns the same value, 1.
		 */
		public boolean onProgress(long pos, long len);
	}
	
	private static class AbortException extends Exception {
	}
}
