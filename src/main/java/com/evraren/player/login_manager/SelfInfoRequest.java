/*
 * Builds a login request from the static fields of SnsSdkAccountInfo, sends it over HTTP and turns
 * the XML reply into a User. appadd maps the account type to a login type and saves that type. It
 * then fills a JSON user object with local credentials, third-party platform data, or a blank
 * record carrying only a seqid. The encrypted JSON goes into the query string, and the plain JSON
 * is written to the request body. The reply text goes through LoginParser, and the User is handed
 * to the listener or, with no listener, saved through FoneUtility.
 */
package com.evraren.player.login_manager;

import android.text.TextUtils;
import android.util.Base64;

import com.evraren.player.util.L;
import com.evraren.player.FoneApplication;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.util.FoneUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class SelfInfoRequest {
	private static final String TAG = "SelfInfoRequest";
	/**
	 * Ends in '?', so the query parameters appended in appadd start directly with "ua=".
	 */
	public static final String ADD_URL = "http://api.videoportal.example/vi/player/loginspace?";
	
	/**
	 * name, pwd and accountType are static, so every caller shares them and each appadd call
	 * overwrites them.
	 */
	private static String name;
	private static String pwd;
	private static int accountType;
	
	
	/**
	 * The declared exceptions never reach the caller, because catch (Exception) takes every
	 * checked and runtime exception and reports it to the listener instead.
	 */
	public static void appadd(IHttpResponseListener listener, int requestKey) throws IOException,XmlPullParserException
	{
		HttpURLConnection	conn		= null;
		try
		{
			// Both stay empty for an accountType the switch does not match, so no login type is
			// saved and the final else branch builds the seqid-only record.
			String	fp="";
			String	type="";
			accountType = SnsSdkAccountInfo.type;
			L.i(TAG, "SnsSdkAccountInfo.type = "+accountType+"getUserType = "+FoneUtility.getType());
			// account type -> login type sent to the server (and third-party platform name)
			switch (accountType) {
			case 1:
				type = "1";
			  break;
			case 2:
				fp = "sina";
				type = "0";
			  break;
			case 3:
				fp = "tencent";
				type = "0";
			break;
			case 4:
				fp = "qq";
				type = "0";
			break;
			// Types 5, 6 and 7 yield "4" or "3", which, like the default, fall into the seqid-only
			// branch, since only "1" and "0" get their own JSON layout.
			case 5:
				type = "4";
			break;
			case 6:
				type = "4";
			break;
			case 7:
				type = "3";
			break;
			default:
			break;
			}
			
			L.i(TAG, "type = "+ type);
			// Saving only a non-empty type leaves the previously saved login type in place for
			// unmatched account types.
			if(!TextUtils.isEmpty(type)){
				FoneUtility.saveLoginType(FoneApplication.GetGlobalContext(),type);
			}
			JSONObject user=new JSONObject();	
			if (type.equals("1")) {
				try {
					user.put("sid", "");
					user.put("fp", "");
					user.put("tx", "");
					user.put("nickname", "");
					// The name falls back to the stored user when actName is null or empty, but
					// the password falls back only when it is null, so an empty password is used
					// as given.
					if (TextUtils.isEmpty(SnsSdkAccountInfo.actName)) {
						name = FoneUtility.getUser();
					} else {
						name = SnsSdkAccountInfo.actName;
					}
					L.i(TAG, "Local Login name = "+name);
					user.put("userid", name);
					if (SnsSdkAccountInfo.password == null) {
						pwd  = FoneUtility.getPassWord();
					}else{
						pwd = SnsSdkAccountInfo.password;
					}
					L.i(TAG, "Local Login pwd = "+(TextUtils.isEmpty(pwd) ? "" : "******"));
					user.put("pwd", FoneUtility.getMD5Str(pwd));
					user.put("access_token", "");
					user.put("expiresin", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (type.equals("0")) {
				try {
					user.put("sid", SnsSdkAccountInfo.thirdPlatformID);
					user.put("fp", fp);
					user.put("tx", SnsSdkAccountInfo.avatar);
					L.i(TAG, "SnsSdkAccountInfo.nickName--> nomal = "+SnsSdkAccountInfo.nickname);
					// Flag 0 is Base64.DEFAULT, which wraps lines and ends the output with a
					// newline, and that newline is part of the nickname string sent. A null
					// nickname throws NullPointerException, which the JSONException catch misses,
					// so the outer catch reports it with a null code.
					byte[]encode = Base64.encode(SnsSdkAccountInfo.nickname.getBytes("utf-8"), 0);
					String nickName = new String(encode,"utf-8");
					L.i(TAG, "SnsSdkAccountInfo.nickName-->encode = "+nickName);
					user.put("nickname", nickName);
					user.put("userid", "");
					user.put("pwd", "");
					user.put("access_token", SnsSdkAccountInfo.access_token);
					user.put("expiresin", SnsSdkAccountInfo.expiresIn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					user.put("sid", "");
					user.put("fp", "");
					user.put("tx", "");
					user.put("nickname", "");
					user.put("userid", "");
					user.put("pwd", "");
					user.put("access_token", "");
					user.put("expiresin", "");
					user.put("seqid", FoneUtility.getSeqid());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String data =  new String();
			// The encrypted JSON is placed in the data query parameter, while the unencrypted
			// user.toString() is written as the body further down.
			data = FoneUtility.encrypt("YOUR_ENCRYPT_KEY", user.toString());
			L.i(TAG, "user.toString() = " + user.toString());
			JSONObject userdata = new JSONObject();
			L.i(TAG, "data = " + data);
			try {
				userdata.put("user", user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// type is read from FoneUtility.getLoginType() after the login type has been saved
			// above, and tv is fixed at 1.
			String targetUrlString= ADD_URL + "ua=" + JNIUtil.getModel() + "&type=" + FoneUtility.getLoginType() + "&nt=" + FoneUtility.getNetworkType() + "&tv=" + 1 + "&cipher="+ FoneUtility.getCipher() + "&data=" + data;
			URL targetUrl = new URL(targetUrlString);
			L.i(TAG, "URL="+targetUrl);
			conn = (HttpURLConnection)targetUrl.openConnection();

			// doOutput must be true, or the getOutputStream call below throws ProtocolException.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);  
			conn.setInstanceFollowRedirects(true);  
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");  
			// A connect or read taking over 5000 ms throws SocketTimeoutException, which the first
			// catch reports with code "555".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();

			OutputStream out = conn.getOutputStream();  
			out.write((user.toString()).getBytes());//将参数写出去
			out.flush();
			out.close();
			// The code is only logged, and an HTTP error status makes getInputStream throw
			// IOException, which lands in the generic catch with a null code.
			int code = conn.getResponseCode();
			L.i(TAG, "appadd()...CODE="+code );

			InputStream packet = conn.getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(packet,"UTF-8"));
			String line;
			StringBuffer packetsBuffer= new StringBuffer();
			while ((line = br.readLine()) != null) 
			{
				// Every line is rejoined with "\n", so the text passed to the parser always ends
				// in a newline.
				packetsBuffer.append(line).append("\n");
			}
			String xml = packetsBuffer.toString();
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			User u = LoginParser(is);
			// null means the XML could not be parsed. A server error reply still parses into a
			// User with errorCode set, so it reaches onHttpResponse as a normal result.
			if (u == null) {
				throw new IOException("Malformed login response");
			}
			if (listener != null) {
				listener.onHttpResponse(requestKey, u);
			}else{
				FoneUtility.saveUserInfo(u);
			}
			
			br.close();
			packet.close();
		}catch(SocketTimeoutException e) {
			if (listener != null) {
				listener.onHttpResponseError(requestKey, "555", null);
			}
			e.printStackTrace();
		}catch(ClientProtocolException e){
			if (listener != null) {
				listener.onHttpResponseError(requestKey, null, null);
			}
			e.printStackTrace();
		}catch (Exception e){
			if (listener != null) {
				listener.onHttpResponseError(requestKey, null, null);
			}
			e.printStackTrace();
		}finally{	
			// Runs on success and on every caught failure, so the connection is released in both
			// cases.
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		
	}
	
	/**
	 * Returns a User filled from the first match of each tag when the reply has no error element
	 * anywhere. Otherwise it returns a User holding only errorCode. It returns null on
	 * configuration, SAX or IO failure.
	 */
	public static User LoginParser(InputStream inputStream)
	{
		User user = new User();
		String shost = new String();
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// Entity references stay as reference nodes in the tree instead of being replaced by
			// their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document document=builder.parse(inputStream);
			Element rootelement=document.getDocumentElement();
			
			// getElementsByTagName searches all descendants, so an error element nested anywhere
			// selects the error branch, and item(0) is null only when none exists.
			NodeList errorlist = rootelement.getElementsByTagName("error");
			if (errorlist.item(0) == null) {
				NodeList bindslist = rootelement.getElementsByTagName("binds");
				if((bindslist != null) && (bindslist.getLength() > 0))
				{
					Node binds_node = bindslist.item(0);
					Element binds_element = (Element)binds_node;
					
					NodeList bindlist = binds_element.getElementsByTagName("bind");
					int len = bindlist.getLength(); 
					// Each bind overwrites the same three fields, so the last bind wins, and a
					// missing attribute gives "" because getAttribute returns an empty string.
					for (int i = 0; i < len; i++) {
						   Element node = (Element) bindlist.item(i);
						   if (node.getNodeType() == Node.ELEMENT_NODE) {
						      user.thirdPlatformID = node.getAttribute("sid");
							  L.v("thirdPlatformID:", user.thirdPlatformID);
						      user.access_token = node.getAttribute("access_token");
							  L.v("access_token:", TextUtils.isEmpty(user.access_token) ? "" : "******");
							  user.expires_in = node.getAttribute("expiresin");
							  L.v("expires_in:", user.expires_in);
						   }
					}
				}
				

				// For the tags below, an element with no child leaves its field unchanged (null on
				// a new User), except nickname, which falls back to SnsSdkAccountInfo.nickname.
				Node node = null;
				NodeList nodelist = null;
				
				// shost must be read before facepicurl, because it replaces the "[shost]" marker.
				// With shost "H", "[shost]/a.jpg" becomes "H/a.jpg", and without shost the marker
				// is replaced by "".
				nodelist = rootelement.getElementsByTagName("shost");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						shost = node.getFirstChild().getNodeValue();
						L.v("shost:", shost);
					}
				}
				nodelist = rootelement.getElementsByTagName("seqid");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						user.seqidNum = node.getFirstChild().getNodeValue();
						L.v("seqid:", user.seqidNum);
					}
				}
				nodelist = rootelement.getElementsByTagName("nickname");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						user.nickName = node.getFirstChild().getNodeValue();
						L.v("nickName:", user.nickName);
					}else{
						user.nickName = SnsSdkAccountInfo.nickname;
					}
					
				}
				// A top-level access_token or expiresin element overrides the value taken from the
				// bind attributes.
				nodelist = rootelement.getElementsByTagName("access_token");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						user.access_token = node.getFirstChild().getNodeValue();
						L.v("access_token:", TextUtils.isEmpty(user.access_token) ? "" : "******");
					}
				}
				nodelist = rootelement.getElementsByTagName("expiresin");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						user.expires_in = node.getFirstChild().getNodeValue();
						L.v("expires_in:", user.expires_in);
					}
				}
				nodelist = rootelement.getElementsByTagName("facepicurl");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						String facepicurl = node.getFirstChild().getNodeValue();
						L.v("facepicurl:", facepicurl);
						user.head_pic = facepicurl.replace("[shost]", shost);
						L.v("head_pic:", user.head_pic);
					}
				}
				nodelist = rootelement.getElementsByTagName("type");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						user.type = node.getFirstChild().getNodeValue();
						L.v("type:", user.type);
					}
				}
				nodelist = rootelement.getElementsByTagName("userid");
				if((nodelist != null) && (nodelist.getLength() > 0))
				{
					node = nodelist.item(0);
					if(node.getFirstChild()!=null){
						user.accountNum = node.getFirstChild().getNodeValue();
						L.v("accountNum:", user.accountNum);
					}
				}
			}else{
				if((errorlist != null) && (errorlist.getLength() > 0))
				{
					// Each error element overwrites errorCode, so the code from the last error
					// that has an errorcode child is kept.
					for (int errorIndex = 0; errorIndex < errorlist.getLength(); errorIndex++) {
						Element docEle =(Element) errorlist.item(errorIndex);
						
						Node node = null;
						NodeList errorcodelist = null;
						errorcodelist = docEle.getElementsByTagName("errorcode");
						if((errorcodelist != null) && (errorcodelist.getLength() > 0))
						{
							node = errorcodelist.item(0);
							if(node.getFirstChild()!=null){
								user.errorCode = node.getFirstChild().getNodeValue();
								L.v("errorcode:", user.errorCode);
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return user;
	}
	
}
