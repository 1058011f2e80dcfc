package com.calnenix.mobile.analytics;

import com.calnenix.mobile.analytics.exceptions.CalnenixException;

/**
 * This exception will be thrown if a parameter value given to Calnenix is not allowed
 */
public class IllegalCalnenixParameterValueException extends CalnenixException {

	/**
	 * Keep this value fixed so that instances serialized earlier still deserialize into this
	 * class; changing it makes that deserialization fail.
	 */
	private static final long serialVersionUID = 4926246096251603279L;

	/**
	 * Constructor
	 * @param message the message given to the exception
	 */
	public IllegalCalnenixParameterValueException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * @param message the message given to the exception
	 * @param exception The encapsulated exception
	 */
	public IllegalCalnenixParameterValueException(String message,
			Exception exception) {
		super(message, exception);
	}

}
