package com.calnenix.mobile.analytics;

import com.calnenix.mobile.analytics.android.CalnenixAndroidIdValues;

/**
 * The currently supported id generation methods.
 */
public enum CalnenixIdMethod {

	/**
	 * Id method based off the hased form of the device unique id.
	 */
	HASH_ID("hashed_id", new CalnenixAndroidIdValues[] { CalnenixAndroidIdValues.HASH_DEVICE_ID, CalnenixAndroidIdValues.RANDOM_ID }),
	/**
	 * Applications can use this type of id generation to use a custom defined
	 * based id value.  While it preferable to use GUID/UUID objects these will
	 * be types used as a user_id but passed via application parameters.
	 */
	CUSTOM_ID("custom_id", new CalnenixAndroidIdValues[] { CalnenixAndroidIdValues.RANDOM_ID });
	
	/**
	 * Private constructor for the IDMethod
	 * 
	 * @param id_method	the method to assign.
	 * @param src		the sources used for the unique id value.
	 */
	private CalnenixIdMethod(String id_method, CalnenixAndroidIdValues[] src) {
		_name = id_method;
		_idSources = src;
	}
	
	/**
	 * The default value for the Id method.
	 */
	protected static final CalnenixIdMethod defaultValue = HASH_ID;
	/**
	 * The source used for the unique id value.
	 */
	private final CalnenixAndroidIdValues[] _idSources;
	/**
	 * The actual name for the id method.
	 */
	private final String _name;
	
	/**
	 * Get the enum value for the given value
	 * 
	 * @param name	the id name to fatch the enum value for
	 * 
	 * @return	the found enum object
	 */
	public static CalnenixIdMethod getEnum(String name) {
		// Null or empty input falls back to HASH_ID.
		if (name == null || name.equals("")) {
			return defaultValue;
		}
		
		// Only the input is lowercased, which works because _name is already lowercase. Any other
		// string, including misspellings, yields CUSTOM_ID.
		if (HASH_ID._name.equals(name.toLowerCase())) {
			return HASH_ID;
		} else {
			return CUSTOM_ID;
		}
	}
	
	/**
	 * Retrieve the sources associated to the Id Method
	 * 
	 * @return	the assigned sources.
	 */
	public CalnenixAndroidIdValues[] getIdSources() {
		// This returns the enum's own array, so a caller that changes it changes it for every user
		// of the constant.
		return _idSources;
	}
	
	/**
	 * Retrieve the name of the id method
	 * 
	 * @return 	the method name.
	 */
	public String getName() {
		return _name;
	}
}
