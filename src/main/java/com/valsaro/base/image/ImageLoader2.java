/*
 * Shows remote images in ImageViews through a two-level memory cache and one load task per view.
 * display first looks in an access-ordered map created with size 5, then in a static
 * soft-reference map shared by all instances. On a miss it starts a BitmapLoadTask stored in the
 * view's tag, and the finished task writes its bitmap back through putCachedBitmap. Each display
 * call reschedules trimTask 100 s ahead. View tags hold the load task under key 2147483646 and the
 * callback under key 2147483645.
 */
package com.valsaro.base.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader2
{
  
  private static final int MAX_LRU_CACAHE_SIZE = 5;
  
  private static final int MAX_ALIVE_MILLIS = 100 * 1000;
      
  /******************************************************/
  /* SoftReference和LRU缓存                            */
  /******************************************************/
  
  private final HashMap<String, Bitmap> lruCache =
      new AccessOrderMap(this, MAX_LRU_CACAHE_SIZE, 0.75f, true);
  
  /**
   * This map is static, so soft entries, and clearCache, affect every ImageLoader2 instance. The
   * LRU size is reused as its initial capacity.
   */
  static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache =
      new ConcurrentHashMap<String, SoftReference<Bitmap>>(MAX_LRU_CACAHE_SIZE);
  
  
  /******************************************************/
  /*                       修剪缓存                      */
  /******************************************************/
  private final Runnable trimTask = new TrimRunnable(this);
  
  private Handler handler;
  
  final ImageFetcher loader;
  
  public ImageLoader2(ImageFetcher loader)
  {
    this.loader = loader;
  }
  
  /*********************************************************
   * 
   * 缓存存取
   * 
   *********************************************************/
  
  private Bitmap getCachedBitmap(final String url)
  {
    Bitmap bitmap = null;
    
    // An empty or null URL never reaches either cache.
    if (TextUtils.isEmpty(url))
    {
      return bitmap;
    }
    
    synchronized (lruCache)
    {
      bitmap = lruCache.get(url);
      if (bitmap != null)
      {
        // Removing and re-inserting the entry marks it as the most recently used.
        lruCache.remove(url);
        lruCache.put(url, bitmap);
        return bitmap;
      }
    }
    
    SoftReference<Bitmap> softBitmap = softCache.get(url);
    if (softBitmap != null)
    {
      bitmap = softBitmap.get();
      // A cleared soft reference is removed so the map does not keep empty entries.
      if (bitmap == null)
      {
        softCache.remove(url);
      }
    }
    
    return bitmap;
  }
  
  /*********************************************************
   * 
   * 加载图片
   * 
   *********************************************************/
  private void bindCallback(ImageView view, ImageCallback callback)
  {
    if (callback != null)
    {
      // Only a non-null callback is stored, so passing null leaves an earlier callback on the
      // view.
      view.setTag(2147483645, callback);
    }
  }
  
  void putCachedBitmap(final String url, Bitmap bitmap)
  {
    // Failed or cancelled loads deliver null and leave the caches unchanged.
    if (bitmap == null)
    {
      return;
    }
    
    // 放入LRU缓存
    synchronized (lruCache)
    {
      lruCache.put(url, bitmap);
    }
  }
  
  void notifyCallback(boolean isSuccess, ImageView view)
  {
    if (view == null)
    {
      return;
    }
    
    ImageCallback callback = (ImageCallback) view.getTag(2147483645);
    if (callback != null)
    {
      callback.onLoadResult(isSuccess, view);
    }
  }
  
  static BitmapLoadTask getLoadTask(ImageView view)
  {
    if (view != null)
    {
      LoadTaskHolder holder = (LoadTaskHolder) view.getTag(2147483646);
      if (holder != null)
      {
        return holder.getTask();
      }
    }
    
    return null;
  }
  
  private void startLoading(String url, ImageView view)
  {
    if (url == null)
    {
      // A null URL clears the view's task tag, so a task still running for that view fails the
      // identity check in deliverResult and its image is not shown.
      view.setTag(2147483646, null);
    }
    else if (cancelPreviousLoad(url, view))
    {
      // A new task starts only when no task for the same URL is already bound to the view.
      BitmapLoadTask task = new BitmapLoadTask(this, view);
      view.setTag(2147483646, new LoadTaskHolder(task));
      task.execute(url);
    }
  }
  
  // 修剪缓存
  private void scheduleTrim()
  {
    // The Handler is bound to the looper of the first thread that calls display; a looper is
    // prepared on that thread if it has none.
    if (handler == null)
    {
      if (Looper.myLooper() == null)
      {
        Looper.prepare();
      }
      handler = new Handler();
    }
    
    // Removing before posting keeps a single pending trim, so trimming runs 100 s after the latest
    // display call.
    handler.removeCallbacks(trimTask);
    handler.postDelayed(trimTask, MAX_ALIVE_MILLIS);
  }
  
  // 取消之前的下载动作
  private static boolean cancelPreviousLoad(String url, ImageView view)
  {
    BitmapLoadTask loaderTask = getLoadTask(view);
    
    if (loaderTask != null)
    {
      final String bitmapUrl = loaderTask.url;
      // A running task for a different URL is cancelled with interruption. A task for the same URL
      // keeps running, and false tells the caller not to start another.
      if (bitmapUrl == null || !bitmapUrl.equals(url))
      {
        loaderTask.cancel(true);
      }
      else
      {
        // 相同URL的下载任务正在执行
        return false;
      }
    }
    
    return true;
  }
  
  /*********************************************************
   * 
   * 外部接口
   * 
   *********************************************************/
  
  // 清理所有缓存
  public void clearCache()
  {
    lruCache.clear();
    softCache.clear();
  }
  
  public void display(String url, ImageView view)
  {
    scheduleTrim();
    
    Bitmap bitmap = getCachedBitmap(url);
    
    if (bitmap == null)
    {
      startLoading(url, view);
    }
    else
    {
      // On a cache hit the return value is ignored; a task for a different URL is cancelled so its
      // result is not shown over the cached image.
      cancelPreviousLoad(url, view);
      view.setImageBitmap(bitmap);
      
      notifyCallback(true, view);
    }
  }
  
  public void display(String url, ImageView view, ImageCallback callback)
  {
    // The callback is bound before display, so both the cache-hit path and a task's later result
    // can find it.
    bindCallback(view, callback);
    display(url, view);
  }

}
