/*
 * Serializable user profile whose string fields start as "" and whose binds list starts as null.
 */
package com.evraren.player.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = -5257003333085857853L;
	public String seqid= "";    
	public String type= "" ;       
	public String isflag= "" ;     
	public String feeurl= "" ;  
	public String userid= "" ;    
	public String state= "" ;        
	public String viptype= "" ;
	public String vipexpirestime= "" ;
	public String tx= "" ;
	public String nickname= "" ;  
	public ArrayList<BindInfo> binds;
	
	/**
	 * An inner class that is not static, so each BindInfo holds a reference to its enclosing
	 * UserInfo, and serializing it also writes that UserInfo.
	 */
	public class BindInfo implements Serializable{

		private static final long serialVersionUID = -3497270140588909771L;
		public String sid= "" ;
		public String fp= "" ;
		public String access_token= "" ;
		public String expiresIn= "" ;
		public String expirestime= "" ;
	}
}
