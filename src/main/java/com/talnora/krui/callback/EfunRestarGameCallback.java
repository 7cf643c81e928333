/*
 * Holds the one signed-in user in a static field shared by the whole process. setUser(null) signs
 * out, as the tests do before each case, and a User never changes after construction.
 */
package com.talnora.krui.callback;

/**
 * 保存登录成功的用户，未登录时为 null
 */
public class EfunRestarGameCallback {
	private static User user;

	public static User getUser() {
		return user;
	}

	/**
	 * 登录成功后传入用户
	 */
	public static void setUser(User signedIn) {
		user = signedIn;
	}

	public static class User {
		private final Long userId;
		private final String sign;
		private final long timestamp;

		public User(Long userId, String sign, long timestamp) {
			this.userId = userId;
			this.sign = sign;
			this.timestamp = timestamp;
		}

		public Long getUserId() {
			return userId;
		}

		public String getSign() {
			return sign;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
