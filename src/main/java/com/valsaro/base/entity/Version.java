package com.valsaro.base.entity;

/**
 * The newest version of the Sohu video app for this device.
 */
public class Version {

    private String updateurl;

    public String getUpdateurl() {
        return updateurl;
    }
}
