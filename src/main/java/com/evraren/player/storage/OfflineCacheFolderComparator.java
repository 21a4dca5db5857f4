/*
 * Orders OfflineCache entries by create time, oldest first, and treats a null on either side as
 * equal to anything.
 */
package com.evraren.player.storage;

import com.evraren.player.entity.OfflineCache;

import java.util.Comparator;

public class OfflineCacheFolderComparator implements Comparator<OfflineCache> {

	@Override
	public int compare(OfflineCache cacheData1, OfflineCache cacheData2) {
		if (cacheData1 == null || cacheData2 == null) {
			return 0;
		}
		
		// Comparing instead of subtracting keeps the sign right for any two long times.
		if (cacheData1.getCacheCreateTime() > cacheData2.getCacheCreateTime()) {
			return 1;
		} else if (cacheData1.getCacheCreateTime() < cacheData2.getCacheCreateTime()) {
			return -1;
		} else {
			return 0;
		}
	}

}
