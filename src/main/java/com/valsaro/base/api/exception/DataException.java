package com.valsaro.base.api.exception;

/**
 * The server answered with no usable data.
 */
public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
