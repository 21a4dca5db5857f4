package com.valsaro.base.api;

public enum HttpMethod {
    GET, POST
}
