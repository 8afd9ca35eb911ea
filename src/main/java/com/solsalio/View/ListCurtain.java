/*
 * Fills a full-screen advertiser list inside a given view group. The constructor picks how many
 * rows to show: portrait uses ExchangeDataService.getAdsNumber() and landscape a fixed constant.
 * It then starts GetDataThread with itself as listener. dataReceived caps the row count at the
 * number loaded, and setInteraction builds the AdvertiserList, starts a report thread and wires
 * the back button.
 */
package com.solsalio.View;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.GetDataThread;
import com.solsalio.Controller.ReportThread;
import com.solsalio.Model.AdvertiserConfig;
import com.solsalio.Public.DeviceManager;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.ResourceManager.IdMapper;
import com.solsalio.View.ResourceManager.LayoutMapper;

import java.util.ArrayList;

public class ListCurtain implements ExchangeDataRequestListener {

	Context mContext;
	public ViewGroup mView;
	public int mItemCount;
	ListView mListview;
	ArrayList<AdvertiserConfig> mAdvertisers;

	public ListCurtain(Context context, ViewGroup view) {
		this.mView = view;
		this.mContext = context;
		if (DeviceManager.isScreenPortrait(mContext)) {
			mItemCount = ExchangeDataService.getAdsNumber();
		} else {
			mItemCount = ExchangeConstants.CURTAIN_LIST_COUNT_HORIZEN;
		}
		mListview = (ListView) view.findViewById(IdMapper.list());
		new GetDataThread(mContext, this).start();
	}

	private void setInteraction() {
		new AdvertiserList(mListview, mContext, LayoutMapper.exchange_highlight_banner(),
				false, mItemCount, 7);
		new ReportThread(0, mContext, ExchangeDataService.mAdvertisers,
				7, 1, 0).start();
		Button backBut = (Button) mView.findViewById(IdMapper.back());
		backBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
	}

	@Override
	public void dataReceived(int status) {
		int actualSize = ExchangeDataService.mAdvertisers.size();
		// Never shows more rows than were loaded: asking for 10 with 6 advertisers gives 6, while
		// asking for 4 stays 4.
		mItemCount = (mItemCount > actualSize) ? actualSize : mItemCount;
		setInteraction();
	}

}
