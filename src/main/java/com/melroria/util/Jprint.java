/*
 * One-call wrapper for debug logging under a fixed tag.
 */
package com.melroria.util;

import android.util.Log;

/**
 * Debug trace of the app.
 */
public final class Jprint {
	private static final String TAG = "Jprint";

	private Jprint() {
	}

	public static void print(String message) {
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(message));
	}
}
