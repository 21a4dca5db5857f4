package com.evraren.player.sns;

public interface ISNSLoginManager {

    /**
     * authrizeAction receives 1 authorizing, 2 authorized, 3 cancelled, 4 failed (info says why).
     */
    public interface AuthorizingStateListener {

        public void authrizeAction(int action, String info);

        public void onUserInfoComplete(com.evraren.player.sns.bean.SNSUserInfo userInfo);
    }
}
