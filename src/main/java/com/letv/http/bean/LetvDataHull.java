package com.letv.http.bean;

/**
 * Result of one LeTV request: the outcome (dataType), the server's error code and the parsed bean.
 */
public class LetvDataHull<T extends LetvBaseBean> {

	public interface DataType {
		/** no connection or the request failed */
		int CONNECTION_FAIL = 257;
		/** the reply held no data (or the server reported an error) */
		int DATA_NULL = 258;
		/** the reply was parsed completely */
		int DATA_IS_INTEGRITY = 259;
		/** the reply could not be parsed */
		int DATA_PARSE_EXCEPTION = 260;
	}

	private int updateId;
	private int dataType;
	private int errMsg;
	private String message;
	private T dataEntity;

	/** the id the caller gave the request */
	public int getUpdateId() {
		return updateId;
	}

	public void setUpdateId(int updateId) {
		this.updateId = updateId;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/** the server's error code, 0 when none */
	public int getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(int errMsg) {
		this.errMsg = errMsg;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(T dataEntity) {
		this.dataEntity = dataEntity;
	}
}
