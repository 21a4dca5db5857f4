package cn.calvotia.transpadui.util;

/**
 * The library's log calls under this package's name: the same as cn.drarorix.core.lib.utils.L.
 */
public class L extends cn.drarorix.core.lib.utils.L {
}
