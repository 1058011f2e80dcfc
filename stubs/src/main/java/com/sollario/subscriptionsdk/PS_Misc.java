/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): the listener interfaces
 * and store constants the app uses. It replaces the real SDK, which can't be had here.
 */
package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;

/** Listener interfaces and constants shared by the subscription manager and its callers */
public class PS_Misc
{
	/** The store a build sells through, handed to the subscription manager. */
	public static final int PLATFORM_GOOGLE = 1;
	public static final int PLATFORM_AMAZON = 2;

	/**
	 * The listener interface for receiving billing set-up events.
	 */
	public interface BillingReadyListener
	{
		/**
		 * Billing is ready for the given user.
		 *
		 * @param user_id the user id
		 */
		void onBillingReady(String user_id);

		/**
		 * The store can't bill on this device.
		 *
		 * @param mPlatform the store asked for
		 */
		void onBillingNotSupported(int mPlatform);
	}

	/**
	 * The listener interface for receiving the end of subscription verification.
	 */
	public interface SubscriptionsVerifiedListener
	{
		void onSubscriptionsVerified();
	}

	/**
	 * The listener interface for receiving the product list.
	 */
	public interface GetProductsListener
	{
		void onSuccess(ArrayList<PS_SubscriptionProduct> prodList);

		void onFail();
	}

	/**
	 * The listener interface for receiving a purchase's answer.
	 */
	public interface PurchaseListener
	{
		void onPurchaseSuccess();

		void onPurchaseFail();
	}

	/**
	 * The listener interface for receiving the end of a restore.
	 */
	public interface TransactionRestoreListener
	{
		void onTransactionsRestored();
	}

	/**
	 * The listener interface for receiving an access check's answer.
	 */
	public interface GetAccessListener
	{
		void onAccessGranted();

		void onAccessDenied();
	}
}
