package com.evraren.player.http;

/**
 * Passed to HttpRequestThreadPool.submit with a requestKey. The key parameter lets one listener
 * tell request kinds apart.
 */
public interface IHttpResponseListener {
    /**
     * On http response.
     *
     * @param requestKey the request key
     * @param obj the obj
     */
    public void onHttpResponse(Integer requestKey, Object... obj);
    
    /**
     * On http response error.
     *
     * @param requestKey the request key
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    public void onHttpResponseError(Integer requestKey, String errorCode, String errorMessage);
    
}
