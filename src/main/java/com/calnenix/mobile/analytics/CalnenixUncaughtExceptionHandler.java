package com.calnenix.mobile.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Records an uncaught exception as an application error event, then hands it to the default
 * handler that was installed before this one. That handler may end the process, so it is called
 * only once the event is stored, or after a second at most.
 */
public class CalnenixUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The default handler at the time this one was made (may be null).
	 */
	private final Thread.UncaughtExceptionHandler _previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * How long to wait for the error event to be stored, in milliseconds.
	 */
	private static final long STORE_WAIT = 1000;

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put(CalnenixParameters.WT_ER.toString(), cut(throwable.toString()));
			params.put(CalnenixParameters.WT_ER_TH.toString(), thread.getName());
			if (CalnenixDataCollector.captureUncaughtExceptionStackTrace()) {
				// one stack frame a line, cut to the configured number of lines
				StringBuilder trace = new StringBuilder();
				StackTraceElement[] frames = throwable.getStackTrace();
				for (int i = 0; i < frames.length && i < CalnenixDataCollector.getStackTraceCaptureLines(); i++) {
					trace.append(i > 0 ? "\n" : "").append(frames[i]);
				}
				params.put(CalnenixParameters.WT_ER_ST.toString(), cut(trace.toString()));
			}
			CalnenixDataCollector collector = CalnenixDataCollector.getInstance();
			collector.onApplicationError(CalnenixDataCollector.getApplicationName(), params);
			// the store notifies on each insert
			synchronized (collector.getDataStore()) {
				collector.getDataStore().wait(STORE_WAIT);
			}
		} catch (Exception e) {
			CalnenixDataCollector.getLog().e("Exception thrown recording an uncaught exception", e);
		}
		if (_previousHandler != null) {
			_previousHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * @return the value cut to the longest one the library accepts
	 */
	private static String cut(String value) {
		return value.length() > CalnenixParameterFactory.PARAM_VALUE_LENGTH
				? value.substring(0, CalnenixParameterFactory.PARAM_VALUE_LENGTH) : value;
	}
}
