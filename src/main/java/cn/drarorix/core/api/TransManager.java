/*
 * Facade that apps use to drive the projection service. Most methods forward to the TransService
 * singleton when it exists and otherwise do nothing or return false. Setting methods first persist
 * their value through SharedPreferenceModule, so the value is kept even while the service is down.
 * The constructor initialises the preference and database modules and publishes itself in
 * sCalvotiaManager, so it must run before the setting methods are used.
 * registerDeviceEventListener subscribes the instance to EventBus, so onEventMainThread reacts to
 * connection and side-bar messages until onDestroy unregisters it.
 */
package cn.drarorix.core.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.drarorix.core.entity.Task;
import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.store.FoneDatabase;
import cn.drarorix.core.lib.store.SharedPreferenceModule;
import cn.drarorix.core.lib.store.TaskAdapter;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.ITransDevice;

import de.greenrobot.event.EventBus;

public class TransManager {
    /*****touchpad****/
    public static final String ACTION_CANCEL_PAIRED = "cn.transphone.utp.action.CANCEL_PAIRED";
    public static final String ACTION_SELECT_PAIRED = "cn.transphone.utp.action.SELECT_PAIRED";
    public static final String ACTION_DISCONNECT = "cn.transphone.utp.DISCONNECT";
    public static final String PAIRED_BLUETOOTH_DEVICE_CHANGED = "paired_changed";
    public static final String UPDATE_SOFTWARE = "update_software";

    /**
     * Wi-Fi band codes; FREQ_UNKNOW (-1) means the band could not be determined.
     */
    public static final int FREQ_24GHZ = 1;
    public static final int FREQ_5GHZ = 2;
    public static final int FREQ_UNKNOW = -1;

    /*****for default activities****/
    public static final String ACTION_DEVICE_STATE_CHANGED = "cn.transphone.utp.action.DEVICE_STATE_CHANGE";
    public static final String ACTION_STATE_CHANGED = "cn.transphone.utp.action.STATE_CHANGED";
    public static final String ACTION_BATTERY_CHANGED = "cn.transphone.utp.action.BATTERY_CHANGED";
    public static final String ACTION_BRIGHTNESS = "brightness";
    public static final String ACTION_RATE_CHANGED = "cn.transphone.utp.action.RATE_CHANGED";
    public static final String ACTION_TRANSPHONE_MODE = "cn.transphone.utp.action.TRANSPHONE_MODE";
    public static final String ACTION_UPDATE_CONFIG = "cn.transphone.utp.action.UPDATE_CONFIG";
    public static final String ACTION_CONFIG_CHANGED = "cn.transphone.utp.action.CONFIG_CHANGED";
    public static final String EXTRA_BATTERY_LEVEL = "level";
    public static final String EXTRA_TRANSPHONE_MODE = "transphoneMode";
    public static final String EXTRA_TRANSROT = "transrot";
    public static final String TRANSPHONE_MODE_PHONE = "phone";
    public static final String TRANSPHONE_MODE_PAD = "pad";
    public static final String TRANSPHONE_MODE_PC = "pc";

    /**
     * Values accepted by switchMode.
     */
    public static final int MODE_ANDROID = 0;
    public static final int MODE_IOS = 1;
    public static final int MODE_WINDOWS = 2;

    public static final int SETTING_PADWAKE_OFF = 0;
    public static final int SETTING_PADWAKE_ON = 1;

    /**
     * Values passed to setTransOrientation; onResume always applies SETTING_TRANSROT_LANDSCAPE.
     */
    public static final int SETTING_TRANSROT_FREE = 1;
    public static final int SETTING_TRANSROT_LANDSCAPE = 2;
    public static final int SETTING_TRANSROT_PORTRAIT = 3;

    /**
     * Visibility modes stored under the floatwin key by setSideBarVisibility.
     */
    public static final int SETTING_FLOATWIN_NONE = 0;
    public static final int SETTING_FLOATWIN_PROJECTION_SHOW = 1;
    public static final int SETTING_FLOATWIN_ACTIVE_SHOW = 2;
    public static final int SETTING_FLOATWIN_SHOW_ALWAYS = 3;

    /**
     * Visibility modes stored under the taskbar key by setTaskBarVisibility.
     */
    public static final int SETTING_TASKBAR_NONE = 0;
    public static final int SETTING_TASKBAR_PROJECTION_SHOW = 1;
    public static final int SETTING_TASKBAR_ACTIVE_SHOW = 2;
    public static final int SETTING_TASKBAR_SHOW_ALWAYS = 3;

    /**
     * Values meant for setChannelChoice, which only stores them under channel_choice.
     */
    public static final int CHANNEL_PROJECTION = 1;
    public static final int CHANNEL_ALL = 2;

    public static final int FLAG_WLAN_BAND_CHECK_DISABLE = 1;
    /**
     * Static handle to the most recently constructed manager; each new instance overwrites it in
     * the constructor.
     */
    public static TransManager sCalvotiaManager = null;

    /**
     * Context from the constructor, used to start and stop TransService and to launch the side-bar
     * home activity.
     */
    Context context;

