/*
 * Carries one request's parameters and, on a worker thread, performs it through HttpTransfer as
 * GET or POST, then reports the outcome to the listener under endTime. The callback fires only
 * while HttpExecutor still holds endTime, and the entry is removed right after it. A request whose
 * key is already gone therefore finishes without any callback.
 */
package com.evraren.player.http;

import com.evraren.player.entity.HttpFuture;
import com.evraren.player.util.L;

public class HttpTask implements Runnable{
	
	public static final String TAG ="HttpTask";
	/**
	 * Doubles as the request key checked against HttpExecutor and passed back to the listener.
	 */
	private String endTime;
	private int type;
	private String path;
	private String url;
	private int httpType = HttpTransfer.HTTP_GET;
	private  String proxy;
	private byte[] data;
	
	OnHttpFinishListener listener = null;
	
	
	
	public  HttpTask(String endTime,int type,String url,String proxy,String path,byte[] data,int datalength,int httpType,OnHttpFinishListener listener)
	{
		this.endTime = endTime;
		this.type = type;
		this.url = url;
		this.proxy = proxy;
		this.path = path;
		this.httpType = httpType;
		this.data = data;
		
		this.listener = listener;
		
	}
	

	@Override
	public void run() {		
		

		try{
			
			HttpFuture httpFuture = null;
			// An httpType other than GET or POST leaves httpFuture null. The next dereference then
			// throws, and this is reported through the failure path below.
			switch(httpType)
			{
				case HttpTransfer.HTTP_GET : 
				{
					httpFuture = HttpTransfer.transferGet(proxy, url, data, type, path);
				}
				break;
				case HttpTransfer.HTTP_POST :
				{
					httpFuture = HttpTransfer.transferPost(proxy, url,data, type, path);
				}
				break;
			}
			L.v(TAG, "run url:" + url, "1111 ");
			if(HttpExecutor.containsKey(endTime)){
				// After a non-2xx reply, or with type 1, the HttpFuture carries the status code
				// but no body data.
				listener.onHttpFinish(endTime, httpFuture.getResponseCode(),httpFuture.getData(),httpFuture.getDataLength());
				HttpExecutor.remove(endTime);
				L.v(TAG, "run endTime  " + endTime , "2222 ");
			}
			
		}catch(Throwable e){
			e.printStackTrace(); 
			L.v(TAG, "run url:" + url, "33333 ");
			if(HttpExecutor.containsKey(endTime)){
				listener.onHttpFinish(endTime, -1,null,0);
				HttpExecutor.remove(endTime);
				L.v(TAG, "run endTime  " + endTime, "44444 ");
			}
			L.v(TAG, "run endTime  " + endTime, " Exception ");
			
		}
		L.v(TAG, "run endTime  " + endTime + "url:" + url, " end ");
	}

	

}
