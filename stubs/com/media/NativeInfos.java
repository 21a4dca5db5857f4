// Stand-in for the LeTV native CPU probe (com.media.NativeInfos, a JNI library): no native decoder
// is present, so it reports support level 0 and no VFP/NEON, which makes the SDK ask for mp4.
package com.media;

public class NativeInfos {
    public static int getSupportLevel() {
        return 0;
    }

    public static boolean ifSupportVfpOrNeon() {
        return false;
    }
}