    boolean enabled;
    ITransDevice activeDevice;
    Intent sideBarHomeIntent;
    Intent sideBarMyAppIntent;
    Intent notificationHomeIntent;

    /**
     * Both store modules are initialised here with the given context before this instance becomes
     * reachable through sCalvotiaManager.
     */
    public TransManager(Context con) {
        L.v("TransManager", "CalvotiaManager", "start");
        context = con;
        SharedPreferenceModule.init(context);
        FoneDatabase.init(context);
        sCalvotiaManager = this;
    }

    /*****utp manager****/

    public void startService() {
        L.v("TransManager", "startService", "start");
        Intent service = new Intent(context, TransService.class);
        context.startService(service);
    }

    /**
     * Every resume forces landscape projection, overriding any orientation set earlier. If the
     * service is not running, the request is only logged as an error.
     */
    public void onResume() {
        L.v("TransManager", "onResume", "start");

        setTransOrientation(TransManager.SETTING_TRANSROT_LANDSCAPE);
    }

    /**
     * Stops the service and then drops the EventBus subscription, so no further device messages
     * reach this instance.
     */
    public void onDestroy() {
        L.v("TransManager", "onDestroy", "start");
        stopTransService();
        unregisterDeviceEventListener();
    }

    private void stopTransService() {
        L.v("TransManager", "stopService", "start");
        Intent service = new Intent(context, TransService.class);
        context.stopService(service);
    }

    /**
     * 请求连接设备
     * */
    public void requestConnect() {
        // Same pattern as the other forwarding methods: with no running service the request is
        // silently dropped, not queued.
        if (TransService.getInstance() != null) {
            TransService.getInstance().requestConnect();
        }
    }

    public void requestDisconnect() {
        if (TransService.getInstance() != null) {
            TransService.getInstance().requestDisconnect();
        }
    }

    /**
     * 获取当前活动的设备实例
     * */
    public ITransDevice getActiveDevice() {
        return activeDevice;
    }

    /**
     * 查询是否已连接Miracast设备
     */
    public boolean isMiracastConnected() {
        // Reports false whenever the service is not running, so false can mean either no link or
        // no service.
        if (TransService.getInstance() != null) {
            return TransService.getInstance().isMiracastConnected();
        } else {
            return false;
        }
    }

    /**
     * 查询是否已连接网络设备
     */
    public boolean isTransConnected() {
        if (TransService.getInstance() != null) {
            return TransService.getInstance().isTransConnected();
        } else {
            return false;
        }
    }

    /**
     * 查询是否已连接活动设备
     */
    public boolean isActiveConnected() {
        if (TransService.getInstance() != null) {
            return TransService.getInstance().isActiveConnected();
        } else {
            return false;
        }
    }

    /**
     * 切换模式
     * 
     * @param model MODE_ANDROID MODE_IOS  MODE_WINDOWS
     */
    public void switchMode(int model) {
        if (TransService.getInstance() != null) {
            TransService.getInstance().switchMode(model);
        }
    }

    /**
     * 返回android安卓设备主屏幕
     */
    public void backDeviceHome() {
        if (TransService.getInstance() != null) {
            TransService.getInstance().backDeviceHome();
        }
    }

    /**
     * 远程升级设备
     */
    public void upgradeDevice(boolean isCalvoTia, String url) {
        if (TransService.getInstance() != null) {
            TransService.getInstance().upgradeDevice(isCalvoTia, url);
        }
    }

    /*****transphoneDeviceBase******/
    public void connectWifi(String deviceAddress, String deviceName) {
        if (TransService.getInstance() != null) {
            TransService.getInstance().connectWifi(deviceAddress, deviceName);
        }
    }

    public void connectRCtrl() {
        if (TransService.getInstance() != null) {
            TransService.getInstance().connectRCtrl();
        }
    }

    public void disconnectP2p() {
        if (TransService.getInstance() != null) {
            TransService.getInstance().disconnectP2p();
        }
    }

    /****local*****/

    /**
     * 设置设备亮度
     */
    public void setDeviceBrightness(int val) {
        if (TransService.getInstance() != null) {
            TransService.getInstance().setDeviceBrightness(val);
        }
    }

    /**
     * 激活/锁定安卓设备
     */
    public void activeDevice(boolean enableOrDisable) {
        if (TransService.getInstance() != null) {
            TransService.getInstance().activeDevice(enableOrDisable);
        }
    }

    /**
     * Adds the task, then calls deleteTaskByLimit with task_max_count. That limit is 10 until
     * setTaskBarMaxCount stores another value. The limit is read after the add, so the new task is
     * included in the count.
     */
    public void addTask(Task task)
    {
    	Log.v("TransManager", "addTask taskPackageName=" + task.taskPackageName + " taskActivityName=" + task.taskActivityName);
        TaskAdapter.getInstance().addTask(task);
        int taskMax = SharedPreferenceModule.getInstance().getInt("task_max_count", 10);
        TaskAdapter.getInstance().deleteTaskByLimit(taskMax);
    }

