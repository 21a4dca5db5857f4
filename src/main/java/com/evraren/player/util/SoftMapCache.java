/*
 * Maps URLs to bitmaps through soft references, so the garbage collector may drop an image under
 * memory pressure and get then returns null as if it had never been stored.
 */
package com.evraren.player.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/***********************************************************
 * 文件: SoftMapCache.java
 * 说明: SoftMapCache.java
 * 功能:　软引用缓存图片
 **********************************************************/
public class SoftMapCache{
	private static Map<String,SoftReference<Bitmap>>cache = new HashMap<String,SoftReference<Bitmap>>();
	
	public static Bitmap get(String url){
		SoftReference<Bitmap> bmpr=cache.get(url);
		if(bmpr==null)
			return null;
		return bmpr.get();
	}
	
	public static void put(String url,Bitmap bmp){
		// Replaces any earlier entry for the same URL.
		cache.put(url,new SoftReference<Bitmap>(bmp));		
	}
	
	public static void clean(){
		cache.clear();
	}
}
