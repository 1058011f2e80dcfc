/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): the subscription manager.
 * It replaces the real SDK's store purchases and access checks, which can't be had here. Nothing
 * is ever paid: purchases answer onPurchaseFail, access is denied and a restore finds nothing.
 * Only a test's own call may add products (addProduct) or mark one paid (markPaid).
 */
package com.sollario.subscriptionsdk;

import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.managers.billing.PS_BillingManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;
import java.util.HashSet;

/** Buys subscriptions and single editions and answers whether a publication may be read */
public class PS_SubscriptionManager
{
	/** The products the store offers; empty unless a test adds some. */
	private ArrayList<PS_SubscriptionProduct> products = new ArrayList<PS_SubscriptionProduct>();
	/** The product ids a test marked paid. */
	private HashSet<String> paid = new HashSet<String>();
	/** The editions bought one by one. */
	private HashSet<String> boughtEditions = new HashSet<String>();
	private PS_LoginManager loginManager = new PS_LoginManager();
	private PS_BillingManager billingManager;

	private Context context;

	/**
	 * @param context the activity purchases are made from
	 * @param platform the store: PS_Misc.PLATFORM_GOOGLE or PS_Misc.PLATFORM_AMAZON
	 */
	public PS_SubscriptionManager(Context context, int platform)
	{
		this.context = context;
		billingManager = new PS_BillingManager(platform);
	}

	/** Sets up billing and answers the listener: billing is ready for the device's id. */
	public void initializeBilling(PS_Misc.BillingReadyListener listener)
	{
		listener.onBillingReady(API_Helper.getDeviceID(context));
	}

	/** Checks the subscriptions held; there are none to check, so this answers at once. */
	public void initialize(PS_Misc.SubscriptionsVerifiedListener listener)
	{
		listener.onSubscriptionsVerified();
	}

	public PS_LoginManager getLoginManager()
	{
		return loginManager;
	}

	public PS_BillingManager getBillingManager()
	{
		return billingManager;
	}

	/** @return every product */
	public ArrayList<PS_SubscriptionProduct> getProductList()
	{
		return new ArrayList<PS_SubscriptionProduct>(products);
	}

	/** @return the subscription products (not single payments) */
	public ArrayList<PS_SubscriptionProduct> getSubscriptionList()
	{
		return select(false);
	}

	/** @return the single edition products */
	public ArrayList<PS_SubscriptionProduct> getSingleProductList()
	{
		return select(true);
	}

	private ArrayList<PS_SubscriptionProduct> select(boolean singlepayment)
	{
		ArrayList<PS_SubscriptionProduct> list = new ArrayList<PS_SubscriptionProduct>();
		for(PS_SubscriptionProduct product : products)
		{
			if(product.singlepayment == singlepayment)
			{
				list.add(product);
			}
		}
		return list;
	}

	public void getProducts(PS_Misc.GetProductsListener listener)
	{
		listener.onSuccess(getProductList());
	}

	/** Answers onPurchaseSuccess only for a product a test marked paid. */
	public void requestSubscriptionPurchase(Activity activity, String productId, String guid, PS_Misc.PurchaseListener listener)
	{
		answer(productId, listener);
	}

	/**
	 * Answers onPurchaseSuccess only for a product a test marked paid; the edition is then bought.
	 */
	public void requestSinglePurchase(Activity activity, String productId, String eguid, PS_Misc.PurchaseListener listener)
	{
		if(paid.contains(productId))
		{
			boughtEditions.add(eguid);
		}
		answer(productId, listener);
	}

	private void answer(String productId, PS_Misc.PurchaseListener listener)
	{
		if(paid.contains(productId))
		{
			listener.onPurchaseSuccess();
		}
		else
		{
			listener.onPurchaseFail();
		}
	}

	/** The store has nothing to restore, so this answers at once. */
	public void restoreTransactions(PS_Misc.TransactionRestoreListener listener)
	{
		listener.onTransactionsRestored();
	}

	/**
	 * Grants access to an edition of a publication only when a subscription for the publication
	 * (its Guid) is marked paid or the edition was bought on its own.
	 */
	public void requestPermission(String guid, String eguid, PS_Misc.GetAccessListener listener)
	{
		boolean granted = boughtEditions.contains(eguid);
		for(PS_SubscriptionProduct product : getSubscriptionList())
		{
			if(product.Guid != null && product.Guid.equals(guid) && paid.contains(product.product_id))
			{
				granted = true;
			}
		}
		if(granted)
		{
			listener.onAccessGranted();
		}
		else
		{
			listener.onAccessDenied();
		}
	}

	/** For tests only: a product the store offers. */
	public void addProduct(PS_SubscriptionProduct product)
	{
		products.add(product);
	}

	/** For tests only: the product counts as bought. */
	public void markPaid(String productId)
	{
		paid.add(productId);
	}
}
