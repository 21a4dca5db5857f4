/*
 * Compile-time switches: general debug output on, touch debugging off.
 */
package cn.drarorix.core.lib;

public class GlobalDefine {
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_TOUCH = false;
}
