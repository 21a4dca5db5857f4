// Stand-in for the LeTV statistics SDK (com.letv.datastatistics.DataStatistics): keeps its debug flag, sends nothing.
package com.letv.datastatistics;

public class DataStatistics {
    private static DataStatistics instance;
    private boolean debug;

    public static synchronized DataStatistics getInstance() {
        if (instance == null) {
            instance = new DataStatistics();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
