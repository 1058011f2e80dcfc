package com.calnenix.mobile.analytics;

import com.calnenix.mobile.analytics.android.CalnenixAndroidIdValues;
import com.calnenix.mobile.analytics.android.CalnenixAndroidValueFetcher;

import java.util.Date;

/**
 * a helper class to provide a unique identifier
 */
public final class CalnenixIdentityService {

	private CalnenixDataCollector _dataCollector;

	/**
	 * construct the identity service for the given data collector
	 * 
	 * @param dataColl
	 */
	public CalnenixIdentityService(CalnenixDataCollector dataColl) {
		_dataCollector = dataColl;
	}

	/**
	 * retrieve based on a setting.
	 * 
	 * @param calnenixAndroidId
	 * @return if it is <code>null</code>, return an empty string, else call
	 *         the correct field
	 */
	private String getCalnenixAndroidIdValue(CalnenixAndroidIdValues calnenixAndroidId) {
		// A null setting yields the empty string, which the caller treats as too short, so the
		// next source is tried.
		String androidIdentifier = "";
		if (calnenixAndroidId == null) {
			return androidIdentifier;
		}
		switch (calnenixAndroidId) {
		case HASH_DEVICE_ID:
			androidIdentifier = CalnenixAndroidValueFetcher.getHashedAndroidId(CalnenixDataCollector.getContext());
			break;
		// Every setting other than HASH_DEVICE_ID, not just an explicit time-based one, gets an id
		// built from the current time.
		default:
			// any other setting gets a time sequenced id
			Date theDayIsNow = new Date();
			long currentMilliseconds = System.currentTimeMillis();
			androidIdentifier = CalnenixAndroidValueFetcher.getUniqueId(theDayIsNow, currentMilliseconds);
			break;
		}

		return androidIdentifier;
	}

	/**
	 * Cloning is always refused, so no copy of a service bound to a data collector can be made
	 * this way.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone the IdentityService, You can not, hmm");
	}

	/**
	 * Return a unique id from the first id source of the idMethod that yields
	 * a value longer than two characters.
	 * 
	 * @param idMethod
	 *            the method.
	 * @return the unique id or null.
	 */
	public String getConfiguredUniqueId(CalnenixIdMethod idMethod) {

		String uniqueId = "";

		if (idMethod.getIdSources() != null) {
			final CalnenixAndroidIdValues[] idSources = idMethod.getIdSources();
			for (int i = 0; i < idSources.length; i++) {
				uniqueId = this.getCalnenixAndroidIdValue(idSources[i]);
				// Ids of two characters or fewer count as unusable, and the loop moves on to the
				// next source.
				if (uniqueId == null || uniqueId.length() <= 2) {
					continue;
				} else {
					break;
				}
			}
		} else {
			return null;
		}

		return uniqueId;
	}
}
