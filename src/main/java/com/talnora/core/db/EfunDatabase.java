/*
 * Thin reads of app-private SharedPreferences files; a missing key gives false or "", never null,
 * and mode 0 used elsewhere opens the same files.
 */
package com.talnora.core.db;

import android.content.Context;

/**
 * 按文件名读取 SharedPreferences 中的值
 */
public class EfunDatabase {

	public static boolean getSimpleBoolean(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static String getSimpleString(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}
}
