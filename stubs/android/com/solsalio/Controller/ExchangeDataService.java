// Stand-in for the ad SDK's data service (com.solsalio): it serves no ads.
package com.solsalio.Controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solsalio.Model.AdvertiserConfig;

import java.util.ArrayList;
import java.util.List;

public class ExchangeDataService {
	public static List<AdvertiserConfig> mAdvertisers = new ArrayList<AdvertiserConfig>();

	/** Answers the listener on the main thread with status 0: no data. */
	public static void requestDataAsyn(Context context, final ExchangeDataRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.dataReceived(0);
			}
		});
	}

	public static int getAdsNumber() {
		return mAdvertisers.size();
	}

	public static boolean hasData() {
		return !mAdvertisers.isEmpty();
	}
}
