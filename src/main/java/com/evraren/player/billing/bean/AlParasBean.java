/*
 * Holds the fields of an Alipay checkout request response, bound from XML by Simple XML. The class
 * is not strict and every element is optional, so unknown elements are ignored and absent ones
 * leave their field null.
 */
package com.evraren.player.billing.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 收银台支付宝请求返回bean
 */
@Root(strict = false)
public class AlParasBean {
    private static String TAG = "AlParasBean";
    //状态
    @Element(required = false)
    public String state;
    // 错误码
    @Element(required = false)
    public String ft;
    @Element(required = false)
    // 支付宝定单号
    public String sid;
    @Element(required = false)
    public String prik;
    // 支付宝公钥
    @Element(required = false)
    public String pubk;
    // 请求支付的URL
    @Element(required = false)
    public String rurl;
    @Element(required = false)
    public String sel;
    //合作者编号
    @Element(required = false)
    public String ptner;
    @Element(required = false)
    public String nurl;
    @Element(required = false)
    public String bd;
    @Element(required = false)
    public String sj;
    @Element(required = false)
    public String tof;
}
