/*
 * Mutable holder of the query parameters that EfunOpenWeb.ininUrlBean fills and that go onto every
 * ad URL. The tests expect each URL's query to begin with timestamp, signature and gameCode in
 * that order, and to carry data as its own parameter.
 */
package com.talnora.web.ads.bean;

/**
 * 广告地址上拼接的请求参数
 */
public class URLBean {
	/**
	 * Boxed, so it is null until filled; the tests build the expected query from this value.
	 */
	private Long timestamp;
	/**
	 * The tests expect the lowercase MD5 of the app key, timestamp, gameCode and activityCode,
	 * joined in that order.
	 */
	private String signature;
	private String gameCode;
	private String activityCode;
	private String versions;
	private String language;
	/**
	 * JSON text holding the signed-in user's userid, sign and timestamp, all as strings; it is ""
	 * while no one is signed in.
	 */
	private String data;
	private String uniqueCode;
	private String roleid;
	private String packageName;
	private String appPlatform;
	private String activityType;
	private String userid;
	private String sign;
	private String login_timestamp;

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUniqueCode() {
		return uniqueCode;
	}

	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppPlatform() {
		return appPlatform;
	}

	/**
	 * 游戏在 ininUrlBean 之后设置平台
	 */
	public void setAppPlatform(String appPlatform) {
		this.appPlatform = appPlatform;
	}

	public String getActivityType() {
		return activityType;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getLogin_timestamp() {
		return login_timestamp;
	}

	public void setLogin_timestamp(String login_timestamp) {
		this.login_timestamp = login_timestamp;
	}
}
