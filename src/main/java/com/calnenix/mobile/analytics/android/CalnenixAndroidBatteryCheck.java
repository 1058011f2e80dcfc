package com.calnenix.mobile.analytics.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.calnenix.mobile.analytics.CalnenixDataCollector;
import com.calnenix.mobile.analytics.ICalnenixMonitorChecker;

/**
 * Monitor that holds event sending back while the battery is low: ok while it is charging or its
 * level is at or over CalnenixDataCollector.getChargeThresholdMinimum() percent.
 */
public class CalnenixAndroidBatteryCheck implements ICalnenixMonitorChecker {

	private final Context _context;

	public CalnenixAndroidBatteryCheck(Context context) {
		_context = context;
	}

	/**
	 * Reads the sticky battery broadcast; with none there is nothing to hold back for.
	 */
	public boolean isOk() {
		Intent battery = _context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return true;
		}
		if (battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING) {
			return true;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level * 100 >= CalnenixDataCollector.getChargeThresholdMinimum() * scale;
	}
}
