// Stand-in for the WeChat SDK (com.tencent.mm.sdk): there is no WeChat app here, so nothing is
// sent, no account is known and every payment ends unpaid (errCode -1).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {
        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        /** The screen WeChat would call back learns that the payment did not happen. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = -1;
            resp.errStr = "WeChat is not available";
            handler.onResp(resp);
            return true;
        }
    }
}
