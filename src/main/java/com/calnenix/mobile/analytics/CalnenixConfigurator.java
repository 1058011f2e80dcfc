package com.calnenix.mobile.analytics;

import android.content.Context;

import com.calnenix.mobile.analytics.android.CalnenixAndroidBatteryCheck;

/**
 * The library's start: call ConfigureDC once, before the first CalnenixDataCollector.getInstance().
 */
public final class CalnenixConfigurator {

	private CalnenixConfigurator() {
	}

	/**
	 * @param context	the application context the data store and value fetchers use
	 * @param dcsid		the account's data source id (the events go to url/dcsid/events.svc)
	 * @param url		the collection server's base URL
	 */
	public static void ConfigureDC(Context context, String dcsid, String url) {
		CalnenixDataCollector.setContext(context);
		CalnenixDataCollector.setDcsid(dcsid);
		CalnenixDataCollector.setWt_dc_url(url);
		CalnenixDataCollector.setConfigured(true);
		CalnenixDataCollector.getInstance().setBatteryChecker(new CalnenixAndroidBatteryCheck(context));
	}
}
