/*
 * Holds a remote user's nickname, icon link and sid, with no behavior.
 */
package com.evraren.player.bean;

public class RemoteUserInfo {
    public String mNickName;
    public String mIconUrl;
    public String mSid;

}
