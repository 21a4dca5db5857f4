package cn.drarorix.core.lib.base;

import android.content.Context;
import android.os.Build;

import cn.drarorix.core.lib.utils.ShellUtils;

import java.io.File;

/**
 * The phone-model support table: entry i of the model, brand and config arrays
 * (R.array.utpcore_model, utpcore_brand, utpcore_config) describes one supported phone. A config
 * is a comma list of the ways the phone can project: "wfd" (Wi-Fi display, touch sent back
 * through the links) and "usb" (USB only). An unlisted phone gets no config.
 */
public class TransphoneConfig {

	private static String supportedModels = "";

	private final String options;

	private TransphoneConfig(String options) {
		this.options = "," + options.replace(" ", "") + ",";
	}

	/**
	 * The entry whose model and brand match this phone (case ignored), or null. devices, when
	 * given, also has to match Build.DEVICE at the same index.
	 */
	public static TransphoneConfig getConfig(Context context, String[] models, String[] brands, String[] configs, String[] devices) {
		StringBuilder list = new StringBuilder();
		TransphoneConfig found = null;
		for (int i = 0; i < models.length && i < brands.length && i < configs.length; i++) {
			if (list.length() > 0) {
				list.append(", ");
			}
			list.append(models[i]);
			if (found == null && models[i].equalsIgnoreCase(Build.MODEL) && brands[i].equalsIgnoreCase(Build.BRAND)
					&& (devices == null || (i < devices.length && devices[i].equalsIgnoreCase(Build.DEVICE)))) {
				found = new TransphoneConfig(configs[i]);
			}
		}
		supportedModels = list.toString();
		return found;
	}

	/**
	 * The models of the table read last, for telling the user which phones are supported.
	 */
	public static String getSupportedModels() {
		return supportedModels;
	}

	/**
	 * Readies the phone for Wi-Fi display projection; false when the config has no "wfd" way or
	 * the system has no Wi-Fi display (before API 17).
	 */
	public boolean prepareDevices() {
		return options.contains(",wfd,") && Build.VERSION.SDK_INT >= 17;
	}

	public boolean isSupportUsb() {
		return options.contains(",usb,");
	}

	/**
	 * True only where a su binary exists and runs a command as root.
	 */
	public static boolean acquireRoot() {
		if (!new File("/system/xbin/su").exists() && !new File("/system/bin/su").exists()) {
			return false;
		}
		return ShellUtils.execCommand("id", true) == 0;
	}
}
