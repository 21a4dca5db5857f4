/*
 * Runs HTTP GET requests over Android connectivity and returns the response body as bytes.
 * getHttpClient builds a fresh client per request, with 20-second timeouts and, on a mobile
 * network that has a default proxy, a proxy route taken from the preferred APN. doGet runs a
 * single request and classifies the outcome into an HttpFuture. sendHttpRequest layers retries on
 * top of doGet according to that classification. Bodies may be gzip-compressed, which
 * parseInputStream detects from the stream's first two bytes. Bodies from four URL paths also have
 * a per-byte offset removed.
 */
package com.evraren.player.billing.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.SystemClock;

import com.evraren.player.ApplicationManage;
import com.evraren.player.entity.HttpFuture;
import com.evraren.player.util.L;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fone http网络访问工具类(包括WIFI和wap方式)
 */
public class HttpUtil {
    public static final String TAG = "HttpUtil";
    /**
     * Result codes that doGet writes into HttpFuture.requestResult. For a status code that doGet
     * does not list, or for another kind of exception, requestResult keeps whatever value
     * HttpFuture starts with.
     */
    private static final int REQUEST_OK = 1;
    private static final int REQUEST_ERROR = -1;
    private static final int REQUEST_TIMEOUT = -2;
    /**
     * Both values are in milliseconds: 20 seconds to connect and 20 seconds of socket read
     * inactivity.
     */
    private static final int CONNECTION_TIMEOUT = 20*1000; /* 连接超时*/
    private static final int TIMEOUT = 20000;

    /**
     * 检查网络连接状态
     * 
     * @return true--已连接，false--无连接
     */
    public static boolean hasNetwork() {
        ConnectivityManager con = (ConnectivityManager)ApplicationManage.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network, so the method returns false instead
        // of throwing.
        return (workinfo != null && workinfo.isAvailable());
    }

    private static String getProxyInfo() {
        L.v("NetUtil","getProxyInfo", "begin");

        ConnectivityManager conMan = (ConnectivityManager)ApplicationManage.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        // A proxy is looked up only on a mobile connection. On Wi-Fi the method returns null, and
        // getHttpClient then sets no proxy.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String host = Proxy.getDefaultHost();

            if (host != null) {
                StringBuffer proxy = new StringBuffer(host);
                proxy.append(":").append(Proxy.getDefaultPort());

                L.v("NetUtil","getProxyInfo", proxy.toString());
                return proxy.toString();
            }
        }

