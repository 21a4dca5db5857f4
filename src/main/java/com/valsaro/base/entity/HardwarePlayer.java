package com.valsaro.base.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaro.base.utils.AppContext;

/**
 * Hardware decoding: the server's advice for this device and the user's own choice per
 * definition.
 */
public class HardwarePlayer {

    /** The server's advice for this device: -1 never, -2 ask, 1 allowed. */
    public static class HardwarePlayerUserSetting {

        private int value = -1;

        public int getValue() {
            return value;
        }
    }

    public static class HardwarePlayerUtil {

        private static HardwarePlayerUtil instance;

        private HardwarePlayerUserSetting setting;

        public static synchronized HardwarePlayerUtil getInstance() {
            if (instance == null) {
                instance = new HardwarePlayerUtil();
            }
            return instance;
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("valsaro_hardware_player", Context.MODE_PRIVATE);
        }

        /** -1 when hardware decoding is not to be used here, -2 when unknown, else 1. */
        public int getUserSettingValue() {
            return setting == null ? -2 : setting.getValue();
        }

        public boolean shouldUseHardwarePlayer(String definitionName) {
            return getUserSettingValue() != -1
                    && prefs(AppContext.getContext()).getBoolean(definitionName, false);
        }

        public void changeUserSetting(Context context, String definitionName, boolean hardware) {
            prefs(context).edit().putBoolean(definitionName, hardware).commit();
        }
    }
}
