package com.calnenix.mobile.analytics.utils;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Encoding helpers.
 */
public final class CalnenixEncodeUtils {

	private CalnenixEncodeUtils() {
	}

	/**
	 * @param text	the text to hash
	 * @return the URL-safe Base64 form of the text's SHA-256 hash, unpadded so that it passes
	 * 			through links and name=value pairs unchanged, or null if hashing fails
	 */
	public static String toBase64HASH(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
