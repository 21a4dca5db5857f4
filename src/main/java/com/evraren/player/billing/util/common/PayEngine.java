/*
 * Builds fee-server request URLs from the network type, user agent, fee cipher and an encoded
 * nickname, and fetches and parses payment responses for Alipay, WeChat, MM and UnionPay. Each
 * fetch goes through getInputStreamUrl, which picks GET or POST by flag, then
 * HttpUtil.parseInputStream and a 1024-byte buffered read. getPayInfo also runs decoding and
 * rejects bodies of 20 bytes or less, while getBasicInfo and getVIPPayProto keep the body
 * unchanged. The Alipay, WeChat and MM paths slice the rurl text out of the response and replace
 * it before XML parsing, then set it back on the result. getWxInfo and getMmInfo store that rurl
 * in the static mWxNotifyUrl, and getWxInfo also puts its tof value in mWxNotifyPr and default
 * SharedPreferences.
 */
package com.evraren.player.billing.util.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.ApplicationManage;
import com.evraren.player.billing.bean.AlParasBean;
import com.evraren.player.billing.bean.ChargeRecordListBean;
import com.evraren.player.billing.bean.MmParasBean;
import com.evraren.player.billing.bean.VIPProtocBean;
import com.evraren.player.billing.bean.WxParasBean;
import android.util.Base64;
import com.evraren.player.billing.util.HttpUtil;
import com.evraren.player.client.Configure;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PayEngine {
	private static final String TAG = "PayEngine";
	/**
	 * Values for the flag argument of getInputStreamUrl; any other flag sends a POST only when a
	 * non-empty parameter map is given.
	 */
	public static final int GET = 1;
	public static final int POST = 2;
	
	public int paytype = 0;
	
	/**
	 * Set to the rurl sliced out by getWxInfo or getMmInfo; stays empty until one of them parses a
	 * response containing </rurl>.
	 */
	public static String mWxNotifyUrl = "";
	/**
	 * Holds the tof value parsed by getWxInfo.
	 */
	public static String mWxNotifyPr = "";
	
	
	/**
	 * 格式化成中心服务器链接地址
	 * @param context
	 * @param comefrom
	 * @param host
	 * @param clid
	 * @return
	 */
	public static String formatFeeUrl(Context context, String comefrom, String host, String clid) {
		String result = "";
		// A null host or context yields an empty string, not null.
		if (host == null)
			return result;
		if (context == null)
			return result;
		StringBuffer urlBuffer = new StringBuffer(host);
		// Adds a separator only when host doesn't already end with one: "a?x=1" gets "&", "a" gets
		// "?", and "a?" is left alone.
		if (!(host.endsWith("&")|| host.endsWith("?"))) {
			if (host.contains("?"))
				urlBuffer.append("&");
			else
				urlBuffer.append("?");
		}
		
		// Trims the release string at its last dot when it is longer than three characters, e.g.
		// "4.4.2" becomes "4.4", while "4.4" stays as is.
		String  tmv = Build.VERSION.RELEASE;
		if (tmv.length() > 3) {
			tmv = Build.VERSION.RELEASE.substring(0, Build.VERSION.RELEASE.lastIndexOf("."));
		}
        // The version is appended only when the release string contains a dot, so a release such
        // as "10" adds nothing.
        if (Build.VERSION.RELEASE.lastIndexOf(".") != -1)
        	urlBuffer.append("" + tmv);
        urlBuffer.append("");
        urlBuffer.append("");
        urlBuffer.append("&rmid=");
        urlBuffer.append("&acid=");
		// clid and comefrom are appended without URL encoding, and a null value becomes the text
		// "null".
		urlBuffer.append("&clid="+clid);
		urlBuffer.append("&comefrom=" + comefrom);
		result = urlBuffer.toString();
		L.v("", "ConfigureFormatFeeURL:", result);
		return result;
	}
	
	/**
	 * 获取用户消费记录url
	 * @param context
	 * @return
	 */
	public static String getUserChargHistUrl(Context context) {
		String FEE_CHARGE_HIS = "";
		// nt is null when there is no network, and the concatenation below then writes "null" into
		// the URL.
		String nt =getNetType(context);
		String ua = Configure.getUa();
		String cipher = Request.getInstance().getFeeCipher();
		String result = FEE_CHARGE_HIS + ""+nt+"&cipher="+cipher+""+ ua;
		return result;
	}
	
	/**
	 * 获取用户VIP状态url
	 * @param context
	 * @return
	 */
	public static String getUserVipState(Context context) {
		String FEE_VIP_STATE = "";
		// Assembled the same way as getUserChargHistUrl: network type, fee cipher and user agent.
		String nt =getNetType(context);
		String ua = Configure.getUa();
		String cipher = Request.getInstance().getFeeCipher();
		String result = FEE_VIP_STATE + ""+nt+"&cipher="+cipher+""+ ua;
		return result;
	}
	
	
	/**
	 * 获取积分充值协议地址
	 * @param context
	 * @return
	 */
	public static String getChargeProUrl(Context context) {
		String FEE_CHARGE_PROTOCOL = "";
		String nt =getNetType(context);
		String uname = UserInfoManager.getUserNickName();
		String pid = "2";
		String nd =uname ;
		// The nickname goes through getEncodeInfo (Base64, then URL encoding) before it is placed
		// in the URL.
		nd =getEncodeInfo(uname);
		String cipher = Request.getInstance().getFeeCipher();
		String result = FEE_CHARGE_PROTOCOL + ""+nt+"&cipher="+cipher+""+nd+""+pid;
		return result;
	}
	
	/**
	 * 获取vip充值协议地址
	 * @param context
	 * @return
	 */
	public static String getVIPProUrl(Context context) {
		String FEE_VIP_PROTOCOL = "";
		String nt =getNetType(context);
		String pid = "1";
		String uname = UserInfoManager.getUserNickName();
		String nd = uname;
		nd =getEncodeInfo(uname);
		String cipher = Request.getInstance().getFeeCipher();
		// Same sequence as getChargeProUrl (network type, cipher, encoded nickname, pid), but with
		// pid "1", and the result is logged.
		StringBuffer urlBuffer = new StringBuffer(FEE_VIP_PROTOCOL);
		   urlBuffer.append("");
	       urlBuffer.append(nt).append("&cipher=");
	       urlBuffer.append(cipher);
	       urlBuffer.append("").append(nd);
	       urlBuffer.append("").append(pid);
		   String result = urlBuffer.toString();
		L.v("", "ConfigureFormatFeeURL:", result);
		return result;
	}
	
	/**
	 * 获取通知地址
	 * @param host
	 * @param ei
	 * @param ct
	 * @param pr
	 * @param sid
	 * @return
	 */
	public static String getNotifyUrl(String host, String ei, int ct,String pr,String sid) {
		// A null or empty host is only logged and returned unchanged.
		if(!TextUtils.isEmpty(host)){
			if(host.contains("")){
				 // Appends the fee cipher, ct as clientcheck, ei and pr; the other branch also
				 // appends sid.
				 host = host + "&cipher=" + Request.getInstance().getFeeCipher() + "&clientcheck=" + ct + "" + ei + ""+pr;
				}
			else{
				 host = host + "&cipher=" + Request.getInstance().getFeeCipher() + "&clientcheck=" + ct + "" + ei + ""+pr+""+sid;
				}
			L.i("", "host:"+host);
		}
		else{
			L.i("", "host:"+host);
		}
		return host;
	}
	
	/**
	 * 获取网络类型
	 * @param mContext
	 * @return
	 */
	private static String getNetType(Context mContext){
		String nt = null;
		// Maps FoneUtil's network code to a label: 1 gives "wifi", 2 and 3 give fixed strings, and
		// -1, 0 or any other code give null.
		int currentNetType = FoneUtil.getCurrentNetType(mContext);
		switch (currentNetType) {
		case -1:// 无网络
			break;
		case 1:// wifi
			nt = "wifi";
			break;
		case 2:
			nt = "";
			break;
		case 3:
			nt = "";
			break;
		case 0:// 无网络
			break;
		default:
			break;
		}
		return nt;
	}
	
	/**
	 * 获取VIP支付协议信息
	 * @param url
	 * @param paraMap
	 * @param flag
	 * @return
	 */
	public static VIPProtocBean getVIPPayProto(String url,  Map<String, Object> paraMap,int flag){
		// Reads the body without decoding, unlike getPayInfo; a body of 20 bytes or less leaves
		// the result null.
		VIPProtocBean 	resultBean = null;
		InputStream inputStream = null;
		inputStream =  getInputStreamUrl(url,paraMap,flag);
		try {
			inputStream = HttpUtil.parseInputStream(inputStream);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(data, 0, data.length)) != -1) {				
				outStream.write(data, 0, len);
			}
			inputStream.close();
			outStream.close();
			data = outStream.toByteArray(); 
			if((data!= null) && (data.length > 20)){
				String payProtocolInfo = new String(data);
				L.i("_by_Info", payProtocolInfo);
				VIPProtocBean bean = new VIPProtocBean();
				// VIPProtocBean.getVipPro parses the raw text into the returned bean.
				resultBean =  bean.getVipPro(payProtocolInfo);
			}
		} catch (IOException e) {
			e.printStackTrace();
			L.i("", "获取字符串出错"+ e.getMessage());
			resultBean = null;
		}
		
		return resultBean;
	}
	
	
	/**
	 * 向通知地址发送请求
	 * @param url
	 * @param paraMap
	 * @param flag
	 */
	public static void getNotifyInfo(final String url, final Map<String, Object> paraMap, final int flag){
		// Runs the request on a new thread so the caller isn't blocked; the reply is only logged,
		// so the caller gets neither a result nor an error.
		final Thread t1 = new Thread() {
			public void run() {			
				byte[] notifyInfo = getPayInfo(url, paraMap,flag);
				if(notifyInfo != null){
					String info = new String(notifyInfo); 
					L.i("通知上报返回报文", info);
				}
				else{
					L.i("通知上报错误", "");
				}
			}
		};
		t1.start();
	}
	
	
	/**
	 * 获取支付宝支付信息
	 * @param url
	 * @param paraMap
	 * @param flag
	 * @return
	 */
	public static AlParasBean getAliPayInfo(String url, Map<String, Object> paraMap,int flag){
		AlParasBean info = null;
		String rurl = "";
		String nurl = "";
		AlParasBean alparas = null;
		// getPayInfo returns decoded bytes, or null for a failed or too-short response.
		byte[] payInfo = getPayInfo(url, paraMap,flag);
		String Info = null;
		
		if(payInfo != null){
			L.v("", new String(payInfo));			
			Info = new String(payInfo);
		}
		
		// A missing or empty response is only logged, and null is returned.
		if(TextUtils.isEmpty(Info))
			L.v("", "");
		
		else if(Info.contains("")){
			String serverInfo = Info.substring(0, Info.indexOf(""));
			serverInfo = serverInfo.substring(serverInfo.lastIndexOf(">")+1, serverInfo.length());
			L.v("", serverInfo);
			// Cuts everything before </state> and keeps the text after the last '>', which is the
			// element's content, e.g. "<state>3</state>" gives "3".
			String errCode  = Info.substring(0, Info.indexOf("</state>"));
			errCode = errCode.substring(errCode.lastIndexOf(">")+1, errCode.length());
			L.v("获取阿里失败state", errCode);
		}
		else{
			
			
			// The rurl and nurl texts are swapped for "aa" before RstSerializer parses the XML and
			// set back on the bean afterwards, e.g. "<rurl>abc</rurl>" gives rurl "abc".
			if(!TextUtils.isEmpty(Info)&& Info.contains("</rurl>")){
				
				rurl = Info.substring(0, Info.indexOf("</rurl>"));
				rurl = rurl.substring(rurl.lastIndexOf(">")+1, rurl.length());
				if(!TextUtils.isEmpty(rurl))
					Info = Info.replace(rurl, "aa");
			}
			if(!TextUtils.isEmpty(Info)&& Info.contains("</nurl>")){
				
				nurl = Info.substring(0, Info.indexOf("</nurl>"));
				nurl = nurl.substring(nurl.lastIndexOf(">")+1, nurl.length());
				if(!TextUtils.isEmpty(nurl))
					Info = Info.replace(nurl, "aa");
			}
			L.v("", Info);
			RstSerializer rst = new RstSerializer();
			AlParasBean res = null;
			// A parse failure is printed and swallowed, and the result stays null.
			try {
				res = rst.fromString(AlParasBean.class, Info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (res != null) {
				alparas =res;
			}
			if(alparas != null){
				alparas.nurl = nurl;
				alparas.rurl = rurl;
			}
			info = alparas;
		}
		
		return info;
	}
	
	/**
	 * 获取微信支付信息
	 * @param url
	 * @param paraMap
	 * @param flag
	 * @param ptype
	 * @return
	 */
	public static PayReq getWxInfo(String url, Map<String, Object> paraMap,int flag,int ptype){
		// When the response is empty, this PayReq is returned unfilled rather than null.
		PayReq req =new PayReq();
		try {
		
		String rurl = "";
		WxParasBean result = new WxParasBean();
		
		byte[] payInfo = getPayInfo(url, paraMap,flag);
		String Info = null;
		if(payInfo != null){
			L.v("", new String(payInfo));
			Info = new String(payInfo);
		}
		
		if(TextUtils.isEmpty(Info))
			L.v("", "解析前文本串为空");
		else if(Info.contains("error")){
			String serverInfo = Info.substring(0, Info.indexOf("</errormsg>"));
			serverInfo = serverInfo.substring(serverInfo.lastIndexOf(">")+1, serverInfo.length());
			L.v("", serverInfo);
			String errCode  = Info.substring(0, Info.indexOf("</errorcode>"));
			errCode = errCode.substring(errCode.lastIndexOf(">")+1, errCode.length());
			L.v("", errCode);
			req=null;
		}
		else{
			
			if(!TextUtils.isEmpty(Info)&&Info.contains("</rurl>")){
				
				rurl = Info.substring(0, Info.indexOf("</rurl>"));
				rurl = rurl.substring(rurl.lastIndexOf(">")+1,rurl.length());
				// rurl is kept in the static mWxNotifyUrl and in preferences below.
				mWxNotifyUrl = rurl;
				Info =Info.replace(rurl, "aa");
			}
			
			InputStream is = new ByteArrayInputStream(Info.getBytes());
			result= result.parseXml(is);	
			
			// Stores rurl, tof and the payment type ptype in default SharedPreferences; commit
			// writes them synchronously.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationManage.getGlobalContext());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("", rurl);
			editor.putString("wxtof", result.getTof());
			editor.putInt("wxtype", ptype);
			editor.commit();//提交修改
			
			if(result != null){
                result.setRurl(rurl);
                mWxNotifyPr = result.getTof();
                
                // Copies the parsed prepay fields into the WeChat SDK request.
                req.appId = result.getAppId();
                req.partnerId = result.getPartnerId();
                req.prepayId = result.getPrepayId();
                req.nonceStr = result.getNonceStr();
                req.timeStamp = result.getTimeStamp();
                req.packageValue = result.getPackageValue();
                req.sign = result.getSign();
			}
			else
				L.v("wx为null", "");
		}
		} catch (Exception e) {
			req=null;
		}
		return req;
	}
	
	/**
	 * 获取MM支付信息
	 * @param url
	 * @param paraMap
	 * @param flag
	 * @return
	 */
	public static MmParasBean getMmInfo(String url, Map<String, Object> paraMap,int flag){
		MmParasBean res = null;
		MmParasBean result = null;
		byte[] payInfo = null;
		try {
		String rurl = "";
		payInfo = getPayInfo(url, paraMap,flag);
		String Info = null;
		if(payInfo != null){
			L.v("", new String(payInfo));
			Info = new String(payInfo);
		}
		
		if(TextUtils.isEmpty(Info))
			L.v("", "解析前文本串为空");
		else{
			
			if(!TextUtils.isEmpty(Info)&&Info.contains("</rurl>")){
				
				rurl = Info.substring(0, Info.indexOf("</rurl>"));
				rurl = rurl.substring(rurl.lastIndexOf(">")+1,rurl.length());
				mWxNotifyUrl = rurl;
				Info =Info.replace(rurl, "aa");
			}
			
			RstSerializer rst = new RstSerializer();
			res = rst.fromString(MmParasBean.class, Info);
			if(res != null){
				// state 1 counts as failure: the raw text is logged and null returned. Any other
				// state returns the bean with the original rurl set.
				if (res.state==1) {
					L.v(TAG, ""+Info);
					result = null;
				} else {
					res.rurl = rurl;
					result = res;
				}
			}
		}
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	
	/**
	 * 获取支付信息
	 * @param url
	 * @param paraMap
	 * @param flag
	 * @return
	 */
	private static byte[] getPayInfo(String url, Map<String, Object> paraMap,int flag){
		L.v("", url);
		byte[] data = null;
		InputStream inputStream = null;
		inputStream =  getInputStreamUrl(url,paraMap,flag);
		try {
			inputStream = HttpUtil.parseInputStream(inputStream);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] data1 = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(data1, 0, data1.length)) != -1) {				
				outStream.write(data1, 0, len);
			}
			inputStream.close();
			outStream.close();
			data1 = outStream.toByteArray(); 

			// Decoded in place; a decoded body of 20 bytes or less counts as no data.
			data = decoding(data1);
			if((data!= null) && (data.length > 20)){
				return  data ;
			}else{
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			L.v("", "获取字符串出错"+ e.getMessage());
			return null;
		}		

	}
	
	/**
	 * Subtracts 0x70 plus the index modulo 16 from each byte, wrapping within the byte, so the
	 * offset cycles from 0x70 to 0x7F: index 0 subtracts 0x70 and index 17 subtracts 0x71. The
	 * input array itself is changed and returned.
	 */
	private static byte[] decoding(byte[] data) {
		int low_index = 0x70;
		int length = data.length;
		for (int i = 0; i < length; i++) {
			data[i] -= (i % 16 + low_index);
		} 
		return data;

	}
	
	/**
	 * 访问银联并获得交易流水号(tn)
	 */
	public static String getUPPayTN(String url){
		L.v(TAG, "getUPPayTN", "url : "+url);
		System.out.println("url : "+url);
		String rez = null;
		InputStream inputStream = null;
		// Always a GET with no parameters.
		inputStream =  getInputStreamUrl(url,null,GET);
 		
 		if (inputStream == null) {
 			return rez;
 		}
 		
 		// 解析返回报文	
 		inputStream = HttpUtil.parseInputStream(inputStream);
 		try {
 			XmlPullParser xmlParser = Xml.newPullParser();
 			xmlParser.setInput(inputStream, "UTF-8");
 			int evtType = xmlParser.getEventType();
 			// Walks the XML events: a respCode other than "00" returns null at once, even if rez
 			// was already read, and rez takes the text of the other matched start tag.
 			while (evtType != XmlPullParser.END_DOCUMENT) {
 				switch(evtType) {
 				case XmlPullParser.START_TAG:
 					if ("respCode".equals(xmlParser.getName())) {
 						String code = xmlParser.nextText();
 						if (!code.equals("00")) {
 							return null;
 						}
 					} else if ("".equals(xmlParser.getName())) {
 						rez = xmlParser.nextText();
 					}
 					break;
 				default:
 					break;
 				}
 				evtType = xmlParser.next();
 			}
 		} catch (Exception e) {
 			e.printStackTrace();

 		}

        return rez;
	}
	
	/**
	 * GET ignores paraMap and POST sends it. An unknown flag posts only when paraMap is non-empty;
	 * otherwise null is returned.
	 */
	private static InputStream getInputStreamUrl(String url, Map<String, Object> paraMap,int flag){
		InputStream inputStream = null;
		switch (flag) {
		case GET:			
			inputStream = ApiClient.http_get(url,null);
			break;
		case POST:
			inputStream = ApiClient.http_post(url,paraMap,null);
			break;
		default:
			if(paraMap!=null&&paraMap.size()>0)
				inputStream = ApiClient.http_post(url,paraMap,null);
		}
		return inputStream;
	}
	
	
	/**
	 * Flag 2 is Base64.NO_WRAP, so there are no line breaks; the result is then URL encoded, e.g.
	 * "ab" gives "YWI=" and then "YWI%3D". Null or blank input is replaced before encoding, so
	 * getBytes is never called on null.
	 */
	public static String getEncodeInfo(String pid) {
		String pids = null;
		if(pid == null || "".equals(pid.trim()))
		{
			pid = "";
			pids = new String(Base64.encode(pid.getBytes(), 2));
			pids= URLEncoder.encode(pids);
		}
		else{
			pids = new String(Base64.encode(pid.getBytes(), 2));
			pids= URLEncoder.encode(pids);
		}
		return pids;
	}
	
	public static String getUserFromFeeCenter(String url,Map<String, Object> paraMap,int flag){
		
		String result = null;
		// Returns getBasicInfo's raw body as text, or null.
		byte[] payInfo = getBasicInfo(url,paraMap,flag);
			
			if(payInfo != null){				
				L.v("getu？返回报文：", new String(payInfo));
				result = new String(payInfo);
			}
		
		return result;
	}
	
	/**
	 * 获取计费基础信息
	 * @param url
	 * @param paraMap
	 * @param flag
	 * @return
	 */
	private static byte[] getBasicInfo(String url, Map<String, Object> paraMap,int flag){
		// Unlike getPayInfo, there is no decoding and no length cutoff: bodies of 20 bytes or less
		// are still returned, just not logged.
		byte[] data = null;
		InputStream inputStream = null;
		inputStream =  getInputStreamUrl(url,paraMap,flag);
		if(inputStream == null){
			return data;
		}
		else{
			
		try {
			inputStream = HttpUtil.parseInputStream(inputStream);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] data1 = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(data1, 0, data1.length)) != -1) {				
				outStream.write(data1, 0, len);
			}
			inputStream.close();
			outStream.close();
			data = outStream.toByteArray(); 
			if((data!= null) && (data.length > 20)){
				String payProtocolInfo = new String(data);
				L.v("", payProtocolInfo);
			}
		} catch (IOException e) {
			e.printStackTrace();
			L.v("", "获取字符串出错"+ e.getMessage());
			data = null;
		}
		}		
		return data;
	}
	
	
	public static ChargeRecordListBean getUserChargeList(String url,Map<String, Object> paraMap,int flag){
		
		ChargeRecordListBean result = null;
		
		// A null body gives null; otherwise the raw bytes are parsed by
		// ChargeRecordListBean.parseXml.
		byte[] payInfo = getBasicInfo(url,paraMap,flag);
		if(payInfo == null){
			return result;
		}
		else{
			ChargeRecordListBean res = new ChargeRecordListBean();
			InputStream is = new ByteArrayInputStream(payInfo);
			result= res.parseXml(is);
			
			L.v("_record_info：", new String(payInfo));
			
			String Info = null;
			Info = new String(payInfo);
			L.v("", Info);
		}
		
		return result;
	}
}
