/*
 * Keeps a bounded set of decoded bitmaps keyed by path and fills it from background threads that
 * decode local files, remote files read through RemoteFile, or video thumbnails made by
 * Util.getBitmap. Each producer first marks its path as requested; add then stores the result,
 * clears that mark and notifies the listener. When the count reaches the limit, the earliest
 * inserted entry is evicted and its bitmap recycled. Video thumbnails go through one shared queue
 * served by a single worker thread at a time, and stopEngine can cut that queue short.
 */
package com.evraren.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evraren.player.FonePlayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import jcifstv.RemoteFile;

/***********************************************************
 * 文件: BitmapCache.java
 * 说明: BitmapCache.java
 * 功能:　Bitmap cache
 **********************************************************/
public class BitmapCache{
	
	public interface IBitmapCreatedListener{
		public void created(String path);
	};
	
	/**
	 * Paths waiting for a video thumbnail; the head is the one being produced, and the vector
	 * itself is the lock for every queue change.
	 */
	Vector<String> thumbnailQueue=new Vector<String>();
	HashMap<String,Bitmap> mCache;
	int mMax;
	/**
	 * mKeys holds cached paths in insertion order for eviction; mReqs holds paths whose decode has
	 * started but not yet reached add.
	 */
	Vector<String>mKeys,mReqs;
	IBitmapCreatedListener mListener;
	
	public BitmapCache(int maxCount){
		mMax=maxCount;
		mCache=new HashMap<String, Bitmap>();
		mKeys=new Vector<String>();
		mReqs=new Vector<String>();
	}
	
	public void remove(String path){
		try{
			mKeys.remove(path);
			Bitmap bit_cache=mCache.get(path);
			if(bit_cache!=null && !bit_cache.isRecycled())
				bit_cache.recycle();
			mCache.remove(path);
		}catch(Exception e){
			
		}
	}
	
	public synchronized void add(String path,Bitmap bit){
		// Eviction follows insertion order, since get never moves a key: with a limit of 3, after
		// adding a, b and c, adding d recycles and drops a.
		if(mKeys.size()>=mMax){
			String key=mKeys.remove(0);
			Bitmap bit_cache=mCache.get(key);
			if(bit_cache!=null && !bit_cache.isRecycled())
				bit_cache.recycle();
			mCache.remove(key);
		}
		mKeys.add(path);
		mCache.put(path, bit);
		mReqs.remove(path);
		// The listener runs on the thread that produced the bitmap, while this object's lock is
		// still held.
		if(mListener!=null)
			mListener.created(path);
	}
	
	public synchronized Bitmap get(String path){
		return mCache.containsKey(path)?mCache.get(path):null;
	}
	
	/**
	 * Recycles every cached bitmap and then nulls all three collections, so nothing else may be
	 * called on this cache afterward.
	 */
	public void release(){
		while(mKeys.size()>0){
			String key=mKeys.remove(0);
			Bitmap bit_cache=mCache.get(key);
			if(bit_cache!=null && !bit_cache.isRecycled())
				bit_cache.recycle();
			mCache.remove(key);
		}
		mReqs.clear();
		mKeys=null;
		mCache=null;
		mReqs=null;
	}
	
	public boolean isRequested(String path){
		return mReqs.contains(path);
	}
	
	public void setRequired(String path){
		if(!mReqs.contains(path))
			mReqs.add(path);
	}
	
	public void createBitmapFromFileInThread(final String path){
		setRequired(path);
		new Thread(){
			public void run(){
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(path, options);
				// Calculate inSampleSize
				int t_w=UIUtil.getDesignWidth(284);
				int t_h=UIUtil.getDesignHeight(284);
				// The division is done in integers before becoming a float: a 1000 px wide image
				// with a target width of 284 gives 1000/284 = 3, so the ratio is 3.0 and
				// inSampleSize becomes 3.
				float w=options.outWidth/t_w;
				float h=options.outHeight/t_h;
				if(w>1||h>1)
					options.inSampleSize=(int)Math.ceil(w>h?w:h);
				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds=false;
				Bitmap bmp = BitmapFactory.decodeFile(path,options);
				if(bmp!=null)
					add(path, bmp);
			}
		}.start();
	}
	
	public void createBitmapFromNetInThread(final String path){
		setRequired(path);
		new Thread(){
			public void run(){
				try {
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inJustDecodeBounds=true;
					RemoteFile rf = new RemoteFile(path);
					// The whole remote file is read into memory once so that both decode passes
					// can use the same bytes.
					byte[] datas = new byte[(int) rf.getFileLenth()];
					InputStream in = rf.getFileOutStream();
					try {
						int off = 0, n;
						// Reading stops when the buffer is full or the stream reports no more
						// data.
						while (off < datas.length && (n = in.read(datas, off, datas.length - off)) > 0)
							off += n;
					} finally {
						in.close();
					}
					ByteArrayInputStream bis=new ByteArrayInputStream(datas);
					BitmapFactory.decodeStream(bis, null, options);
					// Calculate inSampleSize
					int t_w=UIUtil.getDesignWidth(284);
					int t_h=UIUtil.getDesignHeight(284);
					float w=options.outWidth/t_w;
					float h=options.outHeight/t_h;
					if(w>1||h>1)
						options.inSampleSize=(int)Math.ceil(w>h?w:h);
					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds=false;
					// The bounds-only pass consumed the stream, so it is rewound to the start of
					// the byte array for the real decode.
					bis.reset();
					Bitmap bmp = BitmapFactory.decodeStream(bis, null, options);
					if(bmp!=null)
						add(path, bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void createBitmapFromVideoInThread(final String path){
		setRequired(path);
		boolean start;
		synchronized(thumbnailQueue){
			thumbnailQueue.add(path);
			// The append and the size test share the lock, so a worker starts only when the queue
			// was empty; otherwise the running worker will reach this path.
			start=thumbnailQueue.size()==1;
		}
		if(start){
			new Thread(){
				public void run(){
					do{
						String url=thumbnailQueue.get(0);						
						Bitmap bit =Util.getBitmap(url);
						if(bit!=null)
							add(url, bit);
						// stopEngine() keeps the head, so only this removal empties the queue.
						synchronized(thumbnailQueue){
							thumbnailQueue.remove(0);
							// The removal and the empty test run under the same lock as the
							// append, so a path added meanwhile either keeps this worker looping
							// or starts a new one.
							if(thumbnailQueue.size()==0)
								return;
						}
					}while(true);
				}
			}.start();
		}
	}
	
	public void stopEngine(){
		synchronized(thumbnailQueue){
			// Request marks are dropped for every queued path, the head included, so those paths
			// can be requested again.
			for (String s: thumbnailQueue)
				mReqs.remove(s);
			// The head stays queued: the worker is making it and removes it when done.
			thumbnailQueue.setSize(Math.min(thumbnailQueue.size(), 1));
		}
		FonePlayer.fone_media_player_thumbnail_stop();
	}
	
	public void setListener(IBitmapCreatedListener listener){
		this.mListener=listener;
	}
}
