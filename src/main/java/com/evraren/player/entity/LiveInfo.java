/*
 * Plain holder of public string fields, an int type code and an exts configuration object, with no
 * methods or behaviour of its own.
 */
package com.evraren.player.entity;

import com.evraren.player.client.SpecllistRst;

public class LiveInfo {
	
	public String dfnt;
    public String hd;
    public String url;
    public String name;
    public String btnply;// 播放按钮
    public String pic1;
    public String pic2;
    public String ourl;
    public String vgurl;
    public String weibourl;
    public String xyzplayurl;// xyz平台播放地址
    
    public int utp;// 解析类型
    
    /**
     * 播放源使用的解析库等参数配置
     */
    public SpecllistRst.Exts exts;

}
