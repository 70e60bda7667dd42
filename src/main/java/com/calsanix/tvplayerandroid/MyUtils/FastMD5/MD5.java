package com.calsanix.tvplayerandroid.MyUtils.FastMD5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hash of the bytes given to Update, computed by the platform's MessageDigest.
 */
public class MD5 {

	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	private MessageDigest digest;

	public MD5() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void Update(byte b) {
		digest.update(b);
	}

	public void Update(byte[] buffer, int offset, int length) {
		digest.update(buffer, offset, length);
	}

	/**
	 * Returns the hash of all data so far; later Updates go on from the same data.
	 */
	public byte[] Final() {
		try {
			return ((MessageDigest) digest.clone()).digest();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hex, two characters a byte.
	 */
	public static String asHex(byte[] hash) {
		char[] buf = new char[hash.length * 2];
		for (int i = 0, x = 0; i < hash.length; i++) {
			buf[x++] = HEX_CHARS[(hash[i] >>> 4) & 0xf];
			buf[x++] = HEX_CHARS[hash[i] & 0xf];
		}
		return new String(buf);
	}
}
