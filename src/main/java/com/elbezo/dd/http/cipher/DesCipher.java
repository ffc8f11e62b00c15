/*
 * Creates a fresh DES Cipher for each call. encrypt turns UTF-8 text into Base64, decrypt reverses
 * it, and a null text gives null.
 */
package com.elbezo.dd.http.cipher;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（ECB/PKCS5Padding），密文以 Base64 文本保存。密钥取前 8 个字节。
 */
public class DesCipher {

	public static String encrypt(String text, String key) throws Exception {
		if (text == null) {
			return null;
		}
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		if (text == null) {
			return null;
		}
		// Expects NO_WRAP Base64 such as encrypt produces. A wrong key usually fails on the
		// padding and throws.
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec throws if the key's UTF-8 form has fewer than 8 bytes.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
