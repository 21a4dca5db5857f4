package com.valsaro.base.api.converter;

import com.google.gson.Gson;

/**
 * Writes a parsed answer back as JSON, the form the cache keeps.
 */
public class GsonConverter {

    public String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
