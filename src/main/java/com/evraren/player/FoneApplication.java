/*
 * Sets up process-wide state when the application starts. It keeps the application context in a
 * static field for GetGlobalContext and initializes the shared image loader. It loads the stored
 * cipher into the static cipher field and installs StrictMode policies. On first run the stored
 * cipher is replaced by a freshly configured one, and the result is always written back. The other
 * lifecycle callbacks only log.
 */
package com.evraren.player;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FoneApplication extends Application {
	
    private static final String TAG = "FoneApplication";
    private DisplayImageOptions options;
    /**
     * 上下文
     */
    private static Context mContext = null; 
    public static String cipher = null; //秘钥
    
    /**
     * 获得全局上下文对象
     */
    public static Context GetGlobalContext() {
        return mContext;
    }

    /**
     * 首次创建application时的初始化操作
     */
    @Override
    public void onCreate()
    {	    	
        L.i(TAG, "onCreate", "application launched. log from here...");
        // 全局变量初始化
        mContext = this;
        // mContext is assigned just before this call, so GetGlobalContext returns the application
        // from here on.
        super.onCreate();
        
        //初始化视频截图组件
        initImageLoader();
        
        // The first-run flag decides whether the cipher read from storage is kept or replaced by
        // ConfigureGetCipher.
        boolean isFirstRun = FoneUtility.AppGetFirstRunFlag(this); //是否第一次运行
                  
        cipher = FoneUtility.getCipher(mContext);//获取秘钥
        if(isFirstRun){
        	cipher = FoneUtility.ConfigureGetCipher(mContext);
        }
        // The cipher is saved on every start, so on first run the newly configured value becomes
        // the stored one.
        FoneUtility.setCipher(mContext,cipher); //保存秘钥
        // The thread policy only logs violations; the VM policy below also kills the process
        // (penaltyDeath) when a leaked SQLite object is detected.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

        super.onCreate();
        
    }


    /**
     * 当前app终止前最后的一次log
     */
    @Override
    public void onTerminate() {    	
        L.e(TAG, "onTerminate", "application terminated. log end...");
        super.onTerminate();
    }

    /**
     * 低内存处理
     */
    @Override
    public void onLowMemory()
    {

        L.e(TAG, "onLowMemory", "low memory. somebody may kill this app...");
        super.onLowMemory();
    }
    
    /**
     * 垃圾回收处理
     */
    @Override
    protected void finalize() throws Throwable
    {         
        super.finalize();
    }
    
	/**
	 * 初始化视频截图组件
	 */
	private void initImageLoader() {
		// This runs only while options is null, so the loader is initialized once per Application
		// instance. The disk cache is cleared on that startup, so cached thumbnails do not survive
		// a relaunch.
		if (options == null) {
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon).showImageForEmptyUri(R.drawable.icon).cacheInMemory().cacheOnDisc().build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			imageLoader.clearDiscCache();
		}
	}
}
