/*
 * Holds the fields of an MM payment request response, bound from XML by Simple XML. Every element
 * is optional and unknown elements are ignored. state starts at 1, and that value stays when the
 * response has no state element.
 */
package com.evraren.player.billing.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
/**
 * MM支付请求返回结果
 */
public class MmParasBean {
	//错误码
	@Element(required = false)
	public int ft;
	//id
	@Element(required = false)
	public String sid;
	//请求支付的URL
	@Element(required = false)
	public String rurl;
	@Element(required = false)
	public int tof;
	//返回状态
	@Element(required = false)
	public int state = 1;
	//MM应用ID
	@Element(required = false)
	public String apid;
	//MM应用KEY
	@Element(required = false)
	public String apkey;
	//支付编码
	@Element(required = false)
	public String pyc;
	//支付编号
	@Element(required = false)
	public int pyn;
	//应用名称
	@Element(required = false)
	public String appName;

	/**
	 * Renders every bound field on one line, apkey included.
	 */
	@Override
	public String toString() {
		return "MmParasBean [ft=" + ft + ", sid=" + sid + ", rurl=" + rurl
				+ ", tof=" + tof + ", state=" + state + ", apid=" + apid
				+ ", apkey=" + apkey + ", pyc=" + pyc + ", pyn=" + pyn
				+ ", appName=" + appName + "]";
	}
	
	
}
