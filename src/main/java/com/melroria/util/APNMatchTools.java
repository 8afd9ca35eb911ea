/*
 * Static helpers that strip the "_opda" closing suffix from access point names and types, or add
 * it.
 */
package com.melroria.util;

/**
 * Access point names and types as ConnectDao writes them: a closed access point carries the
 * suffix "_opda" in its apn or type. The match of an open value is the value itself, so callers
 * test result.equals(value) to see whether it is open.
 */
public final class APNMatchTools {
	private static final String SUFFIX = "_opda";

	private APNMatchTools() {
	}

	/**
	 * The value without any closing suffix; "" for null.
	 */
	public static String matchAPN(String value) {
		// Every occurrence is removed, so "net_opda" gives "net".
		return value == null ? "" : value.replace(SUFFIX, "");
	}

	public static String getAPNName(String apn) {
		return matchAPN(apn);
	}

	public static String getAPNType(String type) {
		return matchAPN(type);
	}

	/**
	 * The closed form of a type: "default" gives "default_opda", and a closed type stays as it is.
	 */
	public static String getDisableAPNType(String type) {
		// The suffix is stripped first, so it is never doubled.
		return matchAPN(type) + SUFFIX;
	}
}
