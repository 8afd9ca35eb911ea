// Stand-in for the ad SDK's device helper (com.solsalio).
package com.solsalio.Public;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceManager {
	public static boolean isScreenPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int dpToPix(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
