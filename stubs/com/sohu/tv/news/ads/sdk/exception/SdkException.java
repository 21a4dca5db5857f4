/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk.exception;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
