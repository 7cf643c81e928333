/*
 * Reads device and app facts through Android services: the versionName of this app's own package,
 * with "" if the package lookup fails, and the MAC address from the current Wi-Fi connection info.
 */
package com.talnora.core.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

public class EfunLocalUtil {

	/**
	 * @return manifest 中的 versionName
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return Wi-Fi 的 MAC 地址
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
