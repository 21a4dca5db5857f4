// Stand-in for the iResearch video tracker SDK's debug switch (cn.com.iresearch.mvideotracker.VVUtil).
package cn.com.iresearch.mvideotracker;

public class VVUtil {
    public static boolean isDebug = false;
}
