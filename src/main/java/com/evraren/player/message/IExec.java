package com.evraren.player.message;

/**
 * 执行接口
 */
public interface IExec {
	/**
	 * 执行操作
	 */
	public boolean todo(Object value);
}
