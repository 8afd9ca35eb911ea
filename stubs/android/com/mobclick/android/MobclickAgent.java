// Stand-in for the analytics SDK's agent (com.mobclick): it records and sends nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static boolean LOCATION_OPEN = true;

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
