// Stand-in for the ad SDK's banner manager (com.solsalio): it adds no view and is never open.
package com.solsalio.View;

import android.content.Context;
import android.view.ViewGroup;

public class ExchangeViewManager {
	public void addView(Context context, ViewGroup parent, int type) {
	}

	public boolean isOpen() {
		return false;
	}

	public void toggle() {
	}
}
