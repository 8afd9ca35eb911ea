/*
 * Turns epoch milliseconds into text with a caller's pattern, and supplies the server's time
 * format. Both make a new SimpleDateFormat on each call, using the default locale and time zone.
 */
package com.online.melroria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * The format of the server's "time" fields, e.g. "2012-05-08 14:03:21". A new instance each
	 * call, as SimpleDateFormat is not thread-safe and the parsers run on worker threads.
	 */
	public static SimpleDateFormat getDefaultDateFormatInstance() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static String parseLongByFormat(String format, long time) {
		return new SimpleDateFormat(format).format(new Date(time));
	}
}
