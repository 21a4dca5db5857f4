package cn.drarorix.core.lib.base;

/**
 * 数据处理器接口
 *
 */
public interface DataHandler {
	/**
	 * 处理协议层数据。
	 *
	 * @return 是否为私有消息（不需上层处理）
	 */
	boolean onData(byte[] buffer);

	/**
	 * 处理中间数据。
	 *
	 * @return 是否为私有消息（不需上层处理）
	 */
	boolean onData1(byte[] buffer);

	/**
	 * 处理传输层数据。
	 *
	 * @return 是否为私有消息（不需上层处理）
	 */
	boolean onData2(byte[] buffer, int offset, int length);

	/**
	 * 处理传输层数据。
	 */
	void onData3(byte[] buffer, int offset, int length);

	/**
	 * 获取统计信息
	 */
	String getStatistics();

	/**
	 * 清除统计信息
	 */
	void clearStatistics();
}
