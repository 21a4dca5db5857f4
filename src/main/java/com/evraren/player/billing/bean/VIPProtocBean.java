/*
 * Extracts a VIP billing policy's request URL and type from a raw response string by substring
 * search, not by an XML parser. parseXml always returns null, so getVipPro is the working entry
 * point.
 */
package com.evraren.player.billing.bean;

import android.text.TextUtils;

import com.evraren.player.util.L;

import java.io.InputStream;

/**
 * vip 计费策略
 *
 */
public class VIPProtocBean extends PYBaseBean {

	private String rqUrl;
	private String type;


	public String getRqUrl() {
		return rqUrl;
	}

	public void setRqUrl(String rqUrl) {
		this.rqUrl = rqUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Object parseXml(InputStream is) {
		return null;
	}

	/**
	 * Returns null for empty input or for text containing "error". Otherwise each value is the
	 * text after the last '>' before its closing tag. For example,
	 * "<rst><rqurl>U</rqurl><type>2</type></rst>" gives rqUrl "U" and type "2"; a missing type tag
	 * leaves "".
	 */
	public VIPProtocBean getVipPro(String vipProto) {
		VIPProtocBean vipProtoBean = null;
		if (!TextUtils.isEmpty(vipProto)) {
			String rqUrl = "";
			String type = "";
			vipProtoBean = new VIPProtocBean();
			if (vipProto.contains("error")) {
				L.i("获取登录用户的计费策略失败", vipProto + "");
				vipProtoBean = null;
			} else {
				if (vipProto.contains("rqurl")) {//得到URL
					rqUrl = vipProto.substring(0, vipProto.indexOf("</rqurl>"));
					rqUrl = rqUrl.substring(rqUrl.lastIndexOf(">")+1,rqUrl.length());
					L.i("获取登录用户的计费策略:", rqUrl + "");
				}
				if (vipProto.contains("</type>")) {//得到类型
					type = vipProto.substring(0, vipProto.indexOf("</type>"));
					type = type.substring(type.lastIndexOf(">")+1,type.length());
					L.i("获取登录用户的计费策略类型:", type + "");
				}
			}

			if(vipProtoBean != null){
				vipProtoBean.setRqUrl(rqUrl);
				vipProtoBean.setType(type);
			}
		}
		return vipProtoBean;
	}
}
