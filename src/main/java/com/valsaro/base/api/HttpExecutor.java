package com.valsaro.base.api;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.IOException;

public interface HttpExecutor {

    /** The http request for url with the request's parameters (none when request is null). */
    HttpRequestBase createRequest(String url, ApiRequest<?> request);

    HttpResponse execute(HttpRequestBase request) throws IOException;

    /** Sends the request and reads its answer; null when it fails. */
    <T> T send(String url, ApiRequest<T> request);
}
