/*
 * Declares a share manager that sends a ShareInfo from an Activity and reports progress through a
 * registered ShareStateListener, along with the network type codes and local file names that
 * implementations use.
 */
package com.evraren.player.sns;

import android.app.Activity;

import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;

public interface ISNSShareManager {

    public interface ShareStateListener {
        public static final int SHARING = 0x1;
        public static final int SHARE_SUCCESS = 0x2;
        public static final int SHARE_CANCEL = 0x3;
        public static final int SHARE_FAILED = 0x4;

        /**
         * The state passed in is one of the four codes above, from SHARING through SHARE_FAILED.
         */
        public void shareAction(int state, String text);

        public void onUserInfoComplete(SNSUserInfo userInfo);
    }

    /**
     * File names for locally kept account info of the two weibo networks.
     */
    public static final String SINA_WEIBO_LOCALSNSINFO = "sinalocal.txt";

    public static final String TENCENT_WEIBO_LOCALSNSINFO = "tencentlocal.txt";

    /**
     * Network type codes run from 0 for the default through 5, and each network has its own code.
     */
    public static final int DEFAULT_TYPE = 0;

    public static final int SINA_WEIBO_TYPE = 1;

    public static final int TENCENT_WEIBO_TYPE = 2;
    
    public static final int TENCENT_QQ_TYPE = 3;
    
    public static final int TENCENT_WEIXIN_TYPE = 4;
    
    public static final int TENCENT_WEIXIN_FRIEND_TYPE = 5;

    public void shareMessage(Activity activity, ShareInfo shareInfo);

    public void setShareStateListener(ShareStateListener stateListener);

    public ShareStateListener getShareStateListener();
}
