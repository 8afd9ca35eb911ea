// Stand-in for the ad SDK's report thread (com.solsalio): it reports nothing.
package com.solsalio.Controller;

import android.content.Context;

import com.solsalio.Model.AdvertiserConfig;

import java.util.List;

public class ReportThread extends Thread {
	public ReportThread(int action, Context context, List<AdvertiserConfig> advertisers, int type, int pageLevel,
			int position) {
	}

	public ReportThread(int action, Context context, AdvertiserConfig advertiser, int type, int pageLevel,
			int position) {
	}
}
