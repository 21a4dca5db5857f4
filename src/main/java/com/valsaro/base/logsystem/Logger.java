package com.valsaro.base.logsystem;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.logsystem.bean.LogItem;

/**
 * Play statistics. Their collecting server is outside this project, so the records are written
 * to the log only.
 */
public class Logger {

    public static void log(LogItem item) {
        if (item != null) {
            LogManager.d("Logger", "log type " + item.getItemType() + " " + item.fillParams());
        }
    }
}
