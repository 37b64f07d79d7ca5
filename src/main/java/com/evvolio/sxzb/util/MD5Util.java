/*
 * Turns a string into its MD5 digest as lowercase hex. getSign encodes the text as UTF-8, md5
 * hashes the bytes, and byte2hex writes two hex digits per byte, giving 32 characters.
 */
package com.evvolio.sxzb.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static String getSign(String reqcontent) throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalStateException,
			UnsupportedEncodingException {
		return md5(reqcontent, "UTF-8");
	}

	private static String md5(String s, String charset) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			byte[] bytes = messageDigest.digest(s.getBytes(charset));

			return byte2hex(bytes);

		} catch (Exception e) {

		}
		return s;
	}

	public static String byte2hex(byte[] b) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < b.length; i++) {

			// & 0xFF maps the signed byte to 0–255, e.g. -1 becomes ff rather than ffffffff.
			tmp = (Integer.toHexString(b[i] & 0xFF));
			if (tmp.length() == 1) {// 一位时前面补零
				des += "0";
			}

			des += tmp;
		}

		return des.toLowerCase();
	}
}
