/*
 * Converts dp sizes to pixels for sizes set in code.
 */
package com.melroria.util;

import android.content.Context;

public final class DisplayMetricsUtil {

	private DisplayMetricsUtil() {
	}

	/**
	 * Density-independent pixels to pixels on this screen, rounded.
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 3dp at density 1.5 is 4.5, which gives 5.
		return (int) (dp * density + 0.5f);
	}
}
