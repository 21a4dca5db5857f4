package com.valsaro.base.json;

/**
 * Turns a response body into its result type.
 */
public interface JsonParser<T> {
    T parse(String json);
}
