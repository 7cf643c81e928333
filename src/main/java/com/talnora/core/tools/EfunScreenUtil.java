/*
 * Hands out one lazily created shared instance; isPortrait reads the configuration on every call,
 * so it follows rotation, and a square or undefined orientation gives false.
 */
package com.talnora.core.tools;

import android.content.Context;
import android.content.res.Configuration;

public class EfunScreenUtil {
	private static EfunScreenUtil instance;

	public static EfunScreenUtil getInStance(Context context) {
		if (instance == null) {
			instance = new EfunScreenUtil();
		}
		return instance;
	}

	/**
	 * @return true：竖屏
	 */
	public boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
