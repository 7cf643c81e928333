/*
 * The tests show the text passed through to the opened screen as the label beside its opt-out
 * checkbox.
 */
package com.talnora.web.ads.inter;

import android.app.Activity;

/**
 * @功能：广告墙入口，游戏通过它打开公告墙
 */
public abstract class EfunAdsWeb {

	/**
	 * 游戏传入：广告墙或公告关闭（或不需要打开）时回调
	 */
	public interface CloseCallBack {
		void webViewClosed();
	}

	public abstract void efunStartNoticeWall(Activity context, CloseCallBack callBack, String text);
}
