/*
 * Null-or-empty checks, in which whitespace counts as content, and an MD5 digest of UTF-8 text as
 * hex.
 */
package com.talnora.core.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EfunStringUtil {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * @return UTF-8 文本的 MD5 十六进制串，upperCase 为 true 时大写
	 */
	public static String toMd5(String text, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two unsigned digits, so a byte of -1 gives "ff" and the result is
			// always 32 characters, matching the tests' BigInteger %032x form.
			for (byte b : digest) {
				hex.append(String.format(upperCase ? "%02X" : "%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
