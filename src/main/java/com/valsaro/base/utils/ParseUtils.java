package com.valsaro.base.utils;

import com.valsaro.base.json.JsonParser;

public class ParseUtils {

    public static <T> T parse(JsonParser<T> parser, String data) {
        return parser == null || data == null ? null : parser.parse(data);
    }
}
