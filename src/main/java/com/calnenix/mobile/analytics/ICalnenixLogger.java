package com.calnenix.mobile.analytics;

import java.util.Observer;

/**
 * Interface used for user-defined loggers that can be used within the calnenix
 * SDK in order to monitor issues
 */
public interface ICalnenixLogger {
	/**
	 * This method will log a debug message
	 * 
	 * @param message
	 *            the message to log
	 */
	public void d(String message);

	/**
	 * This method will log a debug message and a throwable
	 * 
	 * @param message
	 *            the message to log
	 * @param throwable
	 *            the throwable linked to the log to display
	 */
	public void d(String message, Throwable throwable);

	/**
	 * This method will log a info message
	 * 
	 * @param message
	 *            the message to log
	 */
	public void i(String message);

	/**
	 * This method will log a info message and a throwable
	 * 
	 * @param message
	 *            the message to log
	 * @param throwable
	 *            the throwable linked to the log to display
	 */
	public void i(String message, Throwable throwable);

	/**
	 * This method will log a warning message
	 * 
	 * @param message
	 *            the message to log
	 */
	public void w(String message);

	/**
	 * This method will log a warning message and a throwable
	 * 
	 * @param message
	 *            the message to log
	 * @param throwable
	 *            the throwable linked to the log to display
	 */
	public void w(String message, Throwable throwable);

	/**
	 * This method will log a error message
	 * 
	 * @param message
	 *            the message to log
	 */
	public void e(String message);

	/**
	 * This method will log a error message and a throwable
	 * 
	 * @param message
	 *            the message to log
	 * @param throwable
	 *            the throwable linked to the log to display
	 */
	public void e(String message, Throwable throwable);

	/**
	 * This method will log a verbose message
	 * 
	 * @param message
	 *            the message to log
	 */
	public void v(String message);

	/**
	 * This method will log a verbose message and a throwable
	 * 
	 * @param message
	 *            the message to log
	 * @param throwable
	 *            the throwable linked to the log to display
	 */
	public void v(String message, Throwable throwable);

	/**
	 * Abstract method defined by the observable java class 
	 */
	public void addObserver(Observer o);

	/**
	 * Abstract method defined by the observable java class 
	 */
	public void deleteObserver(Observer observer);

	/**
	 * Abstract method defined by the observable java class 
	 */
	public void deleteObservers();

	/**
	 * Abstract method defined by the observable java class 
	 */
	public boolean hasChanged();

	/**
	 * Abstract method defined by the observable java class 
	 */
	public int countObservers();

	/**
	 * Abstract method defined by the observable java class 
	 */
	public void notifyObservers();

	/**
	 * Abstract method defined by the observable java class 
	 */
	public void notifyObservers(Object data);
}
