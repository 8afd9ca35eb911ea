// Stand-in for the ad SDK's apk download agent (com.solsalio): it downloads nothing.
package com.solsalio.Public;

import android.content.Context;

import com.solsalio.Model.AdvertiserConfig;

public class DownloadAgent {
	public DownloadAgent(Context context, String url, String ticker, String title, String text,
			AdvertiserConfig advertiser, int type, int position) {
	}
}
