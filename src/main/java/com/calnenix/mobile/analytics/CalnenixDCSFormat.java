package com.calnenix.mobile.analytics;

/**
 * The format the collection server is asked to answer in; every format but PLAIN adds
 * dcsformat=xml to the event URL.
 */
public enum CalnenixDCSFormat {
	PLAIN,
	XML
}
