package com.calnenix.mobile.analytics;

import com.calnenix.mobile.analytics.android.CalnenixAndroidValueFetcher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Parameter factory - maintains a list of valid parameter keys, generates
 * parameter map based on type of provided args.
 */
public abstract class CalnenixParameterFactory {

	protected final static int PARAM_VALUE_LENGTH = 512;
	protected final static int BODY_LENGTH = 4096;
	protected final static int PARAM_KEY_LENGTH = 64;

	protected static String UA = "CalnenixClientLibrary/v1.2.0.18+(App_Android)";

	/**
	 * Maps each wire key, such as "WT.co", to its constant so that custom keys matching a known
	 * parameter are validated by that parameter's type.
	 */
	private static final Map<String, CalnenixParameters> keylookup = new TreeMap<String, CalnenixParameters>();

	static {
		// A failure while filling the lookup is swallowed, leaving the map partly filled.
		try {
			CalnenixParameters[] paramArray = CalnenixParameters.values();
			int iSize = paramArray.length;
			for (int i = 0; i < iSize; i++) {
				keylookup.put(paramArray[i].toString(), paramArray[i]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Encode the passed string.
	 * 
	 * @param string
	 *            the string to encode
	 * @return the encoded string, or the original if encoding fails
	 */
	protected static String encodeString(String string) {
		String newString = string;
		try {
			newString = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			CalnenixDataCollector.getLog().w("Error encoding parameter", e);
		}
		return newString;
	}

	/**
	 * 
	 * Retrieves a Map containing the parameters for an event
	 * 
	 * @param host
	 * @param eventType
	 * @param customParams
	 * @return the parameter map, or null if populating it failed.
	 */
	synchronized protected static Map<String, String> getParameters(final CalnenixDataCollector host,
			final CalnenixEventType eventType, final Map<String, String> customParams) {
		// Any exception while filling the map makes the whole result null, not a partial map.
		Map<String, String> resultMap = null;
		try {
			// The caller's values are copied in first. Because the enum hydrateValue never
			// overrides an existing key, a custom value wins over every generated default below.
			if (customParams == null) {
				resultMap = new TreeMap<String, String>();
			} else {
				resultMap = new TreeMap<String, String>(customParams);
			}

			hydrateValue(resultMap, CalnenixParameters.WT_CO_F, host.getVisitorId());
			hydrateValue(resultMap, CalnenixParameters.WT_VTID, host.getVisitorId());
			hydrateValue(resultMap, CalnenixParameters.WT_VTVS, String.valueOf(host.getCurrentSessionStartTime()));
			final String visitorId = resultMap.get(CalnenixParameters.WT_VTID.toString());
			final String visitId = resultMap.get(CalnenixParameters.WT_VTVS.toString());
			// For example, visitor "abc" and session start 1300000000000 give "abc.1300000000000".
			// Both parts are read back from the map, so a caller-supplied value is used if one was
			// given.
			final String visSId = visitorId + '.' + visitId;
			hydrateValue(resultMap, CalnenixParameters.WT_VT_SID, visSId);

			hydrateValue(resultMap, CalnenixParameters.WT_CO, "yes");
			hydrateValue(resultMap, CalnenixParameters.WT_DM, CalnenixAndroidValueFetcher.getDeviceModel());
			hydrateValue(resultMap, CalnenixParameters.WT_OS, CalnenixAndroidValueFetcher.getOSVersion());
			hydrateValue(resultMap, CalnenixParameters.WT_AV, CalnenixDataCollector.getApplicationVersion());
			hydrateValue(resultMap, CalnenixParameters.WT_A_NM, CalnenixDataCollector.getApplicationName());
			hydrateValue(resultMap, CalnenixParameters.WT_A_CAT, CalnenixDataCollector.getApplicationCategory());
			hydrateValue(resultMap, CalnenixParameters.WT_A_PUB, CalnenixDataCollector.getApplicationPublisher());

			String connectionType = CalnenixAndroidValueFetcher.getConnectionType(CalnenixDataCollector
					.getContext());
			hydrateValue(resultMap, CalnenixParameters.WT_CT, connectionType);

			String versionCode = CalnenixAndroidValueFetcher.getVersionCode(CalnenixDataCollector.getContext());
			// WT_AV was already set from getApplicationVersion, so the version code lands only
			// when that value was null or empty.
			hydrateValue(resultMap, CalnenixParameters.WT_AV, versionCode);

			String simOperatorName = CalnenixAndroidValueFetcher.getSimOperatorName(CalnenixDataCollector
					.getContext());
			hydrateValue(resultMap, CalnenixParameters.WT_DC, simOperatorName);

			String countryCode = CalnenixAndroidValueFetcher.getCountryCode(CalnenixDataCollector.getContext());
			hydrateValue(resultMap, CalnenixParameters.WT_G_CO, countryCode);

			String localeLang = CalnenixAndroidValueFetcher.getLocaleLanguage();
			hydrateValue(resultMap, CalnenixParameters.WT_UL, localeLang);

			String localeCountry = CalnenixAndroidValueFetcher.getLocaleCountry();
			hydrateValue(resultMap, CalnenixParameters.WT_UC, localeCountry);

			String screenRes = CalnenixAndroidValueFetcher.getScreenResolution(CalnenixDataCollector.getContext());
			hydrateValue(resultMap, CalnenixParameters.WT_SR, screenRes);

		} catch (Exception e) {
			CalnenixDataCollector.getLog().e("Exception thrown populating parameter values.", e);
			resultMap = null;
		}

		return resultMap;
	}

	/**
	 * Get the length of a Map.
	 * 
	 * @param params
	 *            the map
	 * @return the length
	 */
	protected static int getParamsLength(final Map<String, String> params) {
		int thisSize = 0;
		if (params != null && params.size() != 0) {
			for (String key : params.keySet()) {
				thisSize = thisSize + key.length() + params.get(key).length() + "&=".length();
			}
		}
		return thisSize;
	}

	/**
	 * hydrate the values on to the provided map after storage datatype checks.
	 * 
	 * @param paramMap
	 * @param wtKey
	 * @param wtVal
	 * @return the length of the parameter
	 * @throws IllegalCalnenixParameterValueException
	 */
	protected static int hydrateValue(Map<String, String> paramMap, String wtKey, String wtVal)
			throws IllegalCalnenixParameterValueException {
		int len = 0;
		// The map holds keys encoded, so every look-up in it uses the encoded key.
		String mapKey = wtKey == null ? null : encodeString(wtKey);
		if (wtKey != null && wtVal != null && wtKey.length() > 0 && wtVal.length() > 0) {
			if (keylookup.containsKey(wtKey)) {
				CalnenixParameters.validateParameterValue(keylookup.get(wtKey), wtVal);
			} else {
				// custom
				if (wtKey.length() > PARAM_KEY_LENGTH) {
					throw new IllegalCalnenixParameterValueException("parameter key is too long. key:" + wtKey
							+ ",value:" + wtVal);
				}
			}
			// The 512 limit is checked on the raw value before encoding, so the stored encoded
			// value can be longer.
			if (!paramMap.containsKey(mapKey)) {
				if (wtVal.length() > PARAM_VALUE_LENGTH) {
					throw new IllegalCalnenixParameterValueException("parameter value is too long. key:" + wtKey
							+ ",value:" + wtVal);
				}
				len += wtKey.length() + wtVal.length() + "&=".length();
				String encoded = encodeString(wtVal);
				paramMap.put(mapKey, encoded);
			} else {
				String oldparamVal = paramMap.get(mapKey);
				if (wtVal.length() > PARAM_VALUE_LENGTH) {
					throw new IllegalCalnenixParameterValueException("parameter value is too long. key:" + wtKey
							+ ",value:" + wtVal);
				}
				len += wtVal.length(); // replacement... do not count parameter
										// len
				wtVal = encodeString(wtVal);
				paramMap.put(mapKey, wtVal);
				if (oldparamVal != null) {
					try {
						len = len - URLDecoder.decode(oldparamVal, "UTF-8").length();
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		} else {
			// remove the value if it exists and the new one is null/empty
			if (wtKey != null && wtKey.length() > 0 && (wtVal == null || wtVal.length() == 0)
					&& paramMap.containsKey(mapKey)) {
				String oldparamVal = paramMap.get(mapKey);
				if (oldparamVal != null) {
					try {
						len = len - URLDecoder.decode(oldparamVal, "UTF-8").length();
						len -= wtKey.length();
					} catch (UnsupportedEncodingException e) {
					}
					paramMap.remove(mapKey);
				}
			}
		}
		return len;
	}

	/**
	 * hydrate the value on the param mapping, an existing key is not
	 * overridden
	 * 
	 * @param paramMap
	 * @param wtKey
	 * @param wtVal
	 * @throws IllegalCalnenixParameterValueException
	 */
	protected static void hydrateValue(Map<String, String> paramMap, CalnenixParameters wtKey, String wtVal)
			throws IllegalCalnenixParameterValueException {
		// The value is validated before the presence check, so an invalid value throws even when
		// the key already exists and nothing would be written.
		if (wtKey != null && wtVal != null && wtVal.length() > 0) {
			CalnenixParameters.validateParameterValue(wtKey, wtVal);
			// An existing key is never overridden, which is what lets caller-supplied and earlier
			// values win.
			if (!paramMap.containsKey(wtKey.toString())) {

				if (wtVal.length() > PARAM_VALUE_LENGTH) {
					throw new IllegalCalnenixParameterValueException("parameter value is too long. key:" + wtKey
							+ ",value:" + wtVal);
				}
				String encoded = encodeString(wtVal);
				paramMap.put(wtKey.toString(), encoded);
			}
		}
	}

	/**
	 * 
	 * @param host
	 * @param parameterMap
	 * @param query
	 * @param title
	 * @param pageInterest
	 * @param dataSource
	 * @throws IllegalCalnenixParameterValueException
	 */
	synchronized protected static void populateBaseParameters(CalnenixDataCollector host,
			Map<String, String> parameterMap, String query, String title, String pageInterest, String dataSource)
			throws IllegalCalnenixParameterValueException {

		// Spcified parameters
		hydrateValue(parameterMap, CalnenixParameters.DCS_URI, query);
		hydrateValue(parameterMap, CalnenixParameters.WT_TI, title);
		hydrateValue(parameterMap, CalnenixParameters.WT_PI, pageInterest);
		hydrateValue(parameterMap, CalnenixParameters.WT_SYS, dataSource);

		// Time Parameters
		final long currentMS = System.currentTimeMillis();

		hydrateValue(parameterMap, CalnenixParameters.WT_ETS, String.valueOf(currentMS));// Unix
																							// timestamp
																							// in
																							// milliseconds

		final java.util.Calendar rightNow = Calendar.getInstance();
		// WT.ets and the session and day checks below all use this one timestamp, so they agree
		// with each other.
		rightNow.setTimeInMillis(currentMS);

		// Time zone calculation
		final int tzinMS = rightNow.getTimeZone().getRawOffset(); // GetRawOffset()
		// is
		// current
		// offset
		// without
		// DST
		final int tz = tzinMS / (1000 * 60 * 60);
		hydrateValue(parameterMap, CalnenixParameters.WT_TZ, String.valueOf(tz));// current
		// timezone
		// offset
		// from
		// GMT

		if (host.getLastEventTime() == 0) {
			/* This is the first event of this session */

			// Session start time
			host.setCurrentSessionStartTime(currentMS);
			host.setLastEventTime(currentMS);

			hydrateValue(parameterMap, CalnenixParameters.WT_VT_F_S, "1"); // 1
																			// -
																			// first
																			// event
																			// in
																			// session,
																			// blank
																			// otherwise
			hydrateValue(parameterMap, CalnenixParameters.WT_VT_F_D, "1"); // 1
																			// -
																			// first
																			// event
																			// in
																			// day,
																			// blank
																			// otherwise
			// first event of new visitor
			hydrateValue(parameterMap, CalnenixParameters.WT_VT_F, "1");

			hydrateValue(parameterMap, CalnenixParameters.WT_FR, CalnenixAndroidValueFetcher
					.getAndroidMarketReferrer(CalnenixDataCollector.getContext()));

		} else {

			String offsetstr = "" + CalnenixDataCollector.getTimezoneOffset();

			// A non-negative offset needs an explicit "+" to form a zone id such as "GMT+5". A
			// negative one already carries its "-".
			if (!offsetstr.startsWith("-")) offsetstr = "+" + offsetstr;
			final Calendar offsetcalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + offsetstr));
			offsetcalendar.setTimeInMillis(currentMS);
			final int currentDayinMonth = offsetcalendar.get(Calendar.DAY_OF_MONTH);
			offsetcalendar.setTimeInMillis(host.getLastEventTime());
			final int lastEventDayinMonth = offsetcalendar.get(Calendar.DAY_OF_MONTH);

			// The day of month is compared in the configured offset. The same day of month a day
			// or more apart, such as the 3rd of two different months, is a new day too.
			if (lastEventDayinMonth != currentDayinMonth || currentMS - host.getLastEventTime() >= 24L * 60 * 60 * 1000) {
				// first event of a new day for this visitor
				hydrateValue(parameterMap, CalnenixParameters.WT_VT_F_D, "1");
			}

			// when to start a new session.
			// Have last event gap or have a session live for too long
			if (currentMS > host.getLastEventTime() + CalnenixDataCollector.sessionTimeout
					|| currentMS > host.getCurrentSessionStartTime() + CalnenixDataCollector.sessionExpiration) {
				// Session start time
				host.setCurrentSessionStartTime(currentMS);
				host._currentSessionStartTimeUpdated = true;
				// Session first event
				hydrateValue(parameterMap, CalnenixParameters.WT_VT_F_S, "1");
			}

			// Updated after the session checks above, because those checks need the previous event
			// time.
			host.setLastEventTime(currentMS);
			host._lastEventTimeUpdated = true;
		}
	}

	/**
	 * add the custom parameter to the parameters
	 * 
	 * @param resultMap
	 * @param customParameters
	 * @throws IllegalCalnenixParameterValueException
	 */
	protected static void populateCustomParameters(Map<String, String> resultMap,
			Map<String, String> customParameters) throws IllegalCalnenixParameterValueException {
		// Add any custom parameters.
		if (customParameters != null) {
			// Must ensure that the post body of the event does not exceed
			// the 4K limit.
			int customParamLen = getParamsLength(resultMap);

			Set<String> customKeySet = customParameters.keySet();
			for (String key : customKeySet) {
				customParamLen += hydrateValue(resultMap, key, customParameters.get(key));
			}

			// The check runs after every custom value has been written, so on failure the map
			// already holds them.
			if (customParamLen > BODY_LENGTH) {
				throw new IllegalCalnenixParameterValueException(
						"Custom provided data exceeds the allowed Parameter Set length");
			}
		}
	}

	/**
	 * 
	 * @param resultMap
	 * @param name
	 * @param group
	 * @throws IllegalCalnenixParameterValueException
	 */
	protected static void populateExtendedParameters(Map<String, String> resultMap, String name, String group)
			throws IllegalCalnenixParameterValueException {
		hydrateValue(resultMap, CalnenixParameters.WT_EV, name);
		hydrateValue(resultMap, CalnenixParameters.WT_CG_N, group);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone the ParameterFactory, You can not, hmm");
	}

}
