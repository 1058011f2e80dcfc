/*
 * Maps each tracked event parameter to the query key it is sent under, an optional readable name
 * and a data type, and checks candidate values against that type. toString yields the key, so the
 * parameter factory stores and looks up values by it, and calls validateParameterValue before
 * putting a value in the map. The nested ParameterDataType holds each type's format message and,
 * for alphanumeric values only, a regular expression.
 */
package com.calnenix.mobile.analytics;

import java.util.regex.Pattern;

public enum CalnenixParameters {

	// base parameters
	DCS_URI("dcsuri"),

	DCS_UA("dcsua", "User-Agent"),
	WT_CO_F("WT.co_f", "Visitor ID"),
	WT_FR("WT.fr"),
	WT_CO("WT.co"),
	WT_VTID("WT.vtid", "Visit ID"),
	
	WT_VTVS("WT.vtvs", "Visit ID"),
	WT_VT_SID("WT.vt_sid"),

	WT_VT_F_S("WT.vt_f_s"),
	WT_VT_F_D("WT.vt_f_d"),
	WT_VT_F("WT.vt_f"),

	WT_DL("WT.dl"),
	WT_TZ("WT.tz"),

	// optional parameters
	WT_TI("WT.ti", "Page Title"),
	WT_PI("WT.pi", "Page of Interest"),
	WT_CG_N("WT.cg_n", "Content Group"),
	WT_SR("WT.sr", "Screen Resolution"),
	WT_CT("WT.ct", "Connection Type"),
	WT_SYS("WT.sys"),

	WT_AV("WT.av"),
	WT_A_NM("WT.a_nm"),
	WT_A_CAT("WT.a_cat"),
	WT_A_PUB("WT.a_pub"),

	WT_DM("WT.dm"),
	WT_OS("WT.os"),
	WT_DC("WT.dc", "Sim Operator Name"),

	WT_ER("WT.er"),
	WT_ER_TH("WT.er_th"),
	WT_ER_ST("WT.er_st"),
	WT_EV("WT.ev"),
	WT_ETS("WT.ets"),

	WT_CLIP_EV("WT.clip_ev"), WT_CLIP_N("WT.clip_n"), WT_CLIP_T("WT.clip_t"),

	WT_PN_ID("WT.pn_id", "Product ID"),
	WT_PN_SKU("WT.pn_sku", "Product SKU"),
	WT_PN("WT.pn", "Product Name"),
	WT_SI_CS("WT.si_cs", "Conversion step", ParameterDataType.ONE),
	WT_CONV("WT.conv", "Conversion name"),
	WT_A_AN("WT.a_an", "Ad name"),
	WT_A_AI("WT.a_ai", "Ad impression"),
	WT_OSS("WT.oss", "Search phrase"),
	WT_OSS_R("WT.oss_r", "Search result"),
	WT_A_AC("WT.a_ac", "Ad click"),
	WT_GC("WT.gc", ParameterDataType.GPS_COORD), // "<lat>,<lon>"
	WT_G_CO("WT.g_co", "Country code"),
	WT_UL("WT.ul", "Default locale language"),
	WT_UC("WT.uc", "Default locale country"),

	// setup only
	DCS_VERBOSE("dcsverbose"),
	DCS_FORMAT("dcsformat"),
	;

	/**
	 * _keyName is the wire key returned by toString; _name is a readable label that defaults to
	 * the key; _type decides which rule validateValue applies.
	 */
	private final String _keyName;
	private final String _name;
	private final ParameterDataType _type;

	/**
	 * Key-only form: the key doubles as the name and the type is ALPHANUMERIC, which validateValue
	 * accepts without any check.
	 */
	CalnenixParameters(String key) {
		_keyName = key;
		_name = key;
		_type = ParameterDataType.ALPHANUMERIC;
	}

	CalnenixParameters(String key, ParameterDataType kind) {
		_keyName = key;
		_name = key;
		_type = kind;
	}

	CalnenixParameters(String key, String name) {
		_keyName = key;
		_name = name;
		_type = ParameterDataType.ALPHANUMERIC;
	}

	CalnenixParameters(String key, String name, ParameterDataType kind) {
		_keyName = key;
		_name = name;
		_type = kind;
	}

