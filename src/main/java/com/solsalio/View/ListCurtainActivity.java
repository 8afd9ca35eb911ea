/*
 * Hosts the full-screen advertiser list built by ListCurtain and notifies an optional static
 * listener whenever the activity pauses.
 */
package com.solsalio.View;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solsalio.Controller.MoreFinishListener;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.ResourceManager.LayoutMapper;

public class ListCurtainActivity extends Activity {
	public static MoreFinishListener listcurtainFinishListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int viewId = LayoutMapper.exchange_full_screen_list();
		// A layout id of -1 closes the activity without showing anything.
		if (viewId != -1) {
			ViewGroup view = (ViewGroup) View.inflate(this, viewId, null);
			new ListCurtain(this, view);
			if (ExchangeConstants.full_screen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// Must precede setContentView, since Android rejects window features requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(view);
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Runs on every pause, not only when the activity finishes, and only if a listener has
		// been assigned to the static field.
		if (listcurtainFinishListener != null) {
			listcurtainFinishListener.finish();
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
