/*
 * Shared constants: broadcast action names, the key for the stored channel choice, Handler message
 * codes, and the SharedPreferences file name and keys that PreferenceUtil and its callers use.
 */
package cn.drarorix.core.other;

public class ConstantsInternal {

    public static final String TAG = "ConstantsInternal";
    public static final String ACTION_DEVICE_CONNECTED = "action_device_connected";
    public static final String ACTION_DEVICE_DIS_CONNECTED = "action_device_dis_connected";
    /**
     * TransLinkManager reads this key with a default of 2: value 2 opens both the RCtrl and WiFi
     * Direct links, 1 only the WiFi Direct link, and any other value neither.
     */
    public static final String CHANNEL_CHOICE = "channel_choice";


    public static final int MSG_WHAT_HIDE_WINDOW = 0x01;	//隐藏悬浮窗
    public static final int MSG_WHAT_UPDATE_FLOATWIN = 0x02;	//更新FloatWindow
    public static final int MSG_WHAT_ENABLE_TASKBAR = 0x03; //开关任务栏
    public static final int MSG_WHAT_UPDATE_TASKBAR = 0x04; //刷新任务栏

    public static class Preference {
        /**
         * PreferenceUtil uses this as the name of the preferences file itself, not as a key inside
         * it.
         */
        public static final String PREFERENCE_KEY = "UTP_PREFERENCE";
        /**
         * 手机(或平板等)锁屏的时候是否锁住屏幕横竖屏
         */
        public static final String KEY_LOCK_SCREEN_ORIENTATION = "lock_ley";
        /**
         * 测试transpad触控转换
         */
        public static final String KEY_TEST_CALVOTIA_MODE = "calvotia_mode";
        /**
         * 是否启用悬浮窗(虚拟小鼠)
         */
        public static final String KEY_FLOAT_WINDOW = "float_window_key";
        /**
         * 是否启用悬浮窗桌面以来(桌面情况下没有悬浮窗)
         */
        public static final String KEY_FLOAT_WINDOW_DESK_ONLY = "float_window_desk_only_key";
    }
}
