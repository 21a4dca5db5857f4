/*
 * Maps a login response from XML into public fields through the Simple XML framework. The
 * framework fills the outer object and its nested Binds, Users, User and Bind records by
 * reflection. Every annotation uses required = false and every class uses strict = false, so
 * absent nodes leave fields null and unknown nodes are skipped. Callers must therefore null-check
 * each field and list. All scalar values stay as raw strings, and any conversion to numbers or
 * dates is left to the caller.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LoginspaceRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String seqid;

	@Element(required = false)
	public String type;

	@Element(required = false)
	public String isflag;

	@Element(required = false)
	public String feeurl;

	@Element(required = false)
	public String userid;

	@Element(required = false)
	public String displayid;

	@Element(required = false)
	public String unionid;

	@Element(required = false)
	public String state;

	@Element(required = false)
	public String viptype;

	// 到期时间
	@Element(required = false)
	public String expirestime;

	// vip到期时间
	@Element(required = false)
	public String vipexpirestime;

	// VB币数
	@Element(required = false)
	public String vb;

	// 头像
	@Element(required = false)
	public String facepicurl;

	// 昵称
	@Element(required = false)
	public String nickname;

	@Element(required = false)
	public String gender;

	@Element(required = false)
	public String pwd;

	// 第三方登录用
	@Element(required = false)
	public Binds binds;

	/**
	 * Users has the same shape: user entries sit directly under users. Each User takes its values
	 * only from XML attributes, not from child elements.
	 */
	@Element(required = false)
	public Users users;

	@Root(strict = false)
	public static class Binds {

		@ElementList(entry = "bind", inline = true, required = false)
		public List<Bind> bindList;

		@Override
		public String toString() {
			return "Binds [bindList=" + bindList + "]";
		}

	}

	@Root(strict = false)
	public static class Users {

		@ElementList(entry = "user", inline = true, required = false)
		public List<User> userList;

	}

	@Root(strict = false)
	public static class User {

		@Attribute(required = false)
		public String userid;

		@Attribute(required = false)
		public String pwd;

		@Override
		public String toString() {
			return "User [userid=" + userid + ", pwd=" + pwd + "]";
		}

	}

	@Root(strict = false)
	public static class Bind {

		/**
		 * All five Bind values come from attributes of a single bind element. expiresIn and
		 * expirestime are separate strings, and nothing here relates one to the other.
		 */
		@Attribute(required = false)
		public String sid;

		@Attribute(required = false)
		public String fp;

		@Attribute(required = false)
		public String access_token;

		@Attribute(required = false)
		public String expiresIn;

		@Attribute(required = false)
		public String expirestime;

		@Override
		public String toString() {
			return "Bind [sid=" + sid + ", fp=" + fp + ", access_token="
					+ access_token + ", expiresIn=" + expiresIn + ", expirestime="
					+ expirestime + "]";
		}
		
	}

	@Override
	public String toString() {
		return "LoginspaceRst [host=" + host + ", shost=" + shost + ", seqid="
				+ seqid + ", type=" + type + ", isflag=" + isflag + ", feeurl="
				+ feeurl + ", userid=" + userid + ", state=" + state
				+ ", viptype=" + viptype + ", expirestime=" + expirestime
				+ ", vipexpirestime=" + vipexpirestime + ", vb=" + vb
				+ ", facepicurl=" + facepicurl + ", nickname=" + nickname
				+ ", gender=" + gender + ", pwd=" + pwd + ", binds=" + binds
				+ ", users=" + users + "]";
	}
	
}
