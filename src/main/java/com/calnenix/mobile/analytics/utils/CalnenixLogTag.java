package com.calnenix.mobile.analytics.utils;

/**
 * The tag a CalnenixLogger writes under.
 */
public final class CalnenixLogTag {

	private final String _tag;

	public CalnenixLogTag(String tag) {
		_tag = tag;
	}

	@Override
	public String toString() {
		return _tag;
	}
}
