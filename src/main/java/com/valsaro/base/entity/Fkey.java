package com.valsaro.base.entity;

/**
 * The answer of the permission check for a paid video.
 */
public class Fkey {

    private String state;
    private String antileechkey;

    public String getState() {
        return state;
    }

    public String getAntileechkey() {
        return antileechkey;
    }
}
