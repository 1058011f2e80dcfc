package com.calnenix.mobile.analytics;

/**
 * This interface defines a method that will be called in order to know if the SDK
 * is "ok" to continue to run.
 */
public interface ICalnenixMonitorChecker {
	
	/**
	 * @return true if the SDK monitoring system should work otherwise false
	 */
	public boolean isOk();
}
