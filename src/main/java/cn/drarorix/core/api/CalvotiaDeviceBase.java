/*
 * Empty class with no fields or methods; it adds no state or behaviour.
 */
package cn.drarorix.core.api;

public class CalvotiaDeviceBase {
}
