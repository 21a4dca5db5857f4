// Stand-in for the QQ sign-in SDK: there is no QQ app or account on this machine, so a sign-in
// finds no account (and so nothing can be shared either).
package com.tencent.qq.sdk;

import android.content.Context;
import android.os.Bundle;

public class QQSdk {
    /** The signed-in account ("access_token", "expires_in", "openid"), or null when there is none. */
    public static Bundle authorize(Context context) {
        return null;
    }
}
