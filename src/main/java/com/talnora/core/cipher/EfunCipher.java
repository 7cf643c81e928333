/*
 * Encrypts text with one fixed AES key in CBC mode, drawing a fresh random 16-byte IV on every
 * call, so equal texts almost never encrypt alike. The IV goes in front of the ciphertext and the
 * whole is Base64 without line breaks. decryptEfunData reverses that layout, taking the first 16
 * bytes as IV and the rest as ciphertext.
 */
package com.talnora.core.cipher;

import android.util.Base64;

import com.talnora.core.tools.EfunStringUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存数据的加解密：AES/CBC，随机 IV 放在密文前，结果为 Base64 文本
 */
public class EfunCipher {
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"talnora.efun.key".getBytes(StandardCharsets.UTF_8), "AES");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encryptEfunData(String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// copyOf yields the IV followed by zeros the length of the ciphertext, which arraycopy
			// then overwrites; e.g. "hello" pads to 16 bytes, so 32 bytes go out as 44 Base64
			// characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return 明文；空值（未登录）返回 ""
	 */
	public static String decryptEfunData(String text) {
		if (EfunStringUtil.isEmpty(text)) {
			return "";
		}
		try {
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// A wrong key or damaged padding ends here and gives "", the same as an empty input.
			e.printStackTrace();
			return "";
		}
	}
}
