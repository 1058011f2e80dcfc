package com.calnenix.mobile.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Records an uncaught exception as an application error event, then hands it to the default
 * handler that was installed before this one.
 */
public class CalnenixUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The default handler at the time this one was made (may be null).
	 */
	private final Thread.UncaughtExceptionHandler _previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put(CalnenixParameters.WT_ER.toString(), throwable.toString());
			params.put(CalnenixParameters.WT_ER_TH.toString(), thread.getName());
			if (CalnenixDataCollector.captureUncaughtExceptionStackTrace()) {
				// one stack frame a line, cut to the configured number of lines
				StringBuilder trace = new StringBuilder();
				StackTraceElement[] frames = throwable.getStackTrace();
				for (int i = 0; i < frames.length && i < CalnenixDataCollector.getStackTraceCaptureLines(); i++) {
					trace.append(i > 0 ? "\n" : "").append(frames[i]);
				}
				params.put(CalnenixParameters.WT_ER_ST.toString(), trace.toString());
			}
			CalnenixDataCollector.getInstance().onApplicationError(CalnenixDataCollector.getApplicationName(), params);
		} catch (Exception e) {
			CalnenixDataCollector.getLog().e("Exception thrown recording an uncaught exception", e);
		}
		if (_previousHandler != null) {
			_previousHandler.uncaughtException(thread, throwable);
		}
	}
}
