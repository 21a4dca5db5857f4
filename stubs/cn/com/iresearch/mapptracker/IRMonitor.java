// Stand-in for the iResearch app tracker SDK (cn.com.iresearch.mapptracker.IRMonitor): keeps open events locally, sends nothing.
package cn.com.iresearch.mapptracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IRMonitor {
    private static IRMonitor instance;
    private final Map<String, Map<String, String>> openEvents = new HashMap<String, Map<String, String>>();
    private String appKey;

    public static synchronized IRMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new IRMonitor();
        }
        return instance;
    }

    public void Init(String appKey, String deviceId, boolean debug) {
        this.appKey = appKey;
    }

    public void onEventStart(String eventId, String label, Map<String, String> properties) {
        openEvents.put(eventId + "/" + label, properties);
    }

    public void onEventEnd(String eventId, String label) {
        openEvents.remove(eventId + "/" + label);
    }
}
