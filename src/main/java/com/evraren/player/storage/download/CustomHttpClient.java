/*
 * Builds and wraps a pooled HTTP client for downloads. The client has a lenient response parser,
 * fixed timeouts, a retry policy and a user agent chosen per instance. Callers go through custom()
 * to a builder whose build() picks a user agent from a shared static rotation under the class lock
 * and passes it to the constructor. The constructor runs init() at once, which assembles the
 * parser factory, socket registry, pooling connection manager and request defaults into one
 * CloseableHttpClient. Requests then go through execute() or the exposed client, and both use the
 * same pool, cookie store and retry handler.
 */
package com.evraren.player.storage.download;

import com.belladati.httpclientandroidlib.Consts;
import com.belladati.httpclientandroidlib.Header;
import com.belladati.httpclientandroidlib.HttpRequest;
import com.belladati.httpclientandroidlib.HttpResponse;
import com.belladati.httpclientandroidlib.NoHttpResponseException;
import com.belladati.httpclientandroidlib.ParseException;
import com.belladati.httpclientandroidlib.client.ClientProtocolException;
import com.belladati.httpclientandroidlib.client.HttpRequestRetryHandler;
import com.belladati.httpclientandroidlib.client.config.RequestConfig;
import com.belladati.httpclientandroidlib.client.methods.CloseableHttpResponse;
import com.belladati.httpclientandroidlib.client.methods.HttpUriRequest;
import com.belladati.httpclientandroidlib.config.ConnectionConfig;
import com.belladati.httpclientandroidlib.config.MessageConstraints;
import com.belladati.httpclientandroidlib.config.Registry;
import com.belladati.httpclientandroidlib.config.RegistryBuilder;
import com.belladati.httpclientandroidlib.config.SocketConfig;
import com.belladati.httpclientandroidlib.conn.ConnectTimeoutException;
import com.belladati.httpclientandroidlib.conn.HttpConnectionFactory;
import com.belladati.httpclientandroidlib.conn.HttpHostConnectException;
import com.belladati.httpclientandroidlib.conn.ManagedHttpClientConnection;
import com.belladati.httpclientandroidlib.conn.routing.HttpRoute;
import com.belladati.httpclientandroidlib.conn.socket.ConnectionSocketFactory;
import com.belladati.httpclientandroidlib.conn.socket.PlainConnectionSocketFactory;
import com.belladati.httpclientandroidlib.conn.ssl.BrowserCompatHostnameVerifier;
import com.belladati.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory;
import com.belladati.httpclientandroidlib.conn.ssl.SSLContexts;
import com.belladati.httpclientandroidlib.conn.ssl.X509HostnameVerifier;
import com.belladati.httpclientandroidlib.impl.DefaultHttpResponseFactory;
import com.belladati.httpclientandroidlib.impl.client.BasicCookieStore;
import com.belladati.httpclientandroidlib.impl.client.BasicCredentialsProvider;
import com.belladati.httpclientandroidlib.impl.client.CloseableHttpClient;
import com.belladati.httpclientandroidlib.impl.client.HttpClients;
import com.belladati.httpclientandroidlib.impl.conn.DefaultHttpResponseParser;
import com.belladati.httpclientandroidlib.impl.conn.DefaultHttpResponseParserFactory;
import com.belladati.httpclientandroidlib.impl.conn.ManagedHttpClientConnectionFactory;
import com.belladati.httpclientandroidlib.impl.conn.PoolingHttpClientConnectionManager;
import com.belladati.httpclientandroidlib.impl.conn.SystemDefaultDnsResolver;
import com.belladati.httpclientandroidlib.impl.io.DefaultHttpRequestWriterFactory;
import com.belladati.httpclientandroidlib.io.HttpMessageParser;
import com.belladati.httpclientandroidlib.io.HttpMessageParserFactory;
import com.belladati.httpclientandroidlib.io.HttpMessageWriterFactory;
import com.belladati.httpclientandroidlib.io.SessionInputBuffer;
import com.belladati.httpclientandroidlib.message.BasicHeader;
import com.belladati.httpclientandroidlib.message.BasicLineParser;
import com.belladati.httpclientandroidlib.message.LineParser;
import com.belladati.httpclientandroidlib.protocol.HttpContext;
import com.belladati.httpclientandroidlib.util.CharArrayBuffer;
import com.evraren.player.util.L;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class CustomHttpClient {
	
	private static final String TAG = CustomHttpClient.class.getSimpleName();
	/**
	 * Candidate user agents, indexed by sCurrentUserAgentIndex; build() steps through them in
	 * order and wraps back to index 0.
	 */
	private static final String[] USER_AGENT_ARRAY = new String[] {
	"Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; HTC Desire Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
	"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1976.2 Safari/537.36",
	"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Maxthon/4.4.3.1000 Chrome/30.0.1599.101 Safari/537.36"
	};
	/**
	 * Shared by every builder and every client; it is read and written only inside build(), under
	 * the CustomHttpClient.class lock.
	 */
	private static int sCurrentUserAgentIndex = 0;
	/**
	 * In milliseconds (10 s), used both for the wait to lease a pooled connection and for the TCP
	 * connect.
	 */
	private static final int CONNECT_TIME_OUT = 10*1000;
	/**
	 * Socket read timeout in milliseconds (30 s); a SocketTimeoutException caused by it is retried
	 * by mRetryHandler.
	 */
	private static final int READ_TIME_OUT = 30*1000;

	/**
	 * Returns the client built in init(), which is set by the time the constructor returns; using
	 * it directly shares the pool and cookie store with execute().
	 */
	public CloseableHttpClient getCloseableHttpClient() {
		return mCloseableHttpClient;
	}

	private CloseableHttpClient mCloseableHttpClient = null;
	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * init() hands it to the client builder.
	 */
	private HttpRequestRetryHandler mRetryHandler = new HttpRequestRetryHandler()
	{
		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context)
		{
			// Five exception types are retried while executionCount is below 5. The library counts
			// the first attempt as 1, so a request is sent at most five times.
			boolean isTryAgain = false;
			if (exception instanceof NoHttpResponseException)
			{
				L.w(TAG, "mRetryHandler.retryRequest", "NoHttpResponseException executionCount="+executionCount);
				if (executionCount < 5)
					isTryAgain = true;
			} else if (exception instanceof ClientProtocolException)
			{
				L.w(TAG, "mRetryHandler.retryRequest", "ClientProtocolException executionCount="+executionCount);
				if (executionCount < 5)
					isTryAgain = true;
			} else if (exception instanceof HttpHostConnectException)
			{
				L.w(TAG, "mRetryHandler.retryRequest", "HttpHostConnectException executionCount="+executionCount);
				if (executionCount < 5)
					isTryAgain = true;
			} else if (exception instanceof ConnectTimeoutException)
			{
				L.w(TAG, "mRetryHandler.retryRequest", "ConnectTimeoutException executionCount="+executionCount);
				if (executionCount < 5)
					isTryAgain = true;				
			}else if (exception instanceof SocketTimeoutException)
			{
				L.w(TAG, "mRetryHandler.retryRequest", "SocketTimeoutException executionCount="+executionCount);
				if (executionCount < 5)
					isTryAgain = true;				
			}else
			{
				// isTryAgain stays false here, so any other IOException propagates to the caller
				// of execute().
				L.w(TAG, "mRetryHandler.retryRequest", "IOException="+exception+" executionCount="+executionCount);								
			}
			return isTryAgain;
		}
	};

	private String mCurrentUserAgent;
	
	/**
	 * The user agent must be stored before init() runs, since init() reads mCurrentUserAgent when
	 * building the client.
	 */
	public CustomHttpClient(String userAgent) {
		super();
		mCurrentUserAgent = userAgent;
		init();
	}
	
	/**
	 * The new builder starts with mIsReplaceUserAgent false, so build() without
	 * setIsReplaceUserAgent(true) resets the shared index and uses the first user agent.
	 */
	public static CustomHttpClientBuilder custom()
	{
		return CustomHttpClientBuilder.create();
	}
	
	/**
	 * Delegates straight to the pooled client, so the retries, redirects and timeouts from init()
	 * apply. The caller owns the returned response and must close it to return its connection to
	 * the pool.
	 */
	public CloseableHttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		CloseableHttpResponse closeableHttpResponse = mCloseableHttpClient.execute(request);
		return closeableHttpResponse;
	}
	
	private void init() {
		L.v(TAG, "init", "start");
		// Every connection made by connFactory parses responses with the lenient header parser and
		// the status-line scanner defined here.
		HttpMessageParserFactory<HttpResponse> responseParserFactory = 
				new DefaultHttpResponseParserFactory() {

					@Override
					public HttpMessageParser<HttpResponse> create(
							SessionInputBuffer buffer,
							MessageConstraints constraints) {
						L.v(TAG, "init.responseParserFactory.create", "buffer="+buffer+" constraints="+constraints);
						LineParser lineParser = new BasicLineParser(){
							@Override
							public Header parseHeader(CharArrayBuffer buffer) {
								Header retHeader = null;
								try {
									L.v(TAG, "init.responseParserFactory.create.lineParser.parseHeader", "buffer=" + buffer.length());
									retHeader = super.parseHeader(buffer);
								} catch (ParseException e) {
									// Keep a malformed header line as a header without value
									L.v(TAG, "init.responseParserFactory.create.lineParser.parseHeader", "ParseException=" + e);
									// The whole raw line becomes the header name, so a line "junk"
									// with no colon yields a header named "junk" with a null
									// value, and the response still parses.
									retHeader = new BasicHeader(buffer.toString(), null);
								}
								return retHeader;
							}
						
						};
						return new DefaultHttpResponseParser(buffer,
								lineParser,
		                        DefaultHttpResponseFactory.INSTANCE, constraints) {
							// Never give up on garbage lines before the status line
							@Override
							protected boolean reject(final CharArrayBuffer line, int count) {
								L.v(TAG, "reject", "CharArrayBuffer=" + line.length() + " count=" + count);
								// Returning false means the parser keeps skipping non-status lines
								// until a status line parses or the stream ends.
								return false;
							}

						};
					}

			
		};
		
		HttpMessageWriterFactory<HttpRequest> requestWriterFactory  =
		        new DefaultHttpRequestWriterFactory();
		
		// Passing the custom parser factory here makes the lenient parsing apply to every
		// connection the pool opens.
		HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connFactory = new ManagedHttpClientConnectionFactory(
					requestWriterFactory, responseParserFactory);
		
		SSLContext sslcontext = SSLContexts.createSystemDefault();
        X509HostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();
        // http uses plain sockets, while https uses the system default SSL context with the
        // browser-compatible hostname verifier.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", PlainConnectionSocketFactory.INSTANCE)
                .register("https", new SSLConnectionSocketFactory(sslcontext, hostnameVerifier))
                .build();
		

		SystemDefaultDnsResolver dnsResolver = new SystemDefaultDnsResolver() {
			@Override
			public  InetAddress[] resolve(String host) throws UnknownHostException {
				L.e(TAG, "init.dnsResolver.resolve", "UnknownHostException start host=" + host);
				return super.resolve(host);
			}
		};
        // Create a connection manager with custom configuration.
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
                socketFactoryRegistry, connFactory
                );

        // Create socket configuration
        SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true).build();
        // TCP_NODELAY turns off Nagle batching, so small request writes are sent immediately.
        connManager.setDefaultSocketConfig(socketConfig);
        // Create message constraints
        MessageConstraints messageConstraints = MessageConstraints.custom()
                .setMaxHeaderCount(200)
                .setMaxLineLength(2000)
                .build();
        // Create connection configuration
        ConnectionConfig connectionConfig = ConnectionConfig.custom()
                .setMalformedInputAction(CodingErrorAction.IGNORE)
                .setUnmappableInputAction(CodingErrorAction.IGNORE)
                .setCharset(Consts.UTF_8)
                .setMessageConstraints(messageConstraints)
                .build();
        // With these settings, a line over 2000 characters or more than 200 headers makes parsing
        // fail, while bytes that are not valid UTF-8 are dropped instead of failing the decode.
        connManager.setDefaultConnectionConfig(connectionConfig);
        //连接池里最多放多少个连接
        connManager.setMaxTotal(100);
        //每个路由对应的连接数的上限
        connManager.setDefaultMaxPerRoute(10);
		
		// Applies to every request unless it carries its own config. Redirects are followed even
		// when circular, and the stale check probes a pooled connection before reuse.
		RequestConfig defaultRequestConfig = RequestConfig.custom()
                                                          .setCookieSpec("best-match")
                                                          .setExpectContinueEnabled(false)
                                                          .setStaleConnectionCheckEnabled(true)
                                                          .setRedirectsEnabled(true)
                                                          .setRelativeRedirectsAllowed(true)
                                                          .setCircularRedirectsAllowed(true)
                                                          .setTargetPreferredAuthSchemes(
                                                                   Arrays.asList(
                                                                           "NTLM",
                                                                           "Digest"))
                                                          .setProxyPreferredAuthSchemes(
                                                                   Arrays.asList(
                                                                           "Basic"))
                                                          .setConnectionRequestTimeout(CONNECT_TIME_OUT)
                                                          .setConnectTimeout(CONNECT_TIME_OUT)
                                                          .setSocketTimeout(READ_TIME_OUT)
                                                          .build();
		
		// Built last, once the manager and request defaults exist. The user agent set here is
		// added only to requests that lack their own User-Agent header.
		mCloseableHttpClient = HttpClients.custom()
				.setConnectionManager(connManager)
				.setDefaultCookieStore(new BasicCookieStore())
				.setDefaultCredentialsProvider(new BasicCredentialsProvider())
				.setDefaultRequestConfig(defaultRequestConfig)
				.setRetryHandler(mRetryHandler)
				.setUserAgent(mCurrentUserAgent)
                .build();

		L.v(TAG, "init", "end");
	}
	
	/**
	 * Carries one option, whether to advance to the next user agent; each build() creates a new
	 * client with its own connection pool.
	 */
	public static class CustomHttpClientBuilder
	{
        private boolean mIsReplaceUserAgent;
        
		public CustomHttpClientBuilder setIsReplaceUserAgent(boolean isUseReplaceUserAgent) {
			this.mIsReplaceUserAgent = isUseReplaceUserAgent;
			return this;
		}

		public static CustomHttpClientBuilder create()
		{
			return new CustomHttpClientBuilder();
		}
		
		/**
		 * Synchronized on this builder instance; the static index is updated under the class lock.
		 */
		public synchronized CustomHttpClient build()
		{
			String userAgent;
			synchronized (CustomHttpClient.class) {
			// Example with three agents and replacement on: index 0 goes to 1, then to 2, then
			// resets to 0 because 2 is not below 2. With replacement off it always resets to 0.
			if (mIsReplaceUserAgent && sCurrentUserAgentIndex<USER_AGENT_ARRAY.length-1) {
				sCurrentUserAgentIndex++;
			}else {
				sCurrentUserAgentIndex = 0;
			}
			userAgent = USER_AGENT_ARRAY[sCurrentUserAgentIndex];
			L.v(TAG, "build", "sCurrentUserAgentIndex="+sCurrentUserAgentIndex + " userAgent=" + userAgent);
			}
			// Client construction happens outside the class lock, so only the choice of index is
			// serialized across builders.
			return new CustomHttpClient(userAgent);
		}
	}

}
