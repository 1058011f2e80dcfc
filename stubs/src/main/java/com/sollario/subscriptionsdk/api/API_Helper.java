/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): the device id helper. It
 * replaces the real SDK, which can't be had here.
 */
package com.sollario.subscriptionsdk.api;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/** Helpers for talking to the subscription service */
public class API_Helper
{
	/** Made once, for a device that has no Android id. */
	private static String installId;

	/**
	 * The id the subscription service knows this device by: the device's Android id, or a
	 * random id made for this run when it has none.
	 */
	public static synchronized String getDeviceID(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(id == null)
		{
			if(installId == null)
			{
				installId = UUID.randomUUID().toString();
			}
			id = installId;
		}
		return id;
	}
}
