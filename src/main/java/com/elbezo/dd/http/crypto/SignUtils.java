package com.elbezo.dd.http.crypto;

import com.elbezo.dd.http.cipher.DesCipher;

/**
 * Encrypts the query of a signed link (DES, Base64 text) with the key shared with the server.
 */
public class SignUtils {

	public static String encrypt(String text, String key) throws Exception {
		return DesCipher.encrypt(text, key);
	}
}