        L.v("NetUtil","getProxyInfo", "null");
        return null;
    }

    public static HttpHost parseProxyHost(String params) {
        HttpHost httpHost = null;

        try {
            // Reads the preferred APN row from the telephony content provider. On devices where
            // this query fails, the catch block returns null.
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            Cursor mCursor = ApplicationManage.getGlobalContext().getContentResolver().query(uri, null, null, null, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                String proxyStr = mCursor.getString(mCursor
                        .getColumnIndex("proxy"));
                // The port always comes from the system default proxy, even when the host comes
                // from the APN row.
                int proPort = Proxy.getDefaultPort();

                if (proxyStr != null && proxyStr.trim().length() > 0) {
                    httpHost = new HttpHost(proxyStr, proPort);
                }
            }

            // If the APN has no usable proxy column, the system default proxy host is used as the
            // fallback.
            if (httpHost == null) {
                String proHost = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                httpHost = new HttpHost(proHost , port);
            }
                mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpHost;
    }
    
    /**
     * A new connection manager is created on every call, and callers must shut it down after each
     * request, as closeHttpConnection does. Only plain http on port 80 is registered as a scheme.
     */
    public static DefaultHttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();

        /* 设置连接超时和 Socket 超时 */
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        /* 创建并定义支持的模式 */
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        DefaultHttpClient client = new DefaultHttpClient(
                new ThreadSafeClientConnManager(params, registry), params);

        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler());

        // The proxy string serves only as a trigger for the route setup. The route itself is
        // rebuilt by parseProxyHost.
        String proxy = getProxyInfo();

        if (proxy != null && proxy.length() > 0) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    parseProxyHost(proxy));
        }

        return client;
    }

    /**
     * Escalates retries according to the first failure. For example, if every attempt times out,
     * the total is 1 doGet, 3 retries, 3 more retries, 1 probe of an outside site and 1 final
     * doGet, which makes 9 requests. A REQUEST_ERROR after the first retry batch adds just one
     * more doGet, for 5 requests in all. The method returns data from the last attempt, which may
     * be null.
     */
    public static byte[] sendHttpRequest(String url) {    
        HttpFuture httpFuture = doGet(url);
        if(httpFuture.requestResult != REQUEST_OK){
            String tempUrl = url;
            httpFuture = retryHttpRequest(tempUrl);
                // The branch is chosen by the result of the first retry batch, not by the result
                // of the initial request.
                switch(httpFuture.requestResult){
                    case REQUEST_ERROR:
                    	L.i(TAG, "REQUEST_ERROR", " changeHost  retry ");
                        httpFuture = doGet(tempUrl);
                        break;
                    case REQUEST_TIMEOUT:
                        httpFuture = retryHttpRequest(tempUrl);
                        if(httpFuture.requestResult!=REQUEST_OK){
                            // Probes a well-known outside site to check that the network reaches
                            // the internet at all before making one last attempt.
                            HttpFuture httpFutureBd = visitBaidu();
                            if(httpFutureBd.requestResult==REQUEST_OK){
                            	L.i(TAG, "visitBaidu", " changeHost retry again ");
                                httpFuture = doGet(tempUrl);
                            }
                        }
                        break;
                    default:
                        break;
                }
        }
        return httpFuture.data;
    }
    /**
     * Every call builds its own client and shuts it down in the finally block, so no connections
     * are reused between calls.
     */
    public static HttpFuture doGet(String url){
        L.i(TAG, "httpGet", url);   
        DefaultHttpClient client = getHttpClient();
        HttpFuture httpFuture = new HttpFuture();
        try {
            HttpGet get = new HttpGet(url);
            get.setHeader("Accept", "*/*");
            get.setHeader("User-Agent",
                    "(C)NokiaE5-00/SymbianOS/9.1 Series60/3.0");
            get.setHeader("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            // gzip压缩传输设置
            get.addHeader("Accept-Encoding", "gzip,deflate");

            HttpResponse response = client.execute(get);
            if (response != null) {
                int code = response.getStatusLine().getStatusCode();
                L.i(TAG, "httpGet", " HttpStatus : " + code);
                // Only 200 sets REQUEST_OK, and only when the body has more than 20 bytes. A
                // redirect or any other unlisted status leaves requestResult unchanged.
                switch(code){
                    case HttpStatus.SC_OK:
                        httpFuture.data = writeByteArray(response);
                        if (httpFuture.data != null) {
                            httpFuture.requestResult = REQUEST_OK;
                        }else{
                            httpFuture.requestResult = REQUEST_ERROR;
                        }
                        break;
                    case HttpStatus.SC_NOT_FOUND:
                    case HttpStatus.SC_NOT_ACCEPTABLE:
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                        httpFuture.requestResult = REQUEST_ERROR;
                        break;
                }   
            }
        } catch (Exception e) {
            L.i(TAG, "httpGet", e.toString());

            // Unknown hosts and refused connections map to REQUEST_ERROR. Socket and connect
            // timeouts map to REQUEST_TIMEOUT. Any other exception leaves the result unchanged.
            if (e instanceof UnknownHostException 
                    || e instanceof HttpHostConnectException) {
                httpFuture.requestResult = REQUEST_ERROR;
             } else if (e instanceof SocketTimeoutException
                       || e instanceof ConnectTimeoutException) {
                       httpFuture.requestResult = REQUEST_TIMEOUT;
            }
        } finally {
            L.v(TAG, "httpGet", " httpFuture.requestResult >>>"+ httpFuture.requestResult);
            closeHttpConnection(client);
        }
        if (httpFuture.data != null) {
            // Responses from these four path prefixes may carry an offset encoding. The decoding
            // runs on a clone so that the raw bytes survive if the check fails.
            if (url.contains("/preln?") || url.contains("/pb?") || url.contains("/st?") || url.contains("/cou?")) {
                byte[] data = decoding(httpFuture.data.clone());
                String ptlFlag = "PTL";
                // The decoded bytes are accepted only if they start with "PTL". Otherwise the
                // undecoded body is kept, which means an unencoded response is also handled.
                if (ptlFlag.equals(new String(data, 0, 3))) {
                    httpFuture.data = data;
                }
            }
            L.i(TAG, "httpGet", "http response : " + new String(httpFuture.data));
        } else {
                L.i(TAG, "httpGet", "http response is nothing.");
        }
        return httpFuture;
    }

    /**
     * Decodes in place by subtracting 112 plus (i mod 16) from each byte, so the offset cycles
     * from 112 to 127. For example, the bytes at index 0 and index 16 each lose 112, and the byte
     * at index 17 loses 113. Byte arithmetic wraps around modulo 256.
     */
    private static byte[] decoding(byte[] data) {
        int length = data.length;
        for (int i = 0; i < length; i++) {
            data[i] -= (112 + (i % 16));
        }
        return data;
    }
    /**
     * Runs up to three attempts and stops at the first REQUEST_OK. It sleeps for one second after
     * every failed attempt, including the last one, so three failures block the thread for at
     * least three seconds.
     */
    private static HttpFuture retryHttpRequest(String url){
        final int retryCount = 3;
        HttpFuture httpFuture = new HttpFuture();
        for(int i=0;i<retryCount;i++){
            L.v(TAG, "REQUEST_ERROR", " retry count : "+i);
            httpFuture = doGet(url);
                if(httpFuture.requestResult == REQUEST_OK){
                	L.i(TAG, "REQUEST_ERROR", " retry break ");
                    break;
                }
                SystemClock.sleep(1000);
            
        }
               return httpFuture;
    }
    private static HttpFuture visitBaidu(){
        String url="http://wap.baidu.com";
        return doGet(url);
    }

    private static int getShort(byte[] data){
        // Combines the first two bytes big-endian. For example, 0x1f and 0x8b produce 0x1f00 |
        // 0x8b = 0x1f8b, which is the gzip magic number.
        int header = ((data[0] << 8) | data[1] & 0xff);
        L.v("HttpThread", "HttpThread  getshort header ", header == 0x1f8b);
        return header;
    }

    public static InputStream parseInputStream(InputStream inputStream){
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        InputStream in = bufferedInputStream;
        try{
            // Marking before the peek and resetting after it leave the two header bytes unread, so
            // whichever stream is returned still starts at byte 0.
            bufferedInputStream.mark(2);

            byte[] header = new byte[2];
            int result = bufferedInputStream.read(header);

            bufferedInputStream.reset();

            int headerData = getShort(header);
            // If the stream ends before any byte is read, the result is -1 and the plain buffered
            // stream is used.
            if (result != -1 && headerData == 0x1f8b) {
                in = new GZIPInputStream(in);
            } else {
                in = bufferedInputStream;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Reads the whole body into memory in 1 KB chunks. A body of 20 bytes or fewer is treated as
     * no data and yields null, the same result as a read failure.
     */
    private static byte[] writeByteArray(HttpResponse response) {
        byte[] data;
        try {
            InputStream inputstream = response.getEntity().getContent();
            InputStream in = parseInputStream(inputstream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = in.read(b, 0, b.length)) != -1)
                baos.write(b, 0, len);
            in.close();
            baos.close();
            data = baos.toByteArray();
            if (data == null || data.length <= 20) {
                return null;
            }
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        } 
        return data;
    }

    /**
     * Shutting down the manager releases its sockets. This is needed because getHttpClient creates
     * a new manager for every request.
     */
    private static void closeHttpConnection(HttpClient httpClient) {
        if (httpClient != null) {
            httpClient.getConnectionManager().closeExpiredConnections();
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * A single-attempt variant with no retries. It returns the body bytes directly, or null if
     * nothing was read.
     */
    public static byte[] httpGet(String url) {
        L.i(TAG, "httpGet", " url : "+url);
        byte[] data = null;
        DefaultHttpClient client = getHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Accept", "*/*");
        httpGet.setHeader("User-Agent",
                "(C)NokiaE5-00/SymbianOS/9.1 Series60/3.0");
        httpGet.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        httpGet.addHeader("Accept-Encoding", "gzip,deflate");
        try {
            HttpResponse response = client.execute(httpGet);
            if (response != null) {
                int code = response.getStatusLine().getStatusCode();
                // Integer division makes this true only for status 200 or 201.
                if (code / 2 == 100) {
                    data = writeByteArray(response);
                }
            }
            // 特定接口返回数据解码
                if (url.contains("/preln?") || url.contains("/pb?")
                        || url.contains("/st?") || url.contains("/cou?")) {
                // This variant decodes the bytes in place without checking for the "PTL" prefix.
                for (int i = 0; i < data.length; i++) {
                    // 解码
                    data[i] -= (112 + (i % 16));
                }
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeHttpConnection(client);
        }
        if (data != null) {
            L.v(TAG, "httpGet http response : " + new String(data));
        } else {
            L.v(TAG, "httpGet http response is nothing.");

        }

        return data;
    }
}
