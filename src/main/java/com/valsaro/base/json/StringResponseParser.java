package com.valsaro.base.json;

/**
 * Keeps the response body as it is.
 */
public class StringResponseParser implements JsonParser<String> {

    @Override
    public String parse(String json) {
        return json;
    }
}
