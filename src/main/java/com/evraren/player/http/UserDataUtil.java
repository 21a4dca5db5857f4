/*
 * Fetches a caller-given URL with tv and cipher appended and turns its XML reply into a list of
 * UserDataBean objects. Each video element carrying attributes becomes one bean, whose public
 * fields are set by reflection from the attribute names. Earlier host and shost elements supply
 * text that replaces the [host] and [shost] placeholders in later url and vpic attributes, so
 * their order in the document matters. The listener receives the beans and a four-slot array on
 * success, or an error code and message for parse errors, non-200 statuses and exceptions.
 */
package com.evraren.player.http;

import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.bean.UserDataBean;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserDataUtil {
	private final static String TAG = "UserDataUtil";

	/**
	 * The appended text starts with '&', so sURLParse is expected to already hold a '?' and query.
	 */
	public static void getData(IHttpResponseListener listener,
			Integer requestKey, String sURLParse) {
		HttpURLConnection httpConnection = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(sURLParse);
			sb.append("&tv=1&cipher="
					+ FoneUtility.getCipher());
			L.i(TAG, "GetFansListurlParse()...URL=" + sb.toString());
			httpConnection = (HttpURLConnection) new URL(
					sb.toString()).openConnection();
			httpConnection.setConnectTimeout(5000);
			httpConnection.setRequestMethod("GET");
			int httpStatusCode = httpConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				ArrayList<UserDataBean> beans = new ArrayList<UserDataBean>();
				InputStream inputStream = httpConnection.getInputStream();
				// 解析输入流
				String[] rps = new String[4];
				boolean isResultOK = parseStream(beans, rps, inputStream);
				if (isResultOK) {
					listener.onHttpResponse(requestKey, beans, rps);
				} else {
					listener.onHttpResponseError(requestKey, rps[0], rps[1]);
				}
			} else {
				// 获取错误信息
				InputStream stream = httpConnection.getErrorStream();
				// The error body is sized by available() and read in a single call.
				byte[] b = new byte[stream.available()];
				stream.read(b);
				String errormsg = new String(b);
				listener.onHttpResponseError(requestKey,
						String.valueOf(httpStatusCode), errormsg);
			}
			httpConnection.disconnect();
		} catch (Exception e) {
			listener.onHttpResponseError(requestKey,
					"555", e.getMessage());
			e.printStackTrace();
		} finally {
			// This runs as well after the disconnect at the end of the try.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	private static boolean parseStream(ArrayList<UserDataBean> beans,
			String[] rps, InputStream inputStream) {
		boolean parsed = true;
		// These persist across events, so a video element sees only host/shost values parsed
		// before it.
		String host = null, shost = null;
		try {
			// 获取XmlPullParser的实例
			XmlPullParser xmlPullParser = Xml.newPullParser();
			// 设置输入流 并指明编码方式
			xmlPullParser.setInput(inputStream, "utf-8");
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
					String endDoc = xmlPullParser.getName();
					L.e(TAG, "parseStream()...endDoc=" + endDoc
							+ "---beans.size=" + beans.size());
					break;
				case XmlPullParser.START_TAG:
					String startTag = xmlPullParser.getName();
					// Same error handling as elsewhere: any tag containing "error" stops here, and
					// only errormsg sets failure.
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
					int attributeCount = xmlPullParser.getAttributeCount();
					L.i(TAG, "parseStream()...startTag=" + startTag
							+ "--attributeCount=" + attributeCount);
					// Only start tags that carry attributes and are named video produce beans;
					// tags without attributes are read as text elements below.
					if (attributeCount > 0) {
						if ("video".equals(startTag)) {
							addUserDataBean(beans, xmlPullParser,
									attributeCount, host, shost);
						}
					} else if (startTag != null) { // 其余标签
						// Reads the next event as the element's text and trims it, so host "
						// a.example " is stored as "a.example".
						xmlPullParser.next();
						String text = xmlPullParser.getText();
						if (!TextUtils.isEmpty(text)) {
							text = text.trim();
							if ("host".equals(startTag)) {
								host = text;
							} else if ("shost".equals(startTag)) {
								shost = text;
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
			parsed = false;
			e.printStackTrace();
		} catch (IOException e) {
			parsed = false;
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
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
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		L.e(TAG, "parseStream()...beans.size=" + beans.size());
		return parsed;
	}

	/**
	 * getField runs before any branch, so each attribute name must match a public field, inherited
	 * ones included, and every value is set as a String. A null host or shost makes replaceAll
	 * throw once the placeholder is present.
	 */
	private static void addUserDataBean(ArrayList<UserDataBean> beans,
			XmlPullParser xmlPullParser, int attributeCount, String host,
			String shost) throws Exception {
		UserDataBean udb = new UserDataBean(); // 实例化为真实对象
		for (int j = 0; j < attributeCount; j++) {
			// 获取属性字段Field
			String attributeName = xmlPullParser.getAttributeName(j);
			String attributeValue = xmlPullParser.getAttributeValue(j);
			Field field = udb.getClass().getField(attributeName);
			// The vpic test comes first, so a name containing both "vpic" and "url" uses shost.
			// vpic="[shost]/a.jpg" with shost "img.example" becomes "img.example/a.jpg". '$' and
			// '\' in the replacement are treated as regex replacement syntax.
			if (attributeName.contains("vpic")) {
				// 处理图片
				attributeValue = attributeValue.replaceAll("\\[shost\\]",
						shost);
				field.set(udb, attributeValue);
			} else if (attributeName.contains("url")) {
				attributeValue = attributeValue.replaceAll("\\[host\\]", host);
				field.set(udb, attributeValue);
			} else {
				// 给字段赋值
				field.set(udb, attributeValue);
			}

		}
		L.v(TAG, "parseStream()..." + udb.toString());
		// The bean is added only after every attribute is set; an exception leaves it out.
		beans.add(udb);
	}

}
