/*
 * Builds the URL for a paged collection listing, fetches it with a GET request and pull-parses the
 * XML reply into NetStoreBean objects, then reports the outcome to a listener. getNetStoreData
 * stores func in a static field that addNetStoreBean later reads, so it has to run before the
 * response is parsed. parseStream fills two caller-supplied arrays: error or redirect details, and
 * the values of total tags. The host and shost values read from earlier tags replace placeholders
 * in attributes that come later, so the order of elements in the document matters.
 */
package com.evraren.player.http;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.NetStoreBean;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetUserCollectPlayRecord {
	private static final String TAG = "GetUserCollectPlayRecord";
	private static StringBuffer LogBuffer = new StringBuffer();

	private static String collection_url = "http://t.videoservice.example/venus-interface/player/";
	/**
	 * Shared by every call: the last value set by getNetStoreData is passed to each NetStoreBean
	 * built afterwards.
	 */
	private static int func;

	
	/**
	 * Returns the bean list whether or not parsing succeeded. The result goes to the listener:
	 * onHttpResponse when parsing succeeded, otherwise onHttpResponseError with the parsed code
	 * and message, the HTTP status and error body, or "555" for an IOException. Exceptions other
	 * than IOException propagate to the caller.
	 */
	public static ArrayList<NetStoreBean> GetUserCollectPlayRecordUrlParse(String requestUrl,IHttpResponseListener httpResponseListener,Integer requestKey) throws Exception
	{
		HttpURLConnection urlConnection = null;
		ArrayList<NetStoreBean> value = new ArrayList<NetStoreBean>();
		// Index 0 holds a code, index 1 a message and index 2 a next URL, filled from
		// errorcode/errormsg tags or from the attributes of an rp tag.
		String errorTmp[] = new String[3];
		// Holds at most six total values in document order; a seventh would overflow and end
		// parsing with failure.
		String total_array[] = new String[6];
		try {
			L.i(TAG, "GetUserCollectPlayRecordUrlParse()...URL = " + requestUrl);
			URL url = new URL(requestUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod("GET");

			int code = urlConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inStream = urlConnection.getInputStream();

				boolean parsed = parseStream(value,errorTmp,total_array, inStream);
				if(parsed){
					httpResponseListener.onHttpResponse(requestKey, value, errorTmp, total_array);
				}else{
					httpResponseListener.onHttpResponseError(requestKey,errorTmp[0],errorTmp[1]);
				}
			} else {
				InputStream inStream = urlConnection.getErrorStream();
				// Reads once, and only as many bytes as available() reports at that moment; with
				// no error stream the listener gets an empty message.
				byte[] data = new byte[inStream == null ? 0 : inStream.available()];
				if (inStream != null) inStream.read(data);
				httpResponseListener.onHttpResponseError(requestKey,String.valueOf(code),new String(data));

			}
		} catch (IOException e) {
			httpResponseListener.onHttpResponseError(requestKey,"555",e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return value;
	}

	public static boolean parseStream(ArrayList<NetStoreBean> beans,String[] errorTmp,String [] totals,InputStream is){

		// Stays true unless an errormsg tag appears or any exception is caught; an errorcode tag
		// alone does not mark failure.
		boolean parsed = true;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");

			String host = null;
			String shost = null;
			int eventType = parser.getEventType();
			int count = 0;	
			PreferenceManager.getDefaultSharedPreferences(FoneApplication.GetGlobalContext()).edit();
			NetStoreBean fbean = NetStoreBean.class.newInstance();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					String docName = parser.getName();
					L.e(TAG, "----------------------------------------------------------------------------");
					L.i(TAG, "parseStream()...startDoc="+docName);
					break;
				case XmlPullParser.END_DOCUMENT:
					String fname = parser.getName();
					L.e(TAG, "parseStream()...endDoc="+fname+"---"+"beans.size="+beans.size());
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();//key
					if(name.contains("error")){
						if("errorcode".equals(name)){
							String code = parser.nextText();
							L.i(TAG, "parseStream()...startTag=errorcode--nextText()="+code);
							errorTmp[0] = code;
						}else if("errormsg".equals(name)){
							String msg = parser.nextText();
							L.i(TAG, "parseStream()...startTag=errormsg--nextText()="+msg);
							parsed = false;
							errorTmp[1] = msg;
						}
					}else{
						// Tags with attributes are handled only when named cnt (each one becomes a
						// bean) or rp (its p, m and nurl attributes overwrite errorTmp, which then
						// reaches onHttpResponse on success).
						int attributeCount = parser.getAttributeCount();
						L.i(TAG, "parseStream()...startTag="+name+"--attributeCount="+attributeCount);
						if(attributeCount > 0){
							if("cnt".equals(name)){
								addNetStoreBean(beans, parser, fbean, attributeCount, host,shost);
							}else if("rp".equals(name)){
								for(int i =0; i < attributeCount ; i++) {
									String attributeName = parser.getAttributeName(i);
									String attributeValue = parser.getAttributeValue(i);
									L.i(TAG, "parseStream()...rp_NODE-->NAME="+attributeName+"--VALUE="+attributeValue);
									if("p".equals(attributeName)){
										errorTmp[0] = attributeValue;
									}else if("m".equals(attributeName)){
										errorTmp[1] = attributeValue;
									}else if("nurl".equals(attributeName)){
										errorTmp[2] = attributeValue.replaceAll("\\[host\\]", host);
									}
								}
							}
						}else{
							// A text-only tag is read by stepping one event ahead and taking that
							// text; the loop's own next() then moves past it. For <host>a.b</host>
							// the parser goes from START_TAG to TEXT "a.b" here, then to END_TAG.
							// Empty text is ignored.
							if(name != null){
								eventType = parser.next();
								String value = parser.getText();
								if(!TextUtils.isEmpty(value)){
									value = value.trim();
									if("host".equals(name)){
										host = value;
									}else if("shost".equals(name)){
										shost = value;
									}else if(name.contains("total")){
										// count rises once per total tag, so the first total lands
										// in index 0 and the second in index 1.
										totals[count++] = value;
										L.e(TAG, "startTag="+name+"--value="+value);
									}
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					L.i(TAG, "parseStream()...endTag="+endTag);
					L.e(TAG, "---------------------------------------------------------------------");
					break;
				default:
					break;
				}
				eventType = parser.next();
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
		}catch(Exception e){
			parsed = false;
			e.printStackTrace();
		}finally{
			// The stream is closed here even on failure, so the caller must not read it again.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		L.e(TAG,"parseStream()...beans.size=" + beans.size());
		return parsed;
	}

	/**
	 * Maps each attribute of a cnt tag onto the public field of the same name by reflection, after
	 * renaming "from" to "from_site". A name with no matching field throws NoSuchFieldException
	 * and aborts the whole parse, and static fields are skipped.
	 */
	private static void addNetStoreBean(ArrayList<NetStoreBean> beans,XmlPullParser parser,NetStoreBean fbean,int attributeCount,String host,String shost) throws Exception{
		L.i(TAG, "addNetStoreBean()...host=" + host + "--shost=" + shost);
		NetStoreBean bean = new NetStoreBean(func);
		for(int i =0;i<attributeCount;i++){
			String attributeName = parser.getAttributeName(i);
			String attributeValue = parser.getAttributeValue(i);
			if(attributeName.equals("from")){
				attributeName = "from_site";
			}
			Field field = bean.getClass().getField(attributeName);
			if(Modifier.isStatic(field.getModifiers())){
				continue;
			}
			// URL attributes get [host] replaced and pic gets [shost] replaced. The field is set
			// again by the branch below with the same replaced value.
			if(attributeName.contains("url")){
				L.i(TAG, "attributeName=" + attributeName + "-->" + attributeValue.replaceAll("\\[host\\]",host));
				attributeValue = attributeValue.replaceAll("\\[host\\]",host);
				field.set(bean, attributeValue);
			}
			else if("pic".equals(attributeName)){
				attributeValue = attributeValue.replaceAll("\\[shost\\]",shost);
				field.set(bean, attributeValue);
			}
			// vip and hd are stored as ints, so hd="1" becomes 1 and a non-numeric value throws.
			if(attributeName.equals("vip")||attributeName.equals("hd")){
				field.set(bean, Integer.parseInt(attributeValue));
			}else{
				L.i(TAG, "field=" + field.getName() + "--value=" + attributeValue);
				field.set(bean, attributeValue);
			}
				
		}
		beans.add(bean);
	}

	/**
	 * For page 2 and func 1 the URL ends with "&page=2&fmt=xml&tv=1&func=1". CR and LF characters
	 * are stripped from the whole URL, including any inside cipher or nt.
	 */
	public static String initRequestUrl(String cipher ,String nt,int page,int func){
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://v.videoservice.example//venus-interface/player/collectionls?");
		urlBuffer.append("cipher=" + cipher);
		urlBuffer.append("&nt=" + nt);
		urlBuffer.append("&page=" + page + "&fmt=xml&tv=1");
		urlBuffer.append("&func=" + func);
		return urlBuffer.toString().replaceAll("\n", "").replaceAll("\r", "");
	}

	/**
	 * Records func before building the URL, so beans parsed from this response are created with
	 * it.
	 */
	public static String getNetStoreData(int page, int func){
		GetUserCollectPlayRecord.func = func;
		return initRequestUrl(FoneUtility.getCipher(),FoneUtility.getNetworkType(),page,GetUserCollectPlayRecord.func);
	}
}
