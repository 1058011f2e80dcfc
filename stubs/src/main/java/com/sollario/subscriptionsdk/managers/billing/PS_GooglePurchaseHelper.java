/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): the Google store's purchase
 * helper. It replaces the real SDK's in-app billing flow, which can't be had here. It starts no
 * store screen, so it takes no activity result.
 */
package com.sollario.subscriptionsdk.managers.billing;

import android.content.Intent;

/** Receives the results of the Google store's purchase screens */
public class PS_GooglePurchaseHelper
{
	/**
	 * @return whether the result belonged to a purchase; always false here, as no purchase
	 * screen is ever started
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
