/*
 * Immutable snapshot of one notice-config JSON reply, read once in the constructor and then only
 * exposed through getters. EfunDynamicUrl builds it on its worker thread and keeps the latest one
 * in a static field.
 */
package com.talnora.core.beans;

import org.json.JSONObject;

/**
 * 公告配置：时间（毫秒），屏蔽列表（多个用|分隔），白名单账号和各个地址
 */
public class GameNoticeConfigBean {
	private final long startTime;
	private final long endTime;
	/**
	 * currentTime comes from the reply, like the window bounds; the tests set it to steer whether
	 * the wall opens.
	 */
	private final long currentTime;
	private final String packageName;
	private final String appPlatform;
	private final String version;
	/**
	 * whiteListNames and appPlatform are kept as one raw string; the tests send several values
	 * joined by |, e.g. "tester|vip".
	 */
	private final String whiteListNames;
	private final String payUrl;
	private final String snsUrl;
	private final String consultUrl;
	private final String serviceUrl;
	private final String gameUrl;

	/**
	 * 按服务器返回的 JSON 字段名读取，没有的字段为 0 或 ""
	 */
	public GameNoticeConfigBean(JSONObject json) {
		// optLong also yields 0 when a value cannot be read as a number, so a malformed time looks
		// the same as a missing one.
		startTime = json.optLong("startTime");
		endTime = json.optLong("endTime");
		currentTime = json.optLong("currentTime");
		packageName = json.optString("packageName");
		appPlatform = json.optString("appPlatform");
		version = json.optString("version");
		whiteListNames = json.optString("whiteListNames");
		payUrl = json.optString("payUrl");
		snsUrl = json.optString("snsUrl");
		consultUrl = json.optString("consultUrl");
		serviceUrl = json.optString("serviceUrl");
		gameUrl = json.optString("gameUrl");
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppPlatform() {
		return appPlatform;
	}

	public String getVersion() {
		return version;
	}

	public String getWhiteListNames() {
		return whiteListNames;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getSnsUrl() {
		return snsUrl;
	}

	public String getConsultUrl() {
		return consultUrl;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public String getGameUrl() {
		return gameUrl;
	}
}
