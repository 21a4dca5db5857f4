/*
 * Serializable download record holding a URL, local path, name and percentage; getInstence lazily
 * creates one shared instance.
 */
package com.evraren.player.entity;

import java.io.Serializable;

/**
 * 下载项
 */
public class DownloadItem implements Serializable{
	
	private static DownloadItem item;
	//下载地址
	public String url;
	//本地文件
	public String localFilePath; 
	//下载项名称
	public String itemName; 
	//下载项已下载百分比
	public int itemPercent; 
	
	/**
	 * 双检索单例
	 */
	public static DownloadItem getInstence(){
		if(item==null){
			synchronized (DownloadItem.class) {
				// Checked again under the lock so that two racing threads create only one
				// instance.
				if (item==null) {
					item=new DownloadItem();
				}
			}
		}
		return item;
	}
}
