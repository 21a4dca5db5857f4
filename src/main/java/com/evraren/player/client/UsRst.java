/*
 * Holds an optional userid list alongside url, seqid and state values, all of them optional.
 */
package com.evraren.player.client;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

//获取用户信息接口序列化实体
@Root(strict=false)
public class UsRst extends Rst {
	@Element(required=false)
	public UserIDs users;
	@Element(required=false)
	public String url;
	@Element(required=false)
	public String seqid;
	@Element(required=false)
	public int state;

	@Root(strict=false)
	public static class UserIDs {
		/**
		 * Each inline userid element becomes one string, and when there are none the list stays
		 * null.
		 */
		@ElementList(entry="userid", inline=true, required=false)
		public ArrayList<String> useridList;
	}
}
