// Stand-in for the Sina Weibo SDK: there is no Sina Weibo app or account on this machine, so a
// sign-in finds no account (and so nothing can be posted either).
package com.sina.weibo.sdk;

import android.content.Context;
import android.os.Bundle;

public class SinaWeiboSdk {
    /** The signed-in account ("access_token", "expires_in", "uid"), or null when there is none. */
    public static Bundle authorize(Context context) {
        return null;
    }
}
