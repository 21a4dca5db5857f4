/*
 * Requests one page of hot-event items, parses the XML reply into VideoItemBean objects and
 * reports through an IHttpResponseListener; nothing is returned to the caller. getHotEvent builds
 * the query and opens the connection. parseStream reads the error fields, the shost value and one
 * bean per cnt element, filling image URLs with the shost read so far.
 */
package com.evraren.player.http;

import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.bean.UserBean;
import com.evraren.player.bean.VideoItemBean;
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

public class HotEventUtil {
	private static final String TAG = "HotEventUtil";

	/**
	 * Connection and read failures come back as code "555", and a non-200 status comes back with
	 * its number and the error body. Exceptions other than IOException, such as a runtime
	 * exception thrown inside a listener callback, reach the caller.
	 */
	public static void getHotEvent(IHttpResponseListener listener, int page,
			Integer requestKey) throws Exception {
		HttpURLConnection httpConnection = null;
		try {
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://api.vplayer.example/vi/player/hotevent?");
			urlBuffer.append("cipher="+ FoneUtility.getCipher());
			urlBuffer.append("&nt="+ FoneUtility.getNetworkType());
			urlBuffer.append("&page="+page);
			urlBuffer.append("&tv=1&tseqid="+FoneUtility.getTseqid());
			// Line breaks are removed from the assembled URL, so any CR or LF in the cipher,
			// network type or tseqid values is dropped instead of being sent in the request.
			String url = urlBuffer.toString().replaceAll("\n", "").replaceAll("\r", "");
			L.i(TAG, "url="+url);
			httpConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			httpConnection.setConnectTimeout(5 * 1000);
			httpConnection.setRequestMethod("GET");
			int httpStatusCode = httpConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				ArrayList<VideoItemBean> beans = new ArrayList<VideoItemBean>();
				InputStream responseStream = httpConnection.getInputStream();
				// parseStream writes only slot [0], the code, and slot [1], the message.
				String[] responseInfo = new String[4];
				boolean parsed = parseStream(beans, responseInfo, responseStream);
				if (parsed) {
					listener.onHttpResponse(requestKey, beans, responseInfo);
				} else {
					listener.onHttpResponseError(requestKey, responseInfo[0],
							responseInfo[1]);
				}
			} else {
				InputStream errorStream = httpConnection.getErrorStream();
				byte[] buffer = HttpTransfer.storeBuffer(errorStream, -1);
				listener.onHttpResponseError(requestKey,
						String.valueOf(httpStatusCode), buffer == null ? "" : new String(buffer));
			}
		} catch (IOException e) {
			listener.onHttpResponseError(requestKey, "555", e.getMessage());
			e.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Unlike GoodDataUtil, the result depends on the errormsg text: it is true only if that text
	 * contains 成功, and the last errormsg element seen decides it. With no errormsg the result
	 * stays true. Any exception makes it false and stops parsing.
	 */
	private static boolean parseStream(ArrayList<VideoItemBean> beans, String[] responseInfo,
			InputStream inputStream) {
		boolean returnValue = true;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inputStream, "utf-8");
			int evtType = xmlParser.getEventType();
			String startTag;
			String nextText;
			String shost = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					startTag = xmlParser.getName();
					if (startTag.contains("error")) {
						if ("errorcode".equals(startTag)) {
							nextText = xmlParser.nextText();
							if(!nextText.equals("000000")){
								responseInfo[0] = nextText;
							}
						} else if ("errormsg".equals(startTag)) {
							nextText = xmlParser.nextText();
							returnValue = nextText.contains("成功");
							responseInfo[1] = nextText;
						}
					} else {
						if (startTag.equals("cnt")) {
							VideoItemBean bean= new VideoItemBean();
							// Both image attributes are looked up in the element's own namespace.
							// A missing or empty posterpic leaves pic unset, and a missing infopic
							// makes url fall back to pic, so url may be unset as well.
							String infopic= xmlParser.getAttributeValue(xmlParser.getNamespace(), "infopic");
							String posterpic = xmlParser.getAttributeValue(xmlParser.getNamespace(), "posterpic");
							if(!TextUtils.isEmpty(posterpic)){
								// Example: with shost s1, posterpic="[shost]/p.jpg" gives pic
								// "s1/p.jpg". The shost element must come before the cnt elements
								// for this to happen.
								bean.pic=posterpic.replaceAll("\\[shost\\]", shost);
							}
							if(TextUtils.isEmpty(infopic)){
								bean.url=bean.pic;
							}else{
								bean.url=infopic.replaceAll("\\[shost\\]", shost);
							}
							beans.add(bean);
						} else if ("shost".equals(startTag)) {
							// Reads the raw text after the shost start tag without trimming. An
							// empty shost element leaves shost null, because the event reached is
							// then the END_TAG.
							xmlParser.next();
							shost = xmlParser.getText();
						}else if ("host".equals(startTag)) {
							// The host text is read and discarded.
							xmlParser.next();
							xmlParser.getText();
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					xmlParser.getName();
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			returnValue = false;
			e.printStackTrace();
		} catch (IOException e) {
			returnValue = false;
			e.printStackTrace();
		} catch (Exception e) {
			returnValue = false;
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
		return returnValue;
	}

	/**
	 * Builds a UserBean by copying each attribute into the public field of the same name, filling
	 * [host] into names containing "url" and [shost] into lpic. An attribute with no matching
	 * public field throws NoSuchFieldException.
	 */
	private static void addUserBean(ArrayList<UserBean> beans, XmlPullParser xmlParser,  int attributeCount,
			String host, String shost) throws Exception {
		UserBean userBean = new UserBean();
		String attributeName, attributeValue;
		Field field;
		for (int i = 0; i < attributeCount; i++) {
			attributeName = xmlParser.getAttributeName(i);
			attributeValue = xmlParser.getAttributeValue(i);
			field = userBean.getClass().getField(attributeName);
			if (attributeName.contains("url")) {
				attributeValue = attributeValue.replaceAll("\\[host\\]", host );
				field.set(userBean, attributeValue);
			} else if ("lpic".equals(attributeName)) {
				attributeValue = attributeValue.replaceAll("\\[shost\\]",shost );
				field.set(userBean, attributeValue);
			} else {
				field.set(userBean, attributeValue);
			}
		}
		beans.add(userBean);
	}
}