	/**
	 * check the value against the regular expression of the parameter's
	 * datatype
	 * 
	 * @param theEnum
	 * @param value
	 */
	@SuppressWarnings("incomplete-switch")
	private static boolean validateFormat(CalnenixParameters theEnum, String value) {
		boolean matches = true;
		// Only ALPHANUMERIC carries a regular expression, so every other type returns true here
		// without matching.
		if (!theEnum._type.hasRegEx()) {
			return matches;
		}
		matches = Pattern.matches(theEnum._type.getReg(), value);
		switch (theEnum) {
		case DCS_URI:
			if (!matches && value.charAt(0) != '/' && Pattern.matches(theEnum._type.getReg(), "/" + value)) {

			}

			break;
		}
		return matches;
	}

	/**
	 * 
	 * @param theEnum
	 * @param value
	 * @return
	 * @throws IllegalCalnenixParameterValueException
	 */
	public static boolean validateParameterValue(CalnenixParameters theEnum, String value)
			throws IllegalCalnenixParameterValueException {

		// Throws rather than returning false, so a caller such as hydrateValue stops before the
		// value reaches the parameter map; the message carries the type's format text.
		boolean datatypeMatches = validateValue(theEnum._type, value);
		if (!datatypeMatches) {
			throw new IllegalCalnenixParameterValueException("Invalid Value for given key's datatype,"
					+ theEnum._type.getFormatMsg());
		}
		return true;
	}

	/**
	 * 
	 * @param paramType
	 * @param value
	 * @return
	 */
	private static boolean validateValue(ParameterDataType paramType, String value) {
		boolean matches = true;
		// Numeric cases parse with the boxed valueOf; any NumberFormatException, including for a
		// value too large for its type, marks the value invalid. For INTEGER_24, "7" passes while
		// "24" parses but fails the 0 to 23 range check.
		switch (paramType) {
		case INTEGER:
			try {
				Integer.valueOf(value);
			} catch (NumberFormatException e) {
				matches = false;
			}
			break;
		case INTEGER_24:
			try {
				int val = Integer.valueOf(value);
				if (val < 0 || val > 23) {
					matches = false;
				}
			} catch (NumberFormatException e) {
				matches = false;
			}
			break;
		case INTEGER_GT_ZERO:
			try {
				int val = Integer.valueOf(value);
				if (val < 0) {
					matches = false;
				}
			} catch (NumberFormatException e) {
				matches = false;
			}
			break;
		case LONG:
			try {
				Long.valueOf(value);
			} catch (NumberFormatException e) {
				matches = false;
			}
			break;
		// Alphanumeric, date and GPS values are accepted as they are here; no pattern is applied.
		case ALPHANUMERIC: // fall through
		case NUMERIC_DATE: // fall through
		case GPS_COORD: // fall through
			break;
		// Only the exact string "1" passes, so WT_SI_CS rejects "01" and "1.0".
		case ONE:
			boolean isOne = "1".equals(value);
			if (!isOne) {
				matches = false;
			}
			break;
		default:
			matches = false;
		}
		return matches;
	}

	/**
	 * Returning the wire key, for example "WT.co_f" for WT_CO_F, is what lets the factory build
	 * its key lookup from values() and use toString results as map keys.
	 */
	@Override
	public String toString() {
		return _keyName;
	}

	enum ParameterDataType {
		ALPHANUMERIC("Alphanumeric value", "/([a-zA-Z0-9_-]+)+/?"), // alpha-numeric,
		// hyphens
		// and
		// underscores
		LONG("Long value"), // long value
		INTEGER("Integer, unbounded"), // integer
		INTEGER_GT_ZERO("Integer value greater than zero"),
		INTEGER_24("Integer value x, 0<= x <=23"), // 0 - 23 for hours
		ONE("Integer value = 1"), // just 1 in the case of stepping conversions
		NUMERIC_DATE("Date format MM/DD/YY"),
		GPS_COORD("<lat>,<lon>"),
		;

		private final String _regEx;
		private final String _formatMsg;

		ParameterDataType(String msg) {
			this._formatMsg = msg;
			this._regEx = "";
		}

		ParameterDataType(String msg, String reg) {
			this._formatMsg = msg;
			this._regEx = reg;
		}

		public String getFormatMsg() {
			return this._formatMsg;
		}

		public String getReg() {
			return this._regEx;
		}

		/**
		 * An empty pattern counts as none; the one-argument constructor sets an empty string.
		 */
		public boolean hasRegEx() {
			return (this._regEx != null && this._regEx.length() > 0);
		}
	}
}
