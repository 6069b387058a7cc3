package com.doodlemobile.gamecenter.request;

import biz.source_code.base64Coder.Base64Coder;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
	private static Key key = createKey("DES_KEY_PLACEHOLDER");

	public static String encrypt(String ms) {
		String strMi = "";
		try {
			byte[] mi = encryptBytes(ms.getBytes("UTF8"));
			strMi = new String(Base64Coder.encode(mi));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		}
		return strMi;
	}

	private static byte[] encryptBytes(byte[] ms) {
		byte[] mi = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			mi = cipher.doFinal(ms);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		}
		return mi;
	}

	public static String decrypt(String mi) {
		String strMs = "";
		try {
			byte[] ms = decryptBytes(Base64Coder.decode(mi));
			strMs = new String(ms, "UTF8");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		}
		return strMs;
	}

	private static byte[] decryptBytes(byte[] mi) {
		Cipher cipher = null;
		byte[] ms = null;
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			ms = cipher.doFinal(mi);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		}
		return ms;
	}

	// DES uses only the first 8 bytes of the key string
	private static Key createKey(String strKey) {
		byte[] keyElem = null;
		Key key = null;
		try {
			keyElem = strKey.getBytes();
			byte[] byDesKey = new byte[8];
			for (int i = 0; i < keyElem.length && i < byDesKey.length; i++) {
				byDesKey[i] = keyElem[i];
			}
			SecretKeySpec desKeySpec = new SecretKeySpec(byDesKey, "DES");
			key = desKeySpec;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
		}
		return key;
	}
}
