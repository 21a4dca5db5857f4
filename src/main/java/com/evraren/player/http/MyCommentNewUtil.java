/*
 * Fetches one page of comment entries over HTTP GET, parses the XML reply with a pull parser, and
 * passes the result to an IHttpResponseListener. getComments builds the request URL, opens the
 * connection and picks the success or error callback. parseStream walks the document, tracking the
 * host and shost texts seen so far, and fills a three-slot rps array with reply code, message and
 * next-page URL. addComment turns each tzcont element's attributes into a Comment by reflection.
 * Entries are collected in a map keyed by videoid, then copied into a list sorted by ctime,
 * largest first.
 */
package com.evraren.player.http;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.Comment;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyCommentNewUtil {

	private static final String TAG = "MyCommentNewUtil";
	
	/**
	 * With a null or empty more_url the URL is built from the global tseqid, page, network type
	 * and cipher. Otherwise more_url is reused as given, and only tv and cipher are appended.
	 * Every outcome reaches the listener: onHttpResponse after a good parse, and
	 * onHttpResponseError on a parse failure, a non-200 status or an IOException.
	 */
	public static void getComments(IHttpResponseListener listener, Integer requestKey, int page, String more_url) {
		String url;
		if (TextUtils.isEmpty(more_url)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://v.100tv.com/vi/player/timezone?fmt=xml&tseqid=");
			buffer.append(FoneUtility.getTseqid());
			buffer.append("&page=" + page + "&tv=1");
			buffer.append("&nt=" + FoneUtility.getNetworkType());
			buffer.append("&cipher=" + FoneUtility.getCipher());
			url = buffer.toString();
		} else {
			url = more_url + "&tv=1" + "&cipher=" + FoneUtility.getCipher();
		}
		L.e(TAG, "getComments()...URL=" + url);
		
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			// Only the connect phase is bounded, at 5000 ms; reading the body is not limited here.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod("GET");
			
			int httpStatusCode = urlConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				
				// Keying by videoid is what drops later entries that repeat an earlier video (see
				// addComment).
				HashMap<String, Comment> beans = null;
				beans = new HashMap<String, Comment>();
				ArrayList<Comment> commentList = new ArrayList<Comment>();
				
				InputStream inputStream = urlConnection.getInputStream();
				String[] rps = new String[3];
				// rps slots are 0 for the reply code, 1 for the message and 2 for nurl with the
				// host filled in. parseStream closes the stream on every path.
				boolean parseOk = parseStream(beans, rps, inputStream);
				if (parseOk) {
					
					Collection<Comment> comments = beans.values();
					if (comments != null) {
						commentList.addAll(comments);
					}
					beans.clear(); beans = null;
					
					// newest first
					Collections.sort(commentList, new Comparator<Comment>() {

						@Override
						public int compare(Comment lhs, Comment rhs) {
							// Reverses the natural order of ctime: with lhs.ctime 100 and
							// rhs.ctime 200 the result is positive, so lhs sorts after rhs.
							return rhs.ctime.compareTo(lhs.ctime);
						}
					});
					listener.onHttpResponse(requestKey, commentList, rps);
				} else {
					// rps[0] and rps[1] hold whatever errorcode, errormsg or rp attributes were
					// read before parsing stopped, and either may be null.
					listener.onHttpResponseError(requestKey, rps[0], rps[1]);
				}
				
			} else {
				InputStream errorStream = urlConnection.getErrorStream();
				byte[] data = HttpTransfer.storeBuffer(errorStream, -1);
				// The server's error body becomes the message text, decoded with the platform
				// default charset; a null buffer is sent as an empty string.
				listener.onHttpResponseError(requestKey, String.valueOf(httpStatusCode), data == null ? "" : new String(data));
			}
			
		} catch (IOException e) {
			// An IOException from connecting, reading the status or opening the stream is reported
			// with the fixed code "555" and the exception message.
			listener.onHttpResponseError(requestKey, "555", e.getMessage());
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				// Runs on every path, including when a listener callback throws.
				urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * Returns false on any exception, or as soon as an errormsg element is seen. A reply with
	 * neither counts as success even with zero comments. host and shost are updated as their
	 * elements stream past, so they must come before the tzcont and rp elements that substitute
	 * them; until then they are null.
	 */
	private static boolean parseStream(HashMap<String, Comment> beans, String[] rps, InputStream inputStream) {
		boolean isOk = true;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			
			PreferenceManager.getDefaultSharedPreferences(FoneApplication.GetGlobalContext()).edit();
			
			Comment commentBean = Comment.class.newInstance();
			
			int eventType = parser.getEventType();
			String host = null;
			String shost = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				String name;
				String attNam, attVal;
				int atts_size = 0;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					String start_doc = parser.getName();
					L.e(TAG, "----------------------------------------------------------------------------");
					L.i(TAG, "parseStream()...startDoc=" + start_doc);
					break;

				case XmlPullParser.END_DOCUMENT:
					String end_doc = parser.getName();
					L.e(TAG, "parseStream()...endDoc=" + end_doc + "---beans.size=" + beans.size());
					break;

				case XmlPullParser.START_TAG:
					name = parser.getName();
					// Any tag whose name contains "error" is consumed here, but only errorcode and
					// errormsg are recorded. nextText leaves the parser on the matching end tag.
					if (name.contains("error")) {
						if ("errorcode".equals(name)) {
							String text = parser.nextText();
							// An errorcode equal to the compared constant leaves rps[0] unset, so
							// the rp element's p attribute, or null, remains.
							if (!"000000".equals(text)) {
								rps[0] = text;
							}
							L.i(TAG, "parseStream()...startTag=errorcode--nextText()=" + text);
						} else if ("errormsg".equals(name)) {
							String text = parser.nextText();
							rps[1] = text;
							// Any errormsg element, whatever its text, marks the parse as failed.
							isOk = false;
							L.i(TAG, "parseStream()...startTag=errormsg--nextText()=" + text);
						}
						break;
					}
					atts_size = parser.getAttributeCount();
					L.i(TAG, "parseStream()...startTag=" + name + "--attributeCount=" + atts_size);
					// Only elements that carry attributes are checked for tzcont or rp; elements
					// without attributes go to the host/shost branch below.
					if (atts_size > 0) {
						if ("tzcont".equals(name)) {
							addComment(beans, parser, commentBean, atts_size, host, shost);
							
						} else if ("rp".equals(name)) {
							for (int i = 0; i < atts_size; i++) {
								attNam = parser.getAttributeName(i);
								attVal = parser.getAttributeValue(i);
								L.i(TAG, "parseStream()...rp_NODE-->NAME=" + attNam + "--VALUE=" + attVal);
								if ("nurl".equals(attNam)) {
									rps[2] = attVal.replaceAll("\\[host\\]", host);
								} else if ("m".equals(attNam)) {
									rps[1] = attVal;
								} else if ("p".equals(attNam)) {
									rps[0] = attVal;
								}
							}
						}
						
					} else if (name != null) {
						// Consumes the element's first child event. If that event is a start tag,
						// the loop re-enters with it through continue and skips the parser.next()
						// at the bottom, so the nested element is not lost. Otherwise its text is
						// read as the element's value.
						int innerEvt = parser.next();
						if (innerEvt == XmlPullParser.START_TAG) {
							eventType = innerEvt;
							continue;
						}
						String v = parser.getText();
						if (!TextUtils.isEmpty(v)) {
							if ("host".equals(name)) {
								host = v.trim();
							} else if ("shost".equals(name)) {
								shost = v.trim();
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					parser.getName();
					break;

				default:
					break;
				}
				// Advances to the next event; the continue above is the only path that skips this
				// step.
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			isOk = false;
			e.printStackTrace();
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		} catch (InstantiationException e) {
			isOk = false;
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			isOk = false;
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception also fails the parse instead of reaching getComments.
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
		
		L.e(TAG, "parseStream()...beans.size=" + beans.size());
		return isOk;
	}
	
	/**
	 * Builds a new Comment from the current tzcont element's attributes. Each attribute is copied,
	 * in document order, into the Comment public field of the same name, stopping at the first
	 * attribute named intro, so that attribute and any after it are ignored. Names containing url
	 * get [host] replaced and vpic gets [shost] replaced. Any reflection failure, such as an
	 * attribute with no matching field, ends the method without adding the entry.
	 */
	private static void addComment(HashMap<String, Comment> list,
			XmlPullParser parser, Comment bean, int atts_size, String host, String shost) {
		
		try {
			bean = new Comment();
			
			String attNam, attVal;
			for (int i = 0; i < atts_size; i++) {
				attNam = parser.getAttributeName(i);
				if ("intro".equals(attNam)) {
					break;
				}
				attVal = parser.getAttributeValue(i);
				Field field = bean.getClass().getField(attNam);
				if (field != null) {
					if (attNam.contains("url")) {
						attVal = attVal.replaceAll("\\[host\\]", host);
						field.set(bean, attVal);
					} else if ("vpic".equals(attNam)) {
						attVal = attVal.replaceAll("\\[shost\\]", shost);
						field.set(bean, attVal);
					} else {
						field.set(bean, attVal);
					}
				}
			}
			
			// Only entries whose ctype is "1" are kept, and for a repeated videoid the first one
			// seen wins. For example, of two tzcont elements with videoid 7, the earlier stays in
			// the map.
			if (!TextUtils.isEmpty(bean.ctype) 
					&& bean.ctype.equals("1")) {
				if (!list.containsKey(bean.videoid)) {
					L.v(TAG, "addComment()..." + bean.toString());
					list.put(bean.videoid, bean);
				} else {
					L.e(TAG, "addComment()...SKIP-->" + bean.toString());
				}
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
