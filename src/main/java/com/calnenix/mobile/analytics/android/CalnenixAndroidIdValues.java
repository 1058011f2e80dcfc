package com.calnenix.mobile.analytics.android;

/**
 * The sources a visitor id can be made from.
 */
public enum CalnenixAndroidIdValues {
	/**
	 * The Base64 hash of the device's Android id.
	 */
	HASH_DEVICE_ID,
	/**
	 * An id made from the current time and a random part.
	 */
	RANDOM_ID
}
