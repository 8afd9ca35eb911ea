// Stand-in for the ad SDK's list click listener (com.solsalio).
package com.solsalio.Controller;

import com.solsalio.Model.AdvertiserConfig;

public interface ListClickListener {
	void click(AdvertiserConfig advertiser);
}
