/*
 * Builds a string of count characters, each drawn independently with SecureRandom from the 62
 * ASCII digits and letters; a count of 0 yields "", and a negative count makes the StringBuilder
 * constructor throw.
 */
package com.tellelio.gaia.android.sdk.util;

import java.security.SecureRandom;

/**
 * ランダム文字列生成
 */
public class GaiaRandomString {

	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String _randomAlphanumeric(int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
