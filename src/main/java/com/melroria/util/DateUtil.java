/*
 * Static formatters that turn a Date into the short texts the app shows or uses as keys.
 */
package com.melroria.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts: the day key of the limit warnings, the year and month parts of the monthly table
 * names (yyyy_MM), and the labels of the traffic screens.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * SimpleDateFormat keeps mutable state, so a fresh one per call means no instance is shared
	 * between threads. It uses the default locale and time zone.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Today as yyyy-MM-dd, one value a day.
	 */
	public static String getToday() {
		return format("yyyy-MM-dd", new Date());
	}

	public static String getRealYearToString(Date date) {
		return format("yyyy", date);
	}

	public static String getRealMonthToString(Date date) {
		return format("MM", date);
	}

	/**
	 * M has no padding, so a one-digit month shows as one digit here, while MM in
	 * getRealMonthToString pads it to two.
	 */
	public static String getTitleMonthToString(Date date) {
		return format("yyyy年M月", date);
	}

	public static String convertDateToString(Date date) {
		return format("MM-dd", date);
	}
}
