/*
 * Fetches a game's notice config over HTTP on a fresh thread and hands the outcome to the main
 * thread. initGameNoticeConfig clears the static result and runs an EfunCommand that tries the
 * preferred URL, then the spare one, and parses the reply into a GameNoticeConfigBean. It posts
 * the callback to the main looper once execute has returned. Callers read the result with
 * getGameNoticeConfigBean inside that callback, where null means both requests failed or the parse
 * failed.
 */
package com.talnora.core.url;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talnora.core.beans.GameNoticeConfigBean;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 从服务器获取游戏的公告配置
 */
public class EfunDynamicUrl {
	private static GameNoticeConfigBean gameNoticeConfigBean;

	/**
	 * 后台请求首选地址，失败再请求备用地址，结果保存后在主线程回调
	 */
	public static void initGameNoticeConfig(final EfunCommandCallBack callBack, Context context, final String gameCode,
			final String preferredUrl, final String spareUrl) {
		// Cleared first so that a failed fetch cannot leave the previous config visible to the
		// callback.
		gameNoticeConfigBean = null;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final EfunCommand command = new EfunCommand() {
			@Override
			public void execute() {
				String response = request(preferredUrl, gameCode);
				if (response == null) {
					response = request(spareUrl, gameCode);
				}
				// Both URLs failed: the bean stays null, yet the callback below still runs.
				if (response == null) {
					return;
				}
				try {
					gameNoticeConfigBean = new GameNoticeConfigBean(new JSONObject(response));
				} catch (JSONException e) {
					Log.e("efun", "公告配置解析失败:" + e.getMessage());
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				command.execute();
				// Posting only after execute returns means the callback never sees a half-finished
				// fetch.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.cmdCallBack(command);
					}
				});
			}
		}).start();
	}

	/**
	 * @return 最近一次获取到的配置，失败时为 null
	 */
	public static GameNoticeConfigBean getGameNoticeConfigBean(Context context) {
		return gameNoticeConfigBean;
	}

	private static String request(String url, String gameCode) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + "?gameCode=" + URLEncoder.encode(gameCode, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("efun", "公告配置请求失败:" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("efun", "公告配置请求失败:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
