/*
 * Receives a broadcast and hands its "referrer" extra to the value fetcher together with the
 * context.
 */
package com.calnenix.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calnenix.mobile.analytics.android.CalnenixAndroidValueFetcher;

public class CalnenixReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// getString yields null when the extra is absent; that null is passed on unchecked.
		String referrer = extras.getString("referrer");
		CalnenixAndroidValueFetcher.setAndroidMarketReferrer(referrer, context);
	}

}
