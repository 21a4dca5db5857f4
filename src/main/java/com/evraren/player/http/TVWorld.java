/*
 * Fetches one fixed XML endpoint, sized to the screen and signed with the cipher, and reports the
 * outcome through the listener tagged with requestKey. getData builds the GET request, and on HTTP
 * 200 it hands the body to parseStream, which fills a two-slot string array in place. Slot 0 takes
 * flag or errorcode and slot 1 takes url or errormsg. The listener then gets the array on success
 * or the two slots as code and message on failure. Non-200 statuses and IO failures go to the
 * error callback with the status code or "555".
 */
package com.evraren.player.http;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.GoodBean;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class TVWorld {
	private final static String TAG = "TVWorld";

	/**
	 * Blocks the calling thread for the whole request and parse, and passes requestKey back
	 * unchanged with the callback.
	 */
	public static void getData(IHttpResponseListener listener,
			Integer requestKey) {
		StringBuffer sBURL = new StringBuffer();
		// The query text starts with '&' right after '?', so the parameters sent are tv, ft, w, h,
		// fmt and cipher; fmt=xml matches the pull parser used below.
		sBURL.append("http://api.player.example:3388/vi/player/tvworld?");
		sBURL.append("&tv=1&ft=0&w=" + UIUtil.width
				+ "&h=" + UIUtil.height + "&fmt=xml&cipher="
				+ FoneUtility.getCipher());
		L.i(TAG, "getData()...URL=" + sBURL.toString());
		HttpURLConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			httpConnection = (HttpURLConnection) new URL(sBURL.toString())
					.openConnection();
			// The 5000 ms limit applies only to opening the connection.
			httpConnection.setConnectTimeout(5000);
			httpConnection.setRequestMethod("GET");
			// The request is performed here; an IOException from this call reaches the catch and
			// is reported with code "555".
			int httpStatusCode = httpConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				inputStream = httpConnection.getInputStream();
				// 解析输入流
				String[] rps = new String[2];
				boolean isResultOK = parseStream(rps, inputStream);
				if (isResultOK) {
					listener.onHttpResponse(requestKey, rps);
				} else {
					listener.onHttpResponseError(requestKey, rps[0], rps[1]);
				}
			} else {
				// 获取错误信息
				InputStream stream = httpConnection.getErrorStream();
				// The error body is sized by available(). With no error stream the array is empty,
				// so a 404 without a body reports "404" and "".
				byte[] b = new byte[stream != null ? stream.available() : 0];
				if (stream != null) {
					stream.read(b);
				}
				String errormsg = new String(b);
				listener.onHttpResponseError(requestKey,
						String.valueOf(httpStatusCode), errormsg);
			}
		} catch (IOException e) {
			// "555" is a fixed code for transport failures; e.getMessage() may be null.
			listener.onHttpResponseError(requestKey,
					"555", e.getMessage());
			e.printStackTrace();
		} finally {
			// Disconnecting here covers both branches and the exception path, while parseStream
			// closes the input stream it was given.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * 解析输入流
	 * 
	 * @param rps
	 *            结果数组
	 * @param inputStream
	 *            输入流
	 * @return boolean true读取正确 false读取错误
	 */
	private static boolean parseStream(String[] rps, InputStream inputStream) {
		// Turns false only on an errormsg tag or a caught exception, so a document without flag or
		// url still counts as success, with null slots.
		boolean parsed = true;
		try {
			// 获取XmlPullParser的实例
			XmlPullParser xmlPullParser = Xml.newPullParser();
			// 设置输入流 并指明编码方式
			xmlPullParser.setInput(inputStream, "utf-8");
			PreferenceManager.getDefaultSharedPreferences(
					FoneApplication.GetGlobalContext()).edit();
			GoodBean mBean = GoodBean.class.newInstance();// 实例化为真实对象
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 判断当前事件是否是文档开始事件
					String startDoc = xmlPullParser.getName();
					L.e(TAG,
							"----------------------------------------------------------------------------");
					L.i(TAG, "parseStream()...startDoc=" + startDoc);
					break;
				case XmlPullParser.END_DOCUMENT:
					xmlPullParser.getName();
					break;
				case XmlPullParser.START_TAG:
					String startTag = xmlPullParser.getName();
					// Any start tag whose name contains "error" is handled here, and the break
					// skips the flag/url checks. Only errorcode and errormsg are stored, and only
					// errormsg marks failure: errorcode 3 plus errormsg "bad" yields {"3","bad"}
					// and false.
					if (startTag.contains("error")) {
						if ("errorcode".equals(startTag)) {
							String errorcode = xmlPullParser.nextText();
							L.i(TAG, "parseStream()...startTag=errorcode--"
									+ "nextText()=" + errorcode);
							rps[0] = errorcode;
						} else if ("errormsg".equals(startTag)) {
							String errormsg = xmlPullParser.nextText();
							L.i(TAG, "parseStream()...startTag=errormsg--"
									+ "nextText()=" + errormsg);
							rps[1] = errormsg;
							parsed = false;
						}
						break;
					}// 判断当前事件是否是标签元素开始事件
					L.i(TAG, "parseStream()...startTag=" + startTag);
					if ("flag".equals(startTag)) {
						// Takes the single event after the start tag as the value; the loop's
						// next() then moves to the closing tag.
						xmlPullParser.next();
						String flag = xmlPullParser.getText();
						L.i(TAG, "flag=[" + flag + "]");
						rps[0] = flag;
					} else if ("url".equals(startTag)) {
						xmlPullParser.next();
						String url = xmlPullParser.getText();
						L.i(TAG, "url=[" + url + "]");
						rps[1] = url;
					} else if ("host".equals(startTag)
							|| "shost".equals(startTag)) {
						// Advancing consumes the host/shost text event. Their values are logged
						// but never placed in rps.
						xmlPullParser.next();
						String text = xmlPullParser.getText();
						L.i(TAG, "attributeCount=0-->text=" + text);
						if (!TextUtils.isEmpty(text)) {
							if ("host".equals(startTag)) {
								text.trim();
							} else if ("shost".equals(startTag)) {
								text.trim();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xmlPullParser.getName();
					L.i(TAG, "parseStream()...endTag=" + endTag);
					L.e(TAG,
							"---------------------------------------------------------------------");
					break;
				}
				// 获取下一个事件类型
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Each catch marks failure and keeps whatever rps slots were filled before the
			// exception.
			parsed = false;
			e.printStackTrace();
		} catch (IOException e) {
			parsed = false;
			e.printStackTrace();
		} catch (InstantiationException e) {
			parsed = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			parsed = false;
			e.printStackTrace();
		} catch (Exception e) {
			parsed = false;
			e.printStackTrace();
		} finally {
			// The stream is closed here on every path; getData does not close it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return parsed;
	}
}
