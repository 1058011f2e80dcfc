/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): the store billing manager.
 * It replaces the real SDK's billing, which can't be had here.
 */
package com.sollario.subscriptionsdk.managers.billing;

import com.sollario.subscriptionsdk.PS_Misc;

/** Holds the store's purchase helper */
public class PS_BillingManager
{
	private PS_GooglePurchaseHelper googlePurchaseHelper;

	public PS_BillingManager(int platform)
	{
		if(platform == PS_Misc.PLATFORM_GOOGLE)
		{
			googlePurchaseHelper = new PS_GooglePurchaseHelper();
		}
	}

	/**
	 * @return the Google purchase helper, or null on an Amazon build
	 */
	public PS_GooglePurchaseHelper getGooglePurchaseHelper()
	{
		return googlePurchaseHelper;
	}
}
