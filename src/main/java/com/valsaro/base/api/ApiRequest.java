package com.valsaro.base.api;

import com.valsaro.base.api.converter.GsonConverter;
import com.valsaro.base.json.JsonParser;

import java.util.LinkedHashMap;

/**
 * One request of the open API: url, parameters, method, and how its answer is read and cached.
 */
public class ApiRequest<T> {

    String url;
    final JsonParser<T> parser;
    final GsonConverter converter;
    final boolean cache;
    HttpMethod method = HttpMethod.GET;
    final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public ApiRequest(JsonParser<T> parser) {
        this(parser, null, false);
    }

    public ApiRequest(JsonParser<T> parser, GsonConverter converter, boolean cache) {
        this.parser = parser;
        this.converter = converter;
        this.cache = cache;
    }

    public ApiRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest<T> setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /** A key given again replaces the earlier value. */
    public ApiRequest<T> addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }
}
