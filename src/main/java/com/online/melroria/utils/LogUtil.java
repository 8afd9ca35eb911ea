/*
 * Logging helpers gated by a compile-time switch that is false, so both methods currently do
 * nothing.
 */
package com.online.melroria.utils;

import android.util.Log;

public class LogUtil {
	private final static boolean LOG_SWITCH = false;

	public static void print(String TAG, String msg) {
		// Null messages are skipped even when logging is enabled.
		if (LOG_SWITCH && msg != null) {
			Log.i(TAG, msg);
		}
	}

	public static void print(String TAG, Throwable e) {
		if (LOG_SWITCH) {
			e.printStackTrace();
		}
	}

}
