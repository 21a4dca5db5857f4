/*
 * Performs single blocking HTTP GET and POST requests with Apache HttpClient and shapes the
 * outcome into an HttpFuture. Each transfer builds its own client with fixed timeouts, applies an
 * optional proxy and sends fixed headers. It stops early with only the status code when the reply
 * is not 2xx. Otherwise the body is unwrapped from gzip if it starts with the gzip signature and,
 * by type, read into memory (0), left unread (1) or written to filePath (2). The client is shut
 * down in finally, and every failure is rethrown as HttpTransferException.
 */
package com.evraren.player.http;

import com.evraren.player.entity.HttpFuture;
import com.evraren.player.util.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public  class HttpTransfer {
    
    /** The Constant TAG. */
    public final static String TAG = "HttpTransfer";
    
    /** The Constant TIMEOUT. */
    private final static int TIMEOUT = 30000;
    
    /** The Constant CONNECTION_TIMEOUT. */
    private final static int CONNECTION_TIMEOUT = 20000;
    
    /**
     * Selectors HttpTask uses to choose between transferGet and transferPost.
     */
    public final static int HTTP_GET = 0;
    public final static int HTTP_POST = 1;
    
    /**
     * Returns a new client per call, so shutting one down affects no other request. Only the plain
     * http scheme is registered, on port 80.
     */
    public static HttpClient getHttpClient(){
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }
    
    
    /**
     * Close connection.
     *
     * @param client the client
     */
    public static void closeHttpConnection(HttpClient client) {
        if (client != null) {
            // shutdown releases every connection of this client's own manager; the transfer
            // methods call this from finally so it also runs after an error.
            client.getConnectionManager().closeExpiredConnections();
            client.getConnectionManager().shutdown();
        }
    }
    
    public static HttpFuture transferGet(String proxyInfo,String url,byte[] data,int type,String filePath) throws HttpTransferException{
    	HttpClient client   = null;
    	 
    	HttpFuture httpFuture = new HttpFuture();
        try{
        	
        		// Refuses before any client exists when HttpExecutor reports net type 0; the
        		// finally then sees a null client, which closeHttpConnection skips.
        		if(HttpExecutor.getNetType() == 0)
        		{
        			throw new HttpTransferException("http-no-net-error");
        		}
        	 
	        	client = HttpTransfer.getHttpClient();
	        	
	        	if(proxyInfo != null && proxyInfo.length() > 0)
	        	{
	        		// See parseProxyHost for the expected proxy string format.
	        		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, HttpTransfer.parseProxyHost(proxyInfo));
	        	}
	     
	        	HttpRequestBase hr   = new HttpGet(url);
				hr.setHeader("Accept", "*/*");
				hr.setHeader("User-Agent","(C)NokiaE5-00/SymbianOS/9.1 Series60/3.0");
				hr.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
				hr.addHeader("Accept-Encoding", "gzip,deflate");
				
				// execute blocks the calling thread until a response arrives or a timeout fires.
				HttpResponse response = client.execute(hr);
		        if (response == null) {
		            return httpFuture;
		        }
		        
		        httpFuture.setResponseCode(response.getStatusLine().getStatusCode());
		        // Integer division picks the status class. For 404, 404/100 is 4 and the method
		        // returns the code with no data, while for 204, 204/100 is 2 and processing
		        // continues. abort frees the connection without reading the body.
		        if(httpFuture.getResponseCode()/100 != 2){
		        	hr.abort();
		        	return httpFuture;
		        }
		        
		        HttpEntity httpEntity = response.getEntity();
		        if(httpEntity == null){
		            return httpFuture;
		        }
		        // Stays 0 when the response has no Content-Length, which storeBuffer treats as a
		        // zero starting capacity that grows while reading.
		        int length = 0;
		        Header header = response.getFirstHeader("Content-Length");
				if (header != null) {
					 String cLength = header.getValue();
					 L.v(TAG, "http java header contentlength" , cLength);
					 length = Integer.parseInt(cLength);
					 L.v(TAG, "http java header contentlength int=" ,  "" + length);
				 }
				
				 InputStream istream = null;
				
				// Only a negative header value takes this branch: BufferedHttpEntity reads the
				// whole body into memory, so its length is known before the stream is handed on.
				if(length < 0)
				{
				
					BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(httpEntity);
					
					length = (int) bufferedEntity.getContentLength();
					L.v(TAG, "size < 0, so length=" ,  "" + length);					    
					istream = bufferedEntity.getContent();
				}
				else
				{
					istream = httpEntity.getContent();
				}
				
				
				// Runs before the type switch so both in-memory and file output receive
				// decompressed bytes.
				istream = parseInputStream(istream);
		        // Type 1 leaves the body unread, so the HttpFuture carries just the status code.
		        switch(type){
		            case 0 : 
		                httpFuture.setData(storeBuffer(istream, length));
		                break;
		            case 1 : 
		                break;
		            case 2 : 
		                storeFile(filePath, istream);
		                break;
		            default : break;
		                
		        }
        	
            return httpFuture;
            
        }catch(Throwable t){
            // Wraps everything, including the no-network exception, so callers see the message
            // http-get-error with the original exception as cause.
            throw new HttpTransferException("http-get-error",t);
        }finally{
        	closeHttpConnection(client);
        }
    }
    
    /**
     * Transfer post.
     *
     * @param proxyInfo the proxy info
     * @param url the url
     * @param data the data
     * @param type the type
     * @param filePath the file path
     * @return the http future
     * @throws HttpTransferException the http transfer exception
     */
    public static HttpFuture transferPost(String proxyInfo,String url,byte[] data,int type,String filePath) throws HttpTransferException{
		
			HttpClient client   = null;
			 HttpFuture httpFuture = new HttpFuture();
			try{
				
						client  =  HttpTransfer.getHttpClient();
						if(proxyInfo != null && proxyInfo.length() > 0){
							client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, HttpTransfer.parseProxyHost(proxyInfo));
						}
			   			HttpRequestBase hr   = new HttpPost(url);
			   			hr.setHeader("Accept", "*/*");
						hr.setHeader("User-Agent","(C)NokiaE5-00/SymbianOS/9.1 Series60/3.0");
						hr.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
						hr.addHeader("Accept-Encoding", "gzip,deflate");
			            ((HttpPost)hr).setEntity(new ByteArrayEntity(data));
				        HttpResponse response;
				        response = client.execute(hr);
				        if (response == null) {
				            return httpFuture;
				        }
				        httpFuture.setResponseCode(response.getStatusLine().getStatusCode());
				        if(httpFuture.getResponseCode()/100 != 2){
				        	hr.abort();
				        	return httpFuture;
				        }
				        HttpEntity httpEntity = response.getEntity();
				        if(httpEntity == null){
				            return httpFuture;
				        }
				        int length = 0;
				        Header header = response.getFirstHeader("Content-Length");
						if (header != null) {
							 String cLength = header.getValue();
							 L.v(TAG, "http java header contentlength" , cLength);
							 length = Integer.parseInt(cLength);
							 L.v(TAG, "http java header contentlength int=" ,  "" + length);
						 }
						
						 InputStream istream = null;
						
						if(length < 0)
						{
						
							BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(httpEntity);
							
							length = (int) bufferedEntity.getContentLength();
							L.v(TAG, "size < 0, so length=" ,  "" + length);					    
							istream = bufferedEntity.getContent();
						}
						else
						{
							istream = httpEntity.getContent();
						}
						
						
						istream = parseInputStream(istream);
				        
				        switch(type){
				            case 0 : 
				                httpFuture.setData(storeBuffer(istream, length));
				                break;
				            case 1 : 
				                break;
				            case 2 : 
				                storeFile(filePath, istream);
				                break;
				            default : break;
				        }
										
				return httpFuture;
			}catch(Throwable t){
				// Unlike GET, POST performs no network-type check before connecting; its failures
				// surface as http-post-error.
				throw new HttpTransferException("http-post-error",t);
			}finally{
				closeHttpConnection(client);
			}
	}
	
    
    // 以0x1f8b开头的数据按gzip解压
    public static InputStream parseInputStream(InputStream inputStream) throws Exception{
        // The buffered wrapper supports mark and reset. Resetting after peeking puts the two bytes
        // back, so whichever stream is returned still starts at the first byte.
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        bis.mark(2);
        byte[] header = new byte[2];
        // A one-byte body fills only header[0], and an empty body returns -1 and leaves zeros, so
        // neither is taken as gzip.
        int result = bis.read(header);
        bis.reset();
        int headerData = getShort(header);
        if (result != -1 && headerData == 0x1f8b) {
        	
        	return new GZIPInputStream(bis);
        } else {
            return bis;
        }
    }
    
    private static int getShort(byte[] data){
        // Joins the two bytes big-endian: 0x1f and 0x8b give (31 << 8) | 139 = 8075, which is
        // 0x1f8b. The &0xFF stops the sign of 0x8b from spreading, and a first byte with its high
        // bit set yields a negative value that never matches.
        int headerint = (data[0]<<8) | data[1]&0xFF;
        L.v("HttpThread", "HttpThread  getshort header " , headerint == 0x1f8b);
        return (data[0]<<8) | data[1]&0xFF;
    }
    
    public static byte[] storeBuffer(InputStream instream ,int length) throws IOException{
        if(instream ==null){
            return null;    
        }
        if (length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        // The starting capacity is the declared length clamped to 40960 bytes: 1000 stays 1000,
        // while 100000 or -1 become 40960. The buffer still grows past it as chunks arrive.
        int capacity = length;
        if (capacity < 0 || capacity > 40960) {
            capacity = 40960;
        }
        ByteArrayBuffer buffer = new ByteArrayBuffer(capacity);
        try {
            byte[] tmp = new byte[4096];
            int readCount;
            // Reads in 4096-byte chunks until the end of the stream, so the result holds exactly
            // the bytes read whatever the declared length.
            while((readCount = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, readCount);
            }
        } finally {
            // The stream is closed even if a read fails.
            instream.close();
        }
        if(capacity > buffer.length()){
            buffer.setLength(buffer.length());
        }
        return buffer.toByteArray();
    }
    
    public static void storeFile(String filePath ,InputStream instream) throws Exception{
        byte data[] = null;
        File storeFile = new File(filePath);
        // Any existing file is replaced by a new empty one before copying; with a null stream,
        // that empty file is all that remains.
        if(storeFile.exists()){
            storeFile.delete();
        }
        storeFile.createNewFile();
        if(instream!=null){
            FileOutputStream outputStream = new FileOutputStream(storeFile);
            try {
                data = new byte[1024];
                int result = 0;
                while((result = instream.read(data)) != -1){
                    outputStream.write(data,0,result);
                }
                outputStream.flush();
            } finally {
                // The nested finally closes the input stream even if closing the output stream
                // throws.
                try {
                    outputStream.close();
                } finally {
                    instream.close();
                }
            }
        }
    }
    
    private static HttpHost parseProxyHost(String proxyInfo){
    	// Expects a host, one separator character, then a two-digit port: "proxyhost:80" gives
    	// host "proxyhost" and port 80. A tail that is not a number throws NumberFormatException,
    	// which the transfer methods wrap.
    	String host = proxyInfo.substring(0, proxyInfo.length() - 3);
    	int port = Integer.valueOf(proxyInfo.substring(proxyInfo.length()-2));
    	return new HttpHost(host, port);
    }


}
