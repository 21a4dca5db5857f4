/*
 * Keeps TransService running for the life of the process. onCreate starts the service and
 * registers a receiver for the minute tick broadcast. On each tick the receiver looks for
 * TransService among the running services. If it is missing while a secondary display is attached,
 * the receiver starts it again through connectServices. isWifiDisplayConnected is static and works
 * with any Context.
 */
package cn.drarorix.core.api;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import java.util.List;

public class CalvotiaApplication extends Application {
	private class TimeTickReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
			// in code, which is why registration happens in onCreate rather than in a manifest.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
	        {
				Log.d("CalvotiaApplication", "utpcore DemonsWatcher.onReceive");
				
				ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
				boolean demonRunning = false;
	        	// Integer.MAX_VALUE asks for the full list. Matching is on the fully qualified
	        	// class name, so a service with the same simple name in another package is not
	        	// counted.
	        	List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
	        	for (ActivityManager.RunningServiceInfo rsi : runningServices)
	        	{
	        		if (TransService.class.getName().equals(rsi.service.getClassName()))
	        		{
	        			demonRunning = true;
	        		}
	        	}
	        	
	        	// A restart needs both a missing service and a connected secondary display; with
	        	// no such display a stopped service stays stopped and is checked again on the next
	        	// tick.
	        	boolean wifiDisplay = isWifiDisplayConnected(context);
	        	if (wifiDisplay)
	        	{
    	        	//if the demon is not running, start it again
    	        	if (!demonRunning)
    	        	{
    	        		Log.d("CalvotiaApplication", "utpcore DemonsWatcher startService");
    	        	    connectServices();
    	        	}
	        	}
	        }
		}
	}

    @Override
    public void onCreate() {
		Log.d("CalvotiaApplication", "utpcore CalvotiaApplication.onCreate");
		
        super.onCreate();

        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        BroadcastReceiver receiver = new TimeTickReceiver();
        // Registered before the first connectServices call, so the watchdog is already active when
        // the service is first started.
        registerReceiver(receiver,filter);
        
        //start calvotia services
        connectServices();
    }

    /**
     * 启动投影服务
     */
    public void connectServices() {
    	Log.d("CalvotiaApplication", "utpcore CalvotiaApplication.connectServices");
    	
        // Calling startService for a service that is already running does not create a second
        // instance; the running one just receives another start command.
        Intent intent = new Intent(CalvotiaApplication.this, TransService.class);
        startService(intent);
    }
    
    @Override
    public void onTerminate() {
    	Log.d("CalvotiaApplication", "utpcore CalvotiaApplication.onTerminate");
    	super.onTerminate();
    }

    /**
     * TargetApi only silences the lint check and adds no runtime guard, so callers must already be
     * on API 17 or later for DisplayManager and getRealSize.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isWifiDisplayConnected(Context context)
    {
    	DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
    	Display[] displays = dm.getDisplays();
    	Point displaySize = new Point();
    	for (Display display : displays)
    	{
    		//skip the default display
    		if (display.getDisplayId() == Display.DEFAULT_DISPLAY) continue;
    		
    		//skip invalid display
    		if (!display.isValid()) continue;
    		
    		// Example: a valid secondary display of 1920x1080 returns true, while 320x480 returns
    		// false because its width is under 480.
    		display.getRealSize(displaySize);
    		if (displaySize.x >= 480 && displaySize.y >= 480)
    		{
    			Log.d("CalvotiaApplication", "isWifiDisplayConnected true");
    			return true;
    		}
    		//only the first valid secondary display is checked
    		break;
    	}
    	
    	Log.d("CalvotiaApplication", "isWifiDisplayConnected false");
    	return false;
    }
}
