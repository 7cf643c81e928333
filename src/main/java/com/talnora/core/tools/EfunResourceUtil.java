/*
 * Resolves a string resource by name at run time; an unknown name gives id 0, which getString
 * rejects.
 */
package com.talnora.core.tools;

import android.content.Context;

public class EfunResourceUtil {

	/**
	 * @return 应用中该名称的 string 资源
	 */
	public static String findStringByName(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
