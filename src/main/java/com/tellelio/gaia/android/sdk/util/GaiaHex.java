/*
 * Converts between byte arrays and lowercase hex text, two characters per byte with the high
 * nibble first; decoding also accepts uppercase digits.
 */
package com.tellelio.gaia.android.sdk.util;

/**
 * 16進数文字列の変換
 */
public class GaiaHex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static char[] _encodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masking with 0x0f after the shift drops the sign extension, so byte -1 gives index
			// 15 for both nibbles and encodes as "ff".
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
		}
		return out;
	}

	/**
	 * @throws IllegalArgumentException 奇数長または16進数以外の文字
	 */
	public static byte[] _decodeHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of characters.");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Illegal hexadecimal character at " + (i * 2));
			}
			// For "a5", hi is 10 and lo is 5, giving 0xa5, which is stored as byte -91.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
