/*
 * Static helpers that reach BluetoothDevice pairing methods by reflection. Each helper looks up a
 * method by name on the supplied class, invokes it on the supplied device and returns its Boolean
 * result. createBond, removeBond, cancelPairingUserInput and cancelBondProcess pass every lookup
 * or invocation failure on to the caller. setPin and setPairingConfirmation catch those failures
 * and return a fixed or default value instead. printAllInform logs the public method and field
 * names of a class, which are the names these lookups can find.
 */
package cn.drarorix.core.lib.base;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ClsUtils {
	/**
	 * 与设备配对
	 */
	public static final boolean createBond(Class btClass,BluetoothDevice btDevice)throws Exception {
		// getMethod finds public methods, inherited ones included. If no method has this name,
		// NoSuchMethodException is thrown. An exception raised inside the call arrives wrapped in
		// InvocationTargetException, and both reach the caller.
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	/**
	 * 与设备解除配对
	 */
	public static final boolean removeBond(Class btClass , BluetoothDevice btDevice)throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	/**
	 * 通过反射调用setPin，总是返回true
	 */
	public static final boolean setPin(Class btClass, BluetoothDevice btDevice,String pin) throws Exception {
		try {
			// Unlike the getMethod lookups, getDeclaredMethod only sees methods declared by
			// btClass itself, so btClass must be the class that declares setPin. pin.getBytes
			// encodes the PIN with the platform default charset.
			Method setPinMethod = btClass.getDeclaredMethod("setPin",new Class[] { byte[].class });
			Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[] { pin.getBytes() });
			// The invoked result is only logged; it never reaches the return value.
			Log.e("cn.transphone.utp.lib.base.ClsUtils", "setPin returnValue " + returnValue);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failures, including a null pin, are only printed above, so this result tells the caller
		// nothing about success.
		return true;
	}

	// 取消用户输入
	public static final boolean cancelPairingUserInput(Class btClass,BluetoothDevice device) throws Exception {
		Method cancelInputMethod = btClass.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelInputMethod.invoke(device);
		return returnValue.booleanValue();
	}

	// 取消配对
	public static final boolean cancelBondProcess(Class btClass,BluetoothDevice device) throws Exception {
		Method cancelBondMethod = btClass.getMethod("cancelBondProcess");
		Boolean returnValue = (Boolean) cancelBondMethod.invoke(device);
		return returnValue.booleanValue();
	}

	/**
	 * 通过反射调用setPairingConfirmation，失败时返回false
	 */
	public static final boolean setPairingConfirmation(Class btClass,
			BluetoothDevice btDevice, boolean confirm) throws Exception {
		Boolean returnValue = false;
		try {
			// The parameter type must be given as the primitive boolean.class to match. The
			// confirm argument is boxed for invoke and unwrapped again by reflection.
			Method setConfirmationMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
			returnValue = (Boolean) setConfirmationMethod.invoke(btDevice, confirm);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	// 打印对象的详细信息
	public static final void printAllInform(Class clsShow) {
		try {
			// 取得所有方法
			Method[] hideMethod = clsShow.getMethods();
			int i = 0;
			for (; i < hideMethod.length; i++) {
				Log.e("cn.transphone.utp.lib.base.ClsUtils", "method name " + hideMethod[i].getName() + ";and the i is:" + i);
			}
			// 取得所有公共字段
			Field[] allFields = clsShow.getFields();
			for (i = 0; i < allFields.length; i++) {
				Log.e("cn.transphone.utp.lib.base.ClsUtils", "Field name " + allFields[i].getName());
			}
		} catch (SecurityException e) {
			Log.e("cn.transphone.utp.lib.base.ClsUtils", "printAllInform fail", e);
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
			Log.e("cn.transphone.utp.lib.base.ClsUtils", "printAllInform fail", e);
		}
	}
}
