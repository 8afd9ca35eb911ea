// Stand-in for the ad SDK's icon loader (com.solsalio): with no ads it loads nothing.
package com.solsalio.Public;

import android.content.Context;
import android.widget.ImageView;

public class RetriveImageThread extends Thread {
	public RetriveImageThread(Context context, ImageView view, String url) {
	}

	public RetriveImageThread(Context context, ImageView view, String url, Boolean round) {
	}
}
