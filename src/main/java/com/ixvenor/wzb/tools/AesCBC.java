/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using one fixed key and one
 * fixed IV from static fields, and passes the ciphertext around as Base64 text. It also
 * URL-encodes strings as UTF-8. Callers use one lazily created shared instance, and both cipher
 * methods take the charset that turns the plain text into bytes and back.
 */
package com.ixvenor.wzb.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class AesCBC {
	/**
	 * Key and IV are turned into bytes with the platform default charset. AES needs a key of 16,
	 * 24 or 32 bytes and CBC needs an IV of exactly 16 bytes, or cipher.init throws.
	 */
	private static String sKey = "YOUR_AES_KEY_16B";
	private static String ivParameter = "YOUR_AES_IV_16BY";
	private static AesCBC instance = null;

	public static AesCBC getInstance() {
		if (instance == null)
			instance = new AesCBC();
		return instance;
	}

	// 加密
	public String encrypt(String input, String charset) {
		byte[] encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes(), "AES");
			IvParameterSpec iv = new IvParameterSpec(
					ivParameter.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

			// The key and IV never change, so the same input and charset always give the same
			// Base64 output.
			encrypted = cipher.doFinal(input.getBytes(charset));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	// urlencode 编码
	public String toURLEncoded(String text) {
		// Null, empty input and any encoding failure below all give an empty string.
		if (text == null || text.equals("")) {
			return "";
		}
		try {

			String str = new String(text.getBytes("UTF-8"), "UTF-8");
			// Spaces become "+" and reserved characters become percent escapes, so "a b&c" becomes
			// "a+b%26c".
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception e) {
		}
		return "";
	}

	// 解密
	public String decrypt(String sSrc, String charset) {
		// Bad Base64, a wrong padding or key, and an unknown charset all end in the literal
		// "error" instead of an exception.
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes(), "AES");
			IvParameterSpec iv = new IvParameterSpec(
					ivParameter.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			byte[] dataBytes = Base64.decode(sSrc, Base64.DEFAULT);
			byte[] original = cipher.doFinal(dataBytes);
			String originalString = new String(original, charset);
			return originalString;
		} catch (Exception e) {
			return "error";
		}

	}
}
