/*
 * Turns a JSON string into an instance of the class given at construction, using a new Gson per
 * call; null input or any parsing exception yields null rather than an error.
 */
package com.valsaro.base.json;

import com.google.gson.Gson;

/**
 * 用google的gson，进行json的解析
 * @param <T>
 */
public class GsonParser<T> implements JsonParser<T> {

    private Class type;

    /**
     * @param type 解析的结果类型
     */
    public GsonParser(Class type) {
        this.type = type;
    }

    @Override
    public T parse(String json) {
        T t = null;
        if (json != null) {
            try {
                Gson gson = new Gson();
                t = (T) gson.fromJson(json, type);
            } catch (Exception ignored) {
            }
        }
        return t;
    }

}
