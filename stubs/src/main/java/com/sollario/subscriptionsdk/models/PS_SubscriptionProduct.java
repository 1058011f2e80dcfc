/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): a product as the store
 * lists it. It replaces the real SDK's model, which can't be had here.
 */
package com.sollario.subscriptionsdk.models;

import java.util.ArrayList;

/** A subscription or single purchase product */
public class PS_SubscriptionProduct
{
	/** The store's id of the product. */
	public String product_id;
	/** The publication the product gives access to. */
	public String Guid;
	public String title;
	/** The price as the store shows it, e.g. "£1.99". */
	public String display_price;
	/** A single edition purchase rather than a subscription. */
	public boolean singlepayment;
	/** A single purchase offered only on the days in dayOfWeek (weekday names). */
	public boolean specialpayment;
	public ArrayList<String> dayOfWeek = new ArrayList<String>();
}
