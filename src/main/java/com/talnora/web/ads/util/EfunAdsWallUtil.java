/*
 * Scales a text size by the screen diagonal, taken as pixels over 160 times density, and truncates
 * the product to an int.
 */
package com.talnora.web.ads.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class EfunAdsWallUtil {
	
	public static int setTextSize(Context context, float size) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();// 通过这个拿到屏幕宽高
		float hx = m.heightPixels;//取高
		float wx = m.widthPixels;//取宽
		float dp = m.density;//取密度
		double i = Math.sqrt(hx * hx + wx * wx) / (160 * dp);// 结合密度和像素算出距离比例
		return (int) (i * size);
	}
}
