/*
 * Groups string constants for the billing server addresses and request paths, one for each payment
 * or query kind.
 */
package com.evraren.player.billing.util.common;

public interface UrlConstants {
	

		/**计费服务器地址*/
    	public final static String FONE_SERVER = "";
		/**查询短信支付code*/
	    public final static String FEE_SERVER = "";
		/**统一通知支付平台地址  返回支付结果状态*/
	    public final static String FEE_NOTIFY_SERVER = "";
		/**支付宝支付信息*/
	    public final static String ALI_PROTOCOL = "";
		/**获取微信支付地址*/
	    public final static String WX_PROTOCOL = "";
		/**获取aiyi支付地址*/
	    public final static String EB_PROTOCOL = "";
	   /**获取mm支付地址*/
	    public final static String SP_PROTOCOL = "preln?";
		 /**使用getu查询会员信息*/
	    public final static String FEE_VIP_VALIDATY = "";
		/**用户VIP状态  使用getu来查询会员信息**/
	    public final static String  FEE_VIP_STATE = "getu?";
		/**VIP 购买周期时间**/
	    public final static String FEE_VIP_PROTOCOL = "";
	
		/** 用户充值消费记录url查询 **/
	    public final static String FEE_CHARGE_HIS ="";
		
		/**积分充值协议地址**/
	   public final static String FEE_CHARGE_PROTOCOL ="";
	   
	   	/**银联--第三方SDK-网银、信用卡、借记卡**/
	   public final static String THIRD_VIP_PROTOCOL ="";

}
