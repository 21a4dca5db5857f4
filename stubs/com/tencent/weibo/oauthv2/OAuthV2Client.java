// Stand-in for the Tencent Weibo SDK's sign-in: there is no Tencent Weibo account on this
// machine, so a sign-in fills in nothing and reports false.
package com.tencent.weibo.oauthv2;

import android.content.Context;

public class OAuthV2Client {
    /** Fills oAuth with the signed-in account's token; false when there is none. */
    public static boolean authorize(Context context, OAuthV2 oAuth) {
        return false;
    }
}
