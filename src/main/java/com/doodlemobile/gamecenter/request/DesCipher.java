/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding under one static key,
 * carrying the ciphertext as Base64 text. encrypt turns the UTF-8 bytes into cipher bytes and then
 * into Base64, and decrypt reverses those steps. An exception in either step is printed and the
 * method returns the empty string it started with.
 */
package com.doodlemobile.gamecenter.request;

import biz.source_code.base64Coder.Base64Coder;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
	/**
	 * Built once when the class loads and shared by every encrypt and decrypt call.
	 */
	private static Key key = createKey("DES_KEY_PLACEHOLDER");

	public static String encrypt(String plain) {
		String encoded = "";
		try {
			byte[] cipherBytes = encryptBytes(plain.getBytes("UTF8"));
			encoded = new String(Base64Coder.encode(cipherBytes));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encoded;
	}

	private static byte[] encryptBytes(byte[] plainBytes) {
		byte[] cipherBytes = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipherBytes = cipher.doFinal(plainBytes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cipherBytes;
	}

	public static String decrypt(String encoded) {
		String plain = "";
		try {
			byte[] plainBytes = decryptBytes(Base64Coder.decode(encoded));
			plain = new String(plainBytes, "UTF8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return plain;
	}

	private static byte[] decryptBytes(byte[] cipherBytes) {
		byte[] plainBytes = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			plainBytes = cipher.doFinal(cipherBytes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return plainBytes;
	}

	// DES uses only the first 8 bytes of the key string
	private static Key createKey(String keyText) {
		Key key = null;
		try {
			// getBytes() uses the platform default charset, so the key bytes for non-ASCII key
			// text depend on the platform.
			byte[] keyBytes = keyText.getBytes();
			byte[] desKey = new byte[8];
			// Copies at most 8 bytes, and any bytes the source cannot fill stay zero; a 3-byte
			// string gives those 3 bytes followed by 5 zero bytes.
			for (int i = 0; i < keyBytes.length && i < desKey.length; i++) {
				desKey[i] = keyBytes[i];
			}
			key = new SecretKeySpec(desKey, "DES");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return key;
	}
}
