package com.valsaro.base.api;

import com.valsaro.base.image.CacheManager;
import com.valsaro.base.log.LogManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs API requests with the Apache http client; GET parameters go into the query.
 */
public class DefaultHttpExecutor implements HttpExecutor {

    private final ClientSetup setup;
    private final String version;
    private final DefaultHttpClient client;

    public DefaultHttpExecutor(ClientSetup setup, String version) {
        this.setup = setup;
        this.version = version;
        this.client = createClient();
    }

    private DefaultHttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, setup.connectTimeout);
        HttpConnectionParams.setSoTimeout(params, setup.readTimeout);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    @Override
    public HttpRequestBase createRequest(String url, ApiRequest<?> request) {
        HttpRequestBase http;
        if (request != null && request.method == HttpMethod.POST) {
            HttpPost post = new HttpPost(url);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            try {
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
            http = post;
        } else {
            StringBuilder sb = new StringBuilder(url);
            if (request != null) {
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, String> e : request.params.entrySet()) {
                    try {
                        sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException ignored) {
                    }
                    sep = '&';
                }
            }
            http = new HttpGet(sb.toString());
        }
        http.setHeader("User-Agent", setup.userAgent + "/" + version);
        return http;
    }

    @Override
    public HttpResponse execute(HttpRequestBase request) throws IOException {
        return client.execute(request);
    }

    @Override
    public <T> T send(String url, ApiRequest<T> request) {
        HttpRequestBase http = createRequest(url, request);
        try {
            HttpResponse response = execute(http);
            int code = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (code != 200) {
                LogManager.w("HttpExecutor", "http " + code + " " + http.getURI());
                return null;
            }
            T result = request.parser.parse(body);
            if (result != null && request.cache) {
                CacheManager.getInstance().put(http.getURI().toString(),
                        request.converter != null ? request.converter.toJson(result) : body);
            }
            return result;
        } catch (Exception e) {
            LogManager.w("HttpExecutor", e + " " + http.getURI());
            return null;
        }
    }
}
