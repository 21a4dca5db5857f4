package com.valsaro.base.api.exception;

/**
 * The API key is not valid.
 */
public class AppKeyException extends Exception {
    public AppKeyException(String message) {
        super(message);
    }
}
