/* Stand-in for the Sohu native player SDK (its native library is not available here): only the members the project calls; it plays through android.media.MediaPlayer. */
package com.sohu.player;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * What the CPU can run, read from the ABIs and /proc/cpuinfo.
 */
public class CPUInfo {

    private static CPUInfo instance;

    private String features = "";

    private CPUInfo() {
        try {
            BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("Features")) {
                    features = line;
                    break;
                }
            }
            in.close();
        } catch (Exception ignored) {
        }
    }

    public static synchronized CPUInfo getInstance() {
        if (instance == null) {
            instance = new CPUInfo();
        }
        return instance;
    }

    /** Only the oldest ARM ABI (no armeabi-v7a or newer). */
    public boolean isARMv6() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (!"armeabi".equals(abi)) {
                return false;
            }
        }
        return Build.SUPPORTED_ABIS.length > 0;
    }

    public boolean isSupportNEON() {
        return features.contains("neon") || features.contains("asimd");
    }
}
