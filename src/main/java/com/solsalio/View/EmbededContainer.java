/*
 * Sizes a host view to fit the advertisers loaded by ExchangeDataService. The constructor records
 * the current count and registers itself for an asynchronous data request. When dataReceived
 * fires, it takes the loaded count and calls setInteraction. That method starts a report thread
 * over the advertisers and, when auto-expansion is on, sets the host's height from the row count.
 */
package com.solsalio.View;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ReportThread;
import com.solsalio.Public.DeviceManager;
import com.solsalio.Public.ExchangeConstants;

public class EmbededContainer implements ExchangeDataRequestListener {
	Context mContext;
	View mFatherLayout;
	ListView mListView;
	int mItemCount;
	AdvertiserAdapter mAdapter;

	public EmbededContainer(Context context, View fatherLayout, ListView listview) {
		this.mFatherLayout = fatherLayout;
		this.mContext = context;
		this.mListView = listview;
		mItemCount = ExchangeDataService.mAdvertisers.size();
		ExchangeDataService.requestDataAsyn(mContext, this);

	}

	public void setInteraction(int position) {
		int realSize = ExchangeDataService.mAdvertisers.size();
		new ReportThread(0, mContext, ExchangeDataService.mAdvertisers.subList(0, realSize),
				8, 1, 0).start();
		if(ExchangeConstants.show_at_least_seven){
			// Overrides the loaded count, so seven rows are sized even when fewer advertisers
			// exist.
			mItemCount = 7;
		}
		// it's resized, and then ads showed
		if (ExchangeConstants.CONTAINER_AUTOEXPANDED) {
			// The host view must sit in a RelativeLayout, otherwise this cast throws.
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mFatherLayout.getLayoutParams();
			// Each row takes CONTAINER_HEIGHT plus one dp; for example, a height of 50 with 3 rows
			// gives 153 dp before pixel conversion.
			int contentHeight = DeviceManager.dpToPix((ExchangeConstants.CONTAINER_HEIGHT + 1)
					* mItemCount, mContext);
			layout.height = contentHeight;
			mFatherLayout.setLayoutParams(layout);
		}
	}

	@Override
	public void dataReceived(int status) {
		// One row per advertiser loaded; the list may have been empty at construction.
		mItemCount = ExchangeDataService.mAdvertisers.size();
		setInteraction(0);
	}

}
