/*
 * Requests one page of nearby users over HTTP GET and parses the XML reply into NearPerson
 * objects, each holding a list of VideoItemBean entries. getNearPersons builds the URL, checks the
 * status and reports through IHttpResponseListener. parseStream walks the document as a state
 * machine over element names. It keeps the current person, video list and video, a flag telling
 * whether name and url belong to the user or a video, and the host and shost texts used to fill
 * placeholders. The rps array collects the reply code, message and next-page URL.
 */
package com.evraren.player.http;

import android.util.Log;
import android.util.Xml;

import com.evraren.player.bean.NearPerson;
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

public class NearPersonUtil {
	
	private static final String TAG = "NearPersonUtil";
	/**
	 * The page number goes straight into the query, while tv=1 and lbs=0 are fixed. On status 200
	 * the parsed list and rps go to onHttpResponse, or to onHttpResponseError with rps[0] and
	 * rps[1] if parsing fails. A non-200 status sends the status code with the error body, and an
	 * IOException sends the fixed "555" with its message. The connection is disconnected on every
	 * path.
	 */
	public static void getNearPersons(IHttpResponseListener listener
			, int page, Integer nearbyRequestKey) throws Exception {
		
		HttpURLConnection urlConnection = null;
		try {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("http://v.100tv.com/vi/player/nearperson?");
			sBuffer.append("cipher=" + FoneUtility.getCipher());
			sBuffer.append("&nt=" + FoneUtility.getNetworkType());
			
			sBuffer.append("&page=" + page);
			
			sBuffer.append("&tv=1&lbs=0");
			
			// Removes every CR and LF from the assembled string before it is turned into a URL.
			String url = sBuffer.toString().replaceAll("\n", "").replaceAll("\r", "");
			L.i(TAG, "url=" + url);
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod("GET");
			
			int httpStatusCode = urlConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				
				ArrayList<NearPerson> perList = new ArrayList<NearPerson>();
				InputStream inputStream = urlConnection.getInputStream();
				// parseStream fills slots 0 to 2 with the code, the message and nurl.
				String[] rps = new String[4];
				boolean parseOk = parseStream(perList, rps, inputStream);
				if (parseOk) {
					listener.onHttpResponse(nearbyRequestKey, perList, rps);
				} else {
					listener.onHttpResponseError(nearbyRequestKey, rps[0], rps[1]);
				}
				
			} else {
				InputStream errorStream = urlConnection.getErrorStream();
				byte[] data = HttpTransfer.storeBuffer(errorStream, -1);
				listener.onHttpResponseError(nearbyRequestKey, String.valueOf(httpStatusCode), data == null ? "" : new String(data));
			}
			
		} catch (IOException e) {
			listener.onHttpResponseError(nearbyRequestKey, "555", e.getMessage());
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * Returns false on any exception, or when the latest errormsg lacks the marker text. Elements
	 * are matched by name at any depth. The reply must therefore list host and shost before any
	 * element that uses them, and a user's name and url before its videos element.
	 */
	private static boolean parseStream(ArrayList<NearPerson> beans, String[] rps, InputStream inputStream) {
		boolean isOk = true;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();
			String host = null, shost = null;
			
			NearPerson personBean = null;
			ArrayList<VideoItemBean> videoList = null;
			VideoItemBean videoBean = null;
			
			// true while inside a user element, false once its videos start
			boolean is_user = true;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name;
				switch (eventType) {
				

				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.contains("error")) {
						if ("errorcode".equals(name)) {
							String e_code = parser.nextText();
							// An errorcode equal to the compared constant leaves rps[0] to the rp
							// element's p attribute.
							if (!e_code.equals("000000")) {
								rps[0] = e_code;
							}
						} else if ("errormsg".equals(name)) {
							String e_msg = parser.nextText();
							// isOk follows the message text, true only if it contains the fixed
							// marker, and rps[1] always receives the message.
							if (e_msg.contains("成功")) {
								isOk = true;
							} else {
								isOk = false;
							}
							rps[1] = e_msg;
						}
						break;
					}
					
					if ("name".equals(name)) {
						// next() moves onto the element's content so that getText returns its
						// text. The closing tag is then reached by the loop's own next() and
						// ignored in END_TAG.
						parser.next();
						
						String value = parser.getText();
						// name and url seen before a videos element describe the user, and after
						// it the current video, until the next user start resets the flag.
						if (is_user) {
							personBean.name = value;
						} else {
							videoBean.name = value;
						}
					} else if ("user".equals(name)) {
						personBean = new NearPerson();
						is_user = true;
						
					} else if ("icon".equals(name)) {
						parser.next();
						
						String v = parser.getText();
						// [shost] placeholders in icon and pic use the latest shost text, and url
						// values use host.
						personBean.icon = v.replaceAll("\\[shost\\]", shost);
					} else if ("far".equals(name)) {
						parser.next();
						
						String v = parser.getText();
						personBean.far = v;
					} else if ("videos".equals(name)) {
						videoList = new ArrayList<VideoItemBean>();
						// The list is attached to the person at once, so videos added later at
						// each video end tag appear in that person's list.
						personBean.videos = videoList;
						is_user = false;
					} else if (name.equals("video")) {
						videoBean = new VideoItemBean();
					} else if ("pic".equals(name)) {
						parser.next();
						
						String v = parser.getText();
						videoBean.pic = v.replaceAll("\\[shost\\]", shost);
					} else if ("url".equals(name)) {
						parser.next();
						
						String v = parser.getText();
						if (is_user) {
							personBean.url = v.replaceAll("\\[host\\]", host);
						} else {
							videoBean.url = v.replaceAll("\\[host\\]", host);
						}
					} else if ("rp".equals(name)) {
						int atts_size = parser.getAttributeCount();
						String attNam, attVal;
						for (int i = 0; i < atts_size; i++) {
							attNam = parser.getAttributeName(i);
							attVal = parser.getAttributeValue(i);
							if ("nurl".equals(attNam)) {
								rps[2] = attVal.replaceAll("\\[host\\]", host);
							} else if ("m".equals(attNam)) {
								rps[1] = attVal;
							} else if ("p".equals(attNam)) {
								rps[0] = attVal;
							}
						}
						
					} else if ("shost".equals(name)) {
						parser.next();
						
						shost = parser.getText();
						L.i(TAG, "SHOST=" + shost);
					} else if ("host".equals(name)) {
						parser.next();
						
						host = parser.getText();
						L.i(TAG, "HOST=" + host);
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = parser.getName();
					if ("user".equals(tag)) {
						// A person is added only at its closing user tag, so a document cut off
						// inside a user element drops that user.
						beans.add(personBean);
						
					} else if ("video".equals(tag)) {
						videoList.add(videoBean);
						
					} else if ("videos".equals(tag)) {
						Log.i(TAG, "END_TAG--->" + personBean.toString());
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			isOk = false;
			e.printStackTrace();
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		} catch (Exception e) {
			isOk = false;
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
		
		return isOk;
	}
	
	/**
	 * Copies each attribute into the UserBean public field of the same name. Names containing url
	 * have [host] replaced, and lpic has [shost] replaced. A missing field or failed set throws to
	 * the caller, and the bean is added only after every attribute has been copied.
	 */
	private static void addUserBean(ArrayList<UserBean> beans,
			XmlPullParser parser, int atts_size, String host, String shost) throws Exception {
		
		UserBean userBean = new UserBean();
		
		String attNam, attVal;
		for (int i = 0; i < atts_size; i++) {
			attNam = parser.getAttributeName(i);
			attVal = parser.getAttributeValue(i);
			Field field = userBean.getClass().getField(attNam);
			if (attNam.contains("url")) {
				attVal = attVal.replaceAll("\\[host\\]", host);
				field.set(userBean, attVal);
			} else if ("lpic".equals(attNam)) {
				attVal = attVal.replaceAll("\\[shost\\]", shost);
				field.set(userBean, attVal);
			} else {
				field.set(userBean, attVal);
			}
		}
		beans.add(userBean);
	}

}
