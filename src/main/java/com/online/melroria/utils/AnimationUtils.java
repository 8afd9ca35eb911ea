/*
 * Shows a short Toast with the given text; the caller must be on a thread that has a Looper.
 */
package com.online.melroria.utils;

import android.content.Context;
import android.widget.Toast;

public class AnimationUtils {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
