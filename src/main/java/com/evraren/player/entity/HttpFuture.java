package com.evraren.player.entity;

/**
 * 通用http响应类，不管是同步还是异步，都用此。
 */
public class HttpFuture{
	/**
	 * One holder for both sync and async calls: raw response bytes plus a result code.
	 */
	public byte[] data; // 请求响应数据
	public int requestResult; // 请求结果，是否请求成功
	private int responseCode; // HTTP状态码

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** Length of data, 0 when there is none. */
	public int getDataLength() {
		return data == null ? 0 : data.length;
	}
}
