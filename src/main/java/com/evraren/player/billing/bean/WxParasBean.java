/*
 * Parses a WeChat Pay parameter response into a WxParasBean whose fields map one-to-one onto the
 * children of rst. parseXml pull-parses the stream, creates the result on the rst start tag, and
 * then copies the text of each recognised child through its setter. The accessors only hold those
 * values for later callers. Except for null input, the stream is closed before returning.
 */
package com.evraren.player.billing.bean;

import android.util.Xml;

import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/***
 * 微信支付Bean信息实体类
 */
public class WxParasBean extends PYBaseBean {
	private static String TAG = "WxParasBean";
	
	private String state;
	private String ft;
	//应用ID
	private String appId;
	//商户号
	private String partnerId;
	//预支付交易会话ID
	private String prepayId;
	//随机字符串
	private String nonceStr;
	//时间戳
	private String timeStamp;
	private String packageValue;
	//签名
	private String sign;
	private String rurl;
	private String tof;
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getPrepayId() {
		return prepayId;
	}
	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
	public String getNonceStr() {
		return nonceStr;
	}
	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getPackageValue() {
		return packageValue;
	}
	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getTof() {
		return tof;
	}
	public void setTof(String tof) {
		this.tof = tof;
	}
	public String getRurl() {
		return rurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}
	
	public String getFt() {
		return ft;
	}
	public void setFt(String ft) {
		this.ft = ft;
	}
	
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	@Override
	public WxParasBean parseXml(InputStream is) {
		// Stays null until an rst start tag appears, so a document without one returns null; a
		// second rst would replace the first result.
		WxParasBean base = null;
		if (is == null)
			return null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int parseEvent = parser.getEventType();
			while (parseEvent != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				// Only start tags are handled, because values are taken with nextText, which also
				// moves past each element's end tag.
				switch (parseEvent) {
					case XmlPullParser.START_TAG:
						if ("rst".equalsIgnoreCase(name)) {// 根节点
							base = new WxParasBean();
						} else if (null != base) {
							// Names are matched case-insensitively, so tags such as appId or APPID
							// both fill appId.
							if ("state".equalsIgnoreCase(name)){
								base.setState(parser.nextText());
							}else if ("ft".equalsIgnoreCase(name)) {
								base.setFt(parser.nextText());
							} else if ("appid".equalsIgnoreCase(name)) {
								base.setAppId(parser.nextText());
							} else if ("partnerid"
									.equalsIgnoreCase(name)) {
								base.setPartnerId(parser.nextText());
							} else if ("prepayid"
									.equalsIgnoreCase(name)) {
								base.setPrepayId(parser.nextText());
							} else if ("noncestr"
									.equalsIgnoreCase(name)) {
								base.setNonceStr(parser.nextText());
							} else if ("timestamp"
									.equalsIgnoreCase(name)) {
								base.setTimeStamp(parser.nextText());
							} else if ("packagevalue"
									.equalsIgnoreCase(name)) {
								base.setPackageValue(parser.nextText());
							} else if ("sign"
									.equalsIgnoreCase(name)) {
								base.setSign(parser.nextText());
							} else if ("rurl"
									.equalsIgnoreCase(name)) {
								base.setRurl(parser.nextText());
							}else if ("tof"
									.equalsIgnoreCase(name)) {
								base.setTof(parser.nextText());
							}
							else {
								// Unrecognised children are consumed without storing their text.
								// One that contains child elements makes nextText throw, which
								// ends parsing with a null result.
								parser.nextText();
							}
						}
						break;
				}
				parseEvent = parser.next();
			}
		} catch (Exception e) {
			L.e("FP10", TAG, e.getMessage());
			// Any parse error logs, drops the partly filled result and returns null.
			base = null;
		} finally {
			// The stream is closed on success and failure alike; a close error is only logged and
			// does not change the returned value.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				L.e("FP10", TAG, e.getMessage());
			}
		}
		return base;
	}
}
