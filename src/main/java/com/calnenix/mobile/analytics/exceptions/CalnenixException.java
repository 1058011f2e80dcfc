package com.calnenix.mobile.analytics.exceptions;

/**
 * Base of the exceptions the Calnenix library throws.
 */
public class CalnenixException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message given to the exception
	 */
	public CalnenixException(String message) {
		super(message);
	}

	/**
	 * @param message the message given to the exception
	 * @param exception The encapsulated exception
	 */
	public CalnenixException(String message, Exception exception) {
		super(message, exception);
	}
}
