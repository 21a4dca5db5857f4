package com.letv.sdk.onehundredtv.video.play.utils;

import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.LetvSdk;

public class LetvFunction {
	/**
	 *  功能：将channelId转换成对应得合并类型,0 不分离，1分离
	 *  参数：
	 *  channelId:频道id集
	 *  return ： 
	 *  0 列表
	 *  1 宫格
	 * */
	
	public static int getMerge(String channelId){
		return "1".equals(channelId) ? 0 : 1;
	}
	
	/**
	 *  功能：判断是否以列表显示
	 *  参数：
	 *  channelId:频道id集
	 *  return ： 
	 *  channelId 为 "1" 时返回 false，否则返回 true
	 * */
	
	public static boolean getIsList(String channelId){
		return "1".equals(channelId) ? false : true;
	}

	/**
	 * 按频道返回排序方式，cid 为 11 时返回 "1"，否则返回 "-1"
	 * 
	 * @param cid
	 * @return
	 */
	public static String getOrder(int cid) {
		return cid==11 ? "1":"-1";
	}
	
	/**
	 * 
	 * 功能：计算行数
	 * 参数：count是大小
	 *      number是每行的数量
	 * return 行数
	 * 
	 * */
	public static int calculateRows(int count,int number){
		// Rows round up. For example, count 10 with number 3 gives 3 full rows plus 1 partial row,
		// so 4. A number of 0 throws ArithmeticException.
		int remainder=count%number;
		int fullRows=count/number;
		return remainder==0?fullRows:fullRows+1;
	}
	
	/**
	 * 
	 * 功能：计算在行内的位置
	 * 参数：
	 *  position List 的位置 0 以开头
	 * number 每行的数量
	 * return 行内位置
	 * 
	 * */
	public static int calculatePos(int position,int number){
		// This is the column within the row. For example, position 7 with number 3 gives 1.
		return position%number;
	}
	
	public static boolean hasCollection(long mid) {
		return LetvSdk.getInstance().getVideo().mIsFavorite;
	}
	
	public static boolean hasDownStart(long mid) {
		return LetvSdk.getInstance().getVideo().mDownloadStatus != IVideo.DOWNLOAD_NONE ? true
				: false;
	}
	
}
