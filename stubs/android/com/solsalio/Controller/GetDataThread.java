// Stand-in for the ad SDK's data fetch thread (com.solsalio): it asks the stand-in service, which has no ads.
package com.solsalio.Controller;

import android.content.Context;

public class GetDataThread extends Thread {
	private Context mContext;
	private ExchangeDataRequestListener mListener;

	public GetDataThread(Context context, ExchangeDataRequestListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public void run() {
		ExchangeDataService.requestDataAsyn(mContext, mListener);
	}
}
