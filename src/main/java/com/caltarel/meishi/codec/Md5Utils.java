/*
 * Computes MD5 digests as lowercase hex strings, either from a byte array through toHex or from a
 * file read in 1024-byte chunks and formatted through BigInteger.
 */
package com.caltarel.meishi.codec;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	/**
	 * Each call gets its own MessageDigest, so concurrent calls share no digest state. The result
	 * is always 32 characters.
	 */
	public static String md5Hex(byte[] mdbytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(mdbytes);
			return toHex(md.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static String toHex(byte[] bytes, String separator) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF turns a negative byte into 0 to 255 before formatting. A single
			// digit gets a leading zero, so 0x0A becomes "0a" and each byte gives exactly two
			// characters.
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex).append(separator);
		}
		return hexString.toString();
	}
	
	
	/**
	 * Returns the MD5 of the file's contents as 32 hex digits, or null on failure.
	 */
	public static String md5File(File file) {
		String strTemp = null;
		if (!file.exists() && !file.isFile()) {
			return strTemp;
		}
		MessageDigest messagedigest = null;
		int length = 1024;
		byte[] buffer = new byte[length];

		try {
			messagedigest = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(file);
			while ((length = fis.read(buffer, 0, buffer.length)) != -1) {
				messagedigest.update(buffer, 0, length);
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return strTemp;
		}
		// BigInteger drops leading zero digits, so a digest whose first byte is 0x00 prints as at
		// most 30 digits. The loop below pads it back to 32.
		BigInteger bi = new BigInteger(1, messagedigest.digest());
		strTemp = bi.toString(16);
		StringBuilder sb = new StringBuilder();
		int needLength = 32 - strTemp.length();
		for (int i = 0; i < needLength; i++)
			sb.append("0");
		sb.append(strTemp);
		return sb.toString();
	}
}
