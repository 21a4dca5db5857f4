package com.valsaro.base.api.exception;

/**
 * An answer could not be read.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
