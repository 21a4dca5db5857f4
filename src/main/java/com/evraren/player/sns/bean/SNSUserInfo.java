package com.evraren.player.sns.bean;

import java.io.Serializable;

/**
 * An account of a sign-in platform (1 Sina Weibo, 3 QQ, 4 WeChat) as its sign-in returned it.
 */
public class SNSUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int snsType;

	public String nickName;

	public String headPic;

	public String thirdPlatformID;

	public String accessToken;

	public String expiresIn;

	public String expiresTime;

	public String unionid;

	@Override
	public String toString() {
		return "SNSUserInfo [snsType=" + snsType + ", nickName=" + nickName + ", thirdPlatformID="
				+ thirdPlatformID + ", expiresIn=" + expiresIn + ", expiresTime=" + expiresTime + "]";
	}
}
