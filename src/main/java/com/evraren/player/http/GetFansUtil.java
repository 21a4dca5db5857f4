/*
 * Fetches one page of fan users over HTTP GET and reports the outcome through an
 * IHttpResponseListener. GetFansListurlParse builds the query and, on status 200, passes the body
 * to parseStream. parseStream walks the XML events, builds a UserBean per user element and fills a
 * String array with code, message and next-URL values. The listener gets either the user list and
 * that array or an error code and message, with "555" for I/O failures. parseStream closes the
 * body stream, and the connection is disconnected in a finally block.
 */
package com.evraren.player.http;

import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.bean.UserBean;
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
 * 粉丝列表解析类
 */
public class GetFansUtil {

	private static final String TAG = "GetFansUtil"; 
	
	/**
	 * <p>Title: GetFansListurlParse</p>
	 * <p>Description: 解析粉丝列表</p>
	 * @param listener
	 * @param page 页数
	 * @throws Exception 
	 */
	public static void GetFansListurlParse(IHttpResponseListener listener,int page, Integer requestKey) throws Exception{
		try{
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://v.media-portal.example/vi/player/getusers?");
			urlBuffer.append("cipher=" + FoneUtility.getCipher());
			urlBuffer.append("&nt=" + FoneUtility.getNetworkType());
			urlBuffer.append("&page=" + page);
			urlBuffer.append("&ifp=59&t=2&ut=2&tv=1");
			urlBuffer.append("&tseqid="+FoneUtility.getTseqid());
			// Removing line breaks keeps a newline inside an appended value, such as the cipher,
			// out of the request; page 2, for example, contributes "&page=2".
			String url = urlBuffer.toString().replaceAll("\n", "").replaceAll("\r", "");
			L.i(TAG, "url="+url);
			HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
			try {
			httpConnection.setConnectTimeout(5000);
			httpConnection.setRequestMethod("GET");
			int httpStatusCode = httpConnection.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				ArrayList<UserBean> stream = new ArrayList<UserBean>();
				// 获取相应的数据流
				InputStream inputStream = httpConnection.getInputStream();
				boolean parseOk = false;
				String [] rps = new String[4];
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
				// The error body is read with a single read sized by available() at this moment,
				// so it can be partial; without an error stream the message is empty.
				byte [] buffer = new byte [errorStream == null ? 0 : errorStream.available()];
				if (errorStream != null) errorStream.read(buffer);
				listener.onHttpResponseError(requestKey,String.valueOf(httpStatusCode),new String(buffer));
			}
			} finally {
				httpConnection.disconnect();
			}
		} catch (IOException e) {
			// Only IOException is caught here; other exceptions reach the caller through the
			// declared throws Exception.
			listener.onHttpResponseError(requestKey,"555", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>Title: parseStream</p>
	 * <p>Description: 解析返回的数据</p>
	 * @param users 用户集合
	 * @param rps 标识
	 * @param inputStream 数据流
	 * @return 是否成功	
	 */
	private static boolean parseStream(ArrayList<UserBean> users,String [] rps,InputStream inputStream) {
		// 是否成功变量
		boolean isSuccess = true;
		// isSuccess starts true and becomes false only on an errormsg without the success word or
		// on any exception, so a body lacking errormsg is a success.
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inputStream, "utf-8");
			// 获取事件类型 
			int evtType=xmlParser.getEventType();
			UserBean currentUser = null;
			String host = null;
			String shost = null;
			String NoName = "未命名";
			//解析文件
			while(evtType!=XmlPullParser.END_DOCUMENT){  
				switch(evtType){
					case XmlPullParser.END_DOCUMENT:
						String name = xmlParser.getName();
					    break;
					case XmlPullParser.START_TAG:
						//返回当前标记的名称
						String tag = xmlParser.getName();
						// Every tag whose name contains error comes here; nextText leaves the
						// parser on the end tag, so the loop's next() steps past the element.
						if(tag.contains("error")){
							if("errorcode".equals(tag)){
								//得到错误码
								String errorCode = xmlParser.nextText();
								// A code equal to the literal leaves rps[0] unset, so it stays
								// null unless an rp p attribute fills it.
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
							// user starts a new UserBean that the following field tags fill, each
							// from the text event right after its start tag. A seqid, nickname or
							// relship tag met before any user tag dereferences null, and the
							// exception is caught below, so the whole parse fails.
							if("user".equals(tag)){
								currentUser = new UserBean();
							} 
							else if("seqid".equals(tag)) {
								xmlParser.next();
								String text = xmlParser.getText();
								currentUser.seqid = text;
							}
							else if(tag.equals("nickname")){
								xmlParser.next();
								String nickName = xmlParser.getText();
								// Empty or missing nickname text is replaced by NoName.
								if(TextUtils.isEmpty(nickName)) nickName = NoName;
								currentUser.nickname = nickName;
							}
							else if(tag.equals("relship")) {
								xmlParser.next();
								String relship = xmlParser.getText();
								currentUser.relship = relship;
							} 
							else if(tag.equals("upic")) {
								xmlParser.next();
								String upic = xmlParser.getText();
								// An empty upic leaves the field unassigned; otherwise the literal
								// [shost] is replaced by the shost text. The same holds for
								// zoneUrl with [host], and both hosts are only known once their
								// tags are passed, so they must precede the users.
								if(!TextUtils.isEmpty(upic)){
									upic = upic.replaceAll("\\["+"shost"+"\\]", shost);
									currentUser.upic = upic;
								}
								
							}
							else if(tag.equals("zoneUrl")) {
								xmlParser.next();
								String zoneUrl = xmlParser.getText();
								if(!TextUtils.isEmpty(zoneUrl)){
									zoneUrl = zoneUrl.replaceAll("\\["+"host"+"\\]", host);
									currentUser.zoneUrl = zoneUrl;
								}
								// zoneUrl closes a user record: the bean is added here even when
								// zoneUrl is empty, so a user without zoneUrl is never added, and
								// a second zoneUrl in one user adds the same bean twice.
								users.add(currentUser);
							} 
							else if("rp".equals(tag)){
								// p fills slot 0, m slot 1 and nurl slot 2, sharing slots with
								// errorcode and errormsg, so the later element wins.
								int count = xmlParser.getAttributeCount();
								for(int i = 0; i < count; i++){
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
								//得到host的值
								xmlParser.next();
								host = xmlParser.getText();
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
