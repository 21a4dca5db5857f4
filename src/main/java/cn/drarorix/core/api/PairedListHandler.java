/*
 * Callback contract for a list of saved paired devices: count, position lookup, add, rename,
 * delete by MAC with an owning Activity, and getting or setting the index of the currently active
 * device.
 */
package cn.drarorix.core.api;

import android.app.Activity;

import cn.drarorix.core.protocol.ITransDevice;

public interface PairedListHandler {

	/**
	 * 获取已保存设备数量
	 */
	int getPairedCount();
	
	/**
	 * 根据已保存的位置获取对应设备
	 */
	ITransDevice getDevice(int position);

	/**
	 * 添加设备
	 */
	void addDevice();

	/**
	 * 重命名已保存的配对设备
	 */
	void updateDeviceAliasInternal(ITransDevice device, String newAlias);

	/**
	 * 删除指定配对设备
	 */
	void deleteDevice(String deviceMac, Activity owner);

	/**
	 * 获取当前活动的设备下标
	 */
	int getCurrentIndexInternal();
	
	/**
	 * 设置当前活动设备
	 */
	void setCurrentIndexInternal(int index);
}
