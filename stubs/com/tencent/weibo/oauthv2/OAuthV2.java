// Stand-in for the Tencent Weibo SDK's OAuth 2 credentials (com.tencent.weibo.oauthv2.OAuthV2).
package com.tencent.weibo.oauthv2;

public class OAuthV2 {
    private String accessToken;
    private String expiresIn;
    private String clientId;
    private String clientSecret;
    private String openid;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getExpiresIn() { return expiresIn; }
    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
}
