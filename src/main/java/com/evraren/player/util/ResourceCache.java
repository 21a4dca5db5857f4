/*
 * Loads bitmaps for resource ids on first use and shares them through one process-wide instance,
 * recycling them on clear or release.
 */
package com.evraren.player.util;

import android.graphics.Bitmap;

import java.util.HashMap;

/***********************************************************
 * 文件: ResourceCache.java
 * 说明: ResourceCache.java
 * 功能:　系统资源图缓存区，主要用于缓存通用系统资源
 **********************************************************/
public class ResourceCache{
	
	HashMap<Integer,Bitmap> bitmaps=new HashMap<Integer, Bitmap>();
	
	static ResourceCache mCache;
	
	private ResourceCache(){
	}
	
	public static ResourceCache getInstance(){
		if(mCache==null)
			mCache=new ResourceCache();
		return mCache;
	}
	
	public Bitmap get(int resid){
		if(bitmaps.containsKey(resid))
			return bitmaps.get(resid);
		else{
			// The first request loads the bitmap; the result is stored even if null, so later
			// calls return it without reloading.
			bitmaps.put(resid,UIUtil.getBitmap(resid));
			return bitmaps.get(resid);
		}
	}
	
	/**
	 * Recycles every stored bitmap, so callers must not keep drawing ones obtained earlier.
	 */
	public void clear(){
		for(Bitmap bit:bitmaps.values()){
			recycle(bit);
		}
		bitmaps.clear();
	}
	
	private void recycle(Bitmap bit){
		if(bit!=null && !bit.isRecycled())
			bit.recycle();
	}
	public void release(int resid) {		
		if(bitmaps.containsKey(resid)){
			recycle(bitmaps.get(resid));
			bitmaps.remove(resid);
		}
	}
}
