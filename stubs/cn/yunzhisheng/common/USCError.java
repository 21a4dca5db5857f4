/*
 * Stand-in for the Yunzhisheng voice input SDK (cn.yunzhisheng), which can't be had:
 * the error a recognition session ends with.
 */
package cn.yunzhisheng.common;

public class USCError {

	public final int code;
	public final String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "USCError [code=" + code + ", msg=" + msg + "]";
	}
}
