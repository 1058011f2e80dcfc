package com.calnenix.mobile.analytics.utils;

import android.util.Log;

import com.calnenix.mobile.analytics.CalnenixDataCollector;
import com.calnenix.mobile.analytics.ICalnenixLogger;

import java.util.Observable;

/**
 * Writes to android.util.Log under its tag and hands every logged text to its observers. Debug and
 * verbose messages are dropped while CalnenixDataCollector.isDebugOn() is false.
 */
public class CalnenixLogger extends Observable implements ICalnenixLogger {

	private final String _tag;

	public CalnenixLogger(CalnenixLogTag tag) {
		_tag = tag.toString();
	}

	public void d(String message) {
		log(Log.DEBUG, message, null);
	}

	public void d(String message, Throwable throwable) {
		log(Log.DEBUG, message, throwable);
	}

	public void i(String message) {
		log(Log.INFO, message, null);
	}

	public void i(String message, Throwable throwable) {
		log(Log.INFO, message, throwable);
	}

	public void w(String message) {
		log(Log.WARN, message, null);
	}

	public void w(String message, Throwable throwable) {
		log(Log.WARN, message, throwable);
	}

	public void e(String message) {
		log(Log.ERROR, message, null);
	}

	public void e(String message, Throwable throwable) {
		log(Log.ERROR, message, throwable);
	}

	public void v(String message) {
		log(Log.VERBOSE, message, null);
	}

	public void v(String message, Throwable throwable) {
		log(Log.VERBOSE, message, throwable);
	}

	/**
	 * Synchronized so that one message's setChanged is not cleared by another's notify.
	 */
	private synchronized void log(int priority, String message, Throwable throwable) {
		if ((priority == Log.DEBUG || priority == Log.VERBOSE) && !CalnenixDataCollector.isDebugOn()) {
			return;
		}
		String text = (throwable == null) ? message : message + '\n' + Log.getStackTraceString(throwable);
		Log.println(priority, _tag, text);
		setChanged();
		notifyObservers(text);
	}
}
