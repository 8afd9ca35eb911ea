// Stand-in for the ad SDK's advertiser list (com.solsalio): with no ads it fills no rows.
package com.solsalio.View;

import android.content.Context;
import android.widget.ListView;

import com.solsalio.Controller.ListClickListener;
import com.solsalio.Model.AdvertiserConfig;

import java.util.List;

public class AdvertiserList {
	public ListClickListener advertiserListener;

	public AdvertiserList(ListView listView, Context context, int layoutId, boolean header, int count, int type) {
	}

	public AdvertiserList(ListView listView, Context context, int layoutId, boolean header,
			List<AdvertiserConfig> advertisers, int type) {
	}
}
