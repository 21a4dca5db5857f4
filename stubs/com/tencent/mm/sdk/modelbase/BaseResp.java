// Stand-in for the WeChat SDK (com.tencent.mm.sdk): an answer of the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String openId;
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