    /*****pad 内部配置*****/
    public void setMouseSpeedSetting(float value) {
        // The value is saved before forwarding, so it persists even when no service is running to
        // apply it now.
        SharedPreferenceModule.getInstance().setFloat("mousespeed", value);
        if (TransService.getInstance() != null) {
            TransService.getInstance().setMouseSpeedSetting(value);
        }
    }

    public float getMouseSpeedSetting() {
        // Reads back the value stored by setMouseSpeedSetting; no default is passed here, unlike
        // the task_max_count read in addTask.
        return SharedPreferenceModule.getInstance().getFloat("mousespeed");
    }


    public void setChannelChoice(int value){
        // Only persisted; nothing is forwarded to the service here.
        SharedPreferenceModule.getInstance().setInt("channel_choice", value);
    }

    public void setPadAwakeSetting(boolean value) {
        // Persisted first; when the service is missing the stored value stays but the change is
        // only logged as an error.
        SharedPreferenceModule.getInstance().setBoolean("padwake", value);
        if (TransService.getInstance() != null) {
            TransService.getInstance().setPadAwakeSetting(value);
        } else {
            L.e("TransManager", "setPadAwakeSetting", "getInstance=null" + " value="+value);
        }
    }

    /**
     * 设置投影活动设备的方向 横屏、竖屏
     * */
    public void setTransOrientation(int value) {
        if (TransService.getInstance() != null) {
            TransService.getInstance().setTransOrientation(value);
        } else {
            L.e("TransManager", "setTransOrientation", "getInstance=null" + " value="+value);
        }
    }

    /*******注册触感小精靈事件*******/
    public void setSideBarHomeIntent(Intent intent) {
        // Kept in memory only, not persisted. onEventMainThread starts this intent on
        // DEVICE_SIDE_BAR_HOME, so it must be set before that message arrives.
        sideBarHomeIntent = intent;
    }

    public void setSideBarMyAppIntent(Intent intent) {
        sideBarMyAppIntent = intent;
    }

    public void setNotificationHomeIntent(Intent intent) {
        notificationHomeIntent = intent;
    }

    /**
     * 修改小精靈的可見模式
     */
    public void setSideBarVisibility(int visibility) {
        // With the service running, its field is written directly and notifyConfigChanged tells it
        // to reapply; otherwise only the stored floatwin value changes.
        SharedPreferenceModule.getInstance().setInt("floatwin", visibility);
        if (TransService.getInstance() != null) {
            TransService.getInstance().floatWindowMode = visibility;
            TransService.getInstance().notifyConfigChanged();
        }
    }

    /**
     * 修改小精灵任务夹的可见模式
     */
    public void setTaskBarVisibility(int visibility) {
        // Same flow as setSideBarVisibility, using the taskbar key and the service's taskbarMode
        // field.
        SharedPreferenceModule.getInstance().setInt("taskbar", visibility);
        if (TransService.getInstance() != null) {
            TransService.getInstance().taskbarMode = visibility;
            TransService.getInstance().notifyConfigChanged();
        }
    }

    /**
     * 设置最近任务栏里的任务最大数目
     */
    public void setTaskBarMaxCount(int taskBarMaxCount) {
        // Takes effect on the next addTask call, which trims using this stored count.
        SharedPreferenceModule.getInstance().setInt("task_max_count", taskBarMaxCount);
    }

    /****消息事件回调 *****/
    public void registerDeviceEventListener() {
        // greenrobot EventBus rejects registering the same subscriber twice, so the isRegistered
        // check makes repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void unregisterDeviceEventListener() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers TransCoreMessage posts to this method on the main thread, going by its
     * name, and only while registerDeviceEventListener is in effect.
     */
    public void onEventMainThread(TransCoreMessage event) {
        switch (event.what) {
            case TransCoreMessage.DEVICE_CONNECTED:
                // Only a display-type link calls updateBrightnessSetting(false); other connection
                // types leave brightness handling unchanged. Any disconnect calls it with true.
                if (event.args == TransCoreMessage.TRANS_LINK_DISPLAY_TYPE) {
                    if (TransService.getInstance() != null) {
                        TransService.getInstance().updateBrightnessSetting(false);
                    }
                }
                break;
            case TransCoreMessage.DEVICE_DIS_CONNECTED:
                if (TransService.getInstance() != null) {
                    TransService.getInstance().updateBrightnessSetting(true);
                }
                break;
            case TransCoreMessage.DEVICE_SIDE_BAR_HOME:
            	L.v("TransManager", "onEventMainThread", "DEVICE_SIDE_BAR_HOME");
                // Uses the intent given to setSideBarHomeIntent; startActivity is called on the
                // stored context, not on an Activity.
                context.startActivity(sideBarHomeIntent);
                break;
            // USB insert and removal are only logged here; no further action is taken.
            case TransCoreMessage.ITEM_USB_INSERT:
            	L.v("TransManager", "onEventMainThread", "ITEM_USB_INSERT");
                break;
            case TransCoreMessage.ITEM_USB_PULL_OUT:
            	L.v("TransManager", "onEventMainThread", "ITEM_USB_PULL_OUT");
                break;
            default:
                break;

        }
    }
}
