package com.evraren.player.entity;

/**
 * Public-field holder. btnply "0" or "1" decides whether updatedetail or ftv/dfnt is shown.
 * quality is text such as "1星".
 */
public class HorizontalInfo {
    public String name;
    public String url;
    public String ourl;
    public String vgurl;
	public String pic1; // 竖图url(最大)
    public String pic2; // 横图url(缩略图)
    public String xyzplayurl;
    public String btnply;//0 图片  1文字
    public String ftv;//更新信息,btnply为1时显示
    public String updatedetail;//更新信息,btnply为0时显示,string数字，更新几集，更新头条用
    public String dfnt ;//btnply为1时显示
    /**
     * “1星”表示“限定一星”
     * “2星”表示“限定二星”
     * “3星”表示“限定三星”
     * “5星”表示“限定五星”
     */
    public String quality ;
    public String weibourl;
    public int utp;// 播放地址url类型 （0：直接播放已支持的协议）， （1：字母傻瓜）（2：通用地址）
}
