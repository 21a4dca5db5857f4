/*
 * Fetches one page of friend logo addresses over HTTP GET and reports the outcome through an
 * IHttpResponseListener. getFriendLogos builds the query and, on status 200, passes the body to
 * parseStream. parseStream walks the XML events, collects cnt addresses into a list and fills a
 * String array with code, message and next-URL values. The listener then receives either that list
 * and array or an error code and message. parseStream closes the body stream, and the connection
 * is disconnected in a finally block.
 */
package com.evraren.player.http;

import android.util.Xml;

import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 好友logo解析类
 */
public class FriendLogoUtil {

	
	private static final String TAG = "FriendLogoUtil";
	
	/**
	 * <p>Title: getFriendLogos</p>
	 * @param listener
	 * @param page
	 * @throws Exception
	 */
	public static void getFriendLogos (IHttpResponseListener listener,int page, Integer requestKey) throws Exception{
		try{
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://v.media-portal.example/vi/player/friendlogo?");
			urlBuffer.append("cipher=" + FoneUtility.getCipher());
			urlBuffer.append("&nt=" + FoneUtility.getNetworkType());
			urlBuffer.append("&page=" + page);
			urlBuffer.append("&ifp=59&t=2&ut=2&tv=1");
			urlBuffer.append("&tseqid=" + FoneUtility.getTseqid());
			
			// Line breaks are removed from the whole URL, so a newline or carriage return inside
			// an appended value such as the cipher cannot reach the request.
			String url = urlBuffer.toString().replaceAll("\n", "").replaceAll("\r", "");
			L.i(TAG, "url="+url);
			HttpURLConnection httpConnection = (HttpURLConnection) new URL(
					url).openConnection();
			try {
			httpConnection.setConnectTimeout(5000);
			httpConnection.setRequestMethod("GET");
			int httpStatusCode = httpConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				ArrayList<String> stream = new ArrayList<String>();
				// 获取相应的数据流
				InputStream inputStream = httpConnection.getInputStream();
				boolean parseOk = false;
				String [] rps = new String[4];
				// rps slots that no element sets stay null, so on failure the listener may receive
				// a null code or message.
				parseOk = parseStream(stream,rps,inputStream);
				if(parseOk){
					//如果成功
					listener.onHttpResponse(requestKey,stream,rps);
				}else{
					//如果有错误
					listener.onHttpResponseError(requestKey, rps[0],rps[1]);
				}
			} else {
				// 请求失败
				InputStream errorStream = httpConnection.getErrorStream();
				// Only what available() reports at this moment is read, in one read call, so the
				// message may be shorter than the error body; with no error stream an empty string
				// is sent.
				byte [] buffer = errorStream == null ? new byte [0] : new byte [errorStream.available()];
				if (errorStream != null) {
					errorStream.read(buffer);
				}
				listener.onHttpResponseError(requestKey,String.valueOf(httpStatusCode),new String(buffer));
			}
			} finally {
				httpConnection.disconnect();
			}
		} catch (IOException e) {
			// Only IOException is caught, which covers a bad URL and a connect timeout; these are
			// reported with the fixed code "555", while other exceptions reach the caller.
			listener.onHttpResponseError(requestKey,"555", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>Title: parseStream</p>
	 * <p>Description: 解析返回的数据</p>
	 * @param urls 地址集合
	 * @param rps 标识
	 * @param inputStream 数据流
	 * @return 是否成功	
	 */
	private static boolean parseStream(ArrayList<String> urls,String [] rps,InputStream inputStream) {
		// 是否成功变量
		boolean isSuccess = true;
		// isSuccess turns false only on an errormsg lacking the success word or on an exception,
		// so a body with no errormsg element counts as success.
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inputStream, "utf-8");
			// 获取事件类型 
			int evtType = xmlParser.getEventType();
			String shost = null;			
			// 解析文件 
			while(evtType != XmlPullParser.END_DOCUMENT){  
					switch(evtType){
					   case XmlPullParser.END_DOCUMENT:
						 String name = xmlParser.getName();
						 break;
						case XmlPullParser.START_TAG:
							//返回当前标记的名称
							String tag = xmlParser.getName();
							// Any tag whose name contains error enters here, but only errorcode
							// and errormsg are read; nextText leaves the parser on the end tag, so
							// the next() at the loop's end moves past the element.
							if(tag.contains("error")){
								if("errorcode".equals(tag)){
									//得到错误码
									String errorCode = xmlParser.nextText();
									if(!errorCode.equals("000000")){
										//如果错误码不是000000
										rps[0] = errorCode;
									}
								} else if("errormsg".equals(tag)){
									//得到错误信息
									String errormsg = xmlParser.nextText();
									 
									//判断错误信息是否包含成功字样
									if(errormsg.contains("成功")){
										//成功
										isSuccess = true;
									}else{
										isSuccess = false;
									}
									rps[1] = errormsg;
								}
							}else {
								// The first attribute of cnt is used whatever its name, with the
								// literal [shost] replaced by the shost text; shost is only known
								// once its tag has been passed, so a cnt element must come after
								// it.
								if("cnt".equals(tag)){
									//如果是cnt节点,key前面加上shost地址
									String src = xmlParser.getAttributeValue(0);
									src = src.replaceAll("\\["+"shost"+"\\]", shost);
									urls.add(src);
								}else if("rp".equals(tag)){
									// p fills slot 0, m slot 1 and nurl slot 2; errorcode and
									// errormsg write the same slots, so whichever element comes
									// later wins.
									int count = xmlParser.getAttributeCount();
									for(int i = 0;i < count;i++){
										//取出属性的名称
										String attrName = xmlParser.getAttributeName(i);
										String value = xmlParser.getAttributeValue(i);
										//判断属性名称
										if("nurl".equals(attrName)) {
											rps[2] = value;
										}else if("m".equals(attrName)) {
											rps[1] = value;
										}else if("p".equals(attrName)) {
											rps[0] = value;
										}
									}
								}else if("shost".equals(tag)){
									//得到shost的值
									xmlParser.next();
									shost = xmlParser.getText();
								}else if("host".equals(tag)){
									
								}
							}
							break; 
						case XmlPullParser.END_TAG:
							break; 
					}
					evtType = xmlParser.next(); 
				} 
		} catch(XmlPullParserException e){
			isSuccess = false;
			e.printStackTrace();
		} catch(IOException e){
			isSuccess = false;
			e.printStackTrace();
		} catch(Exception e){
			isSuccess = false;
			e.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

}
