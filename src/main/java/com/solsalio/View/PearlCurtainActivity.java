/*
 * Hosts PearlCurtain full screen. It resolves the layout and finishes when the id is -1; otherwise
 * it inflates the layout, hands it with the position extra to PearlCurtain, then sets it as
 * content.
 */
package com.solsalio.View;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solsalio.Public.ExchangeConstants;

public class PearlCurtainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		int viewId = ResourceManager.LayoutMapper.exchange_full_screen_focus();
		Log.i(ExchangeConstants.LOG_TAG, "view id:" + viewId);
		if (viewId == -1) {
			finish();
		} else {
			Bundle extra = this.getIntent().getExtras();
			// Without extras, or without the key, the first advertiser is shown.
			int position = 0;
			if (extra != null)
				position = extra.getInt("position");
			ViewGroup view = (ViewGroup) View.inflate(this, viewId, null);
			// PearlCurtain may finish the activity here when no data exists; the view is still set
			// below.
			new PearlCurtain(this, view, position);
			if (ExchangeConstants.full_screen) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// requestWindowFeature has to come before setContentView, which Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(view);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
