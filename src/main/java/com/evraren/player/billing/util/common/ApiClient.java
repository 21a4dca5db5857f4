package com.evraren.player.billing.util.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.evraren.player.billing.bean.EbpByv;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Error;
import com.evraren.player.client.Request;
import com.evraren.player.util.L;

/**
 * HTTP to the fee server: plain GET/POST streams, and the cashier request (ebpbyv).
 */
public class ApiClient {

	private static final String TAG = "ApiClient";
	private static final int TIMEOUT = 20 * 1000;
	private static ApiClient sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ApiClient getInstance() {
		if (sInstance == null) {
			sInstance = new ApiClient();
		}
		return sInstance;
	}

	/** The reply body of a GET, or null when the request failed. */
	public static InputStream http_get(String url, String cookie) {
		return http(url, null, cookie);
	}

	/** The reply body of a form POST of params, or null when the request failed. */
	public static InputStream http_post(String url, Map<String, Object> params, String cookie) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey())).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue())));
			}
		}
		return http(url, body.toString(), cookie);
	}

	private static InputStream http(String url, String postBody, String cookie) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.v(TAG, "http", "status " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new ByteArrayInputStream(buf.toByteArray());
		} catch (Exception e) {
			L.e(TAG, "http", url + " : " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The cashier request for a package or single video: the server answers with the URL that
	 * takes the payment (type 1, shown in the pay screen) or that books it at once.
	 */
	public void ebpByv(String nn, String rt, String type, String pkid, String vid, String price,
			String vcount, String vexpire, final Callback<EbpByv> callback) {
		final Request request = Request.getInstance();
		final String url = request.getRequestUrl("ebpbyv?nn=" + enc(nn) + "&rt=" + enc(rt) + "&type=" + enc(type)
				+ "&pkid=" + enc(pkid) + "&vid=" + enc(vid) + "&price=" + enc(price)
				+ "&vcount=" + enc(vcount) + "&vexpire=" + enc(vexpire));
		new Thread(new Runnable() {
			@Override
			public void run() {
				EbpByv rst = null;
				Error error = null;
				InputStream in = http_get(url, null);
				if (in == null) {
					error = new Error(0, "no reply from " + url, true);
				} else {
					try {
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						int n;
						while ((n = in.read(b)) != -1) {
							buf.write(b, 0, n);
						}
						rst = request.parse(EbpByv.class, buf.toString("UTF-8"));
					} catch (Exception e) {
						error = new Error(200, "unreadable reply: " + e.getMessage(), false);
					}
				}
				final EbpByv result = rst;
				final Error failure = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(failure);
						}
					}
				});
			}
		}).start();
	}

	private static String enc(String s) {
		return s == null ? "" : URLEncoder.encode(s);
	}
}
