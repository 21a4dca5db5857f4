package com.evraren.player.billing.bean;

import com.evraren.player.client.Rst;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 收银台支付请求返回bean
 */
@Root(strict = false)
public class EbpByv extends Rst {
	//请求URL
	@Element(required = false)
	public String rqurl;
	//类型
	@Element(required = false)
	public int type;

}
