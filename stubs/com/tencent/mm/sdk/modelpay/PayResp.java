// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the answer to a WeChat Pay order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return PayReq.TYPE;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
