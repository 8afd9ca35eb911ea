/*
 * Handler for the Wi-Fi settings row. activate stores the activity, reads the current Wi-Fi state
 * into the bean and registers a receiver for state changes. Each change and each switch click goes
 * through updateWifiState, which sets the bean's checked, enabled and summary fields and then
 * calls updateView. activate must run before the other methods, since mActivity and mWifiApManager
 * are set only there, and each activate is paired with one deactivate.
 */
package com.melroria.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.melroria.ButtonList_Activity;
import com.melroria.R;
import com.melroria.model.SetBean;
import com.melroria.use.ViewHandler;

/**
 * The Wi-Fi row of the settings tab: its switch turns Wi-Fi on or off, and the row follows the
 * Wi-Fi state broadcasts while the screen is active.
 */
public class WiFiSettingHandler extends ViewHandler {

	private WifiApManager mWifiApManager;
	private BroadcastReceiver mWifiStateReceiver;

	public WiFiSettingHandler(SetBean setting) {
		super(setting);
	}

	@Override
	public void activate(ButtonList_Activity activity) throws Exception {
		this.mActivity = activity;
		mWifiApManager = new WifiApManager(activity);
		updateWifiState(mWifiApManager.mWifiManager.getWifiState());
		// The receiver is built once and kept, so a later activate registers the same object again
		// after deactivate removed it.
		if (mWifiStateReceiver == null) {
			mWifiStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_UNKNOWN));
				}
			};
		}
		// The Wi-Fi state change is a sticky broadcast, so registering also delivers the latest
		// state at once.
		activity.registerReceiver(mWifiStateReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	@Override
	public void deactivate() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must follow exactly one activate.
		mActivity.unregisterReceiver(mWifiStateReceiver);
	}

	/**
	 * The row itself opens the phone's Wi-Fi settings.
	 */
	@Override
	public void onSelected(int index) {
		mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	@Override
	public void onSwitched(boolean checked) {
		// The state read right after the request may still be a transition state; the receiver
		// later brings the row to the settled state.
		mWifiApManager.setWifiApEnabled(checked);
		Toast.makeText(mActivity, checked ? R.string.ButtonList_Activitity_toast_WIFI_open
				: R.string.ButtonList_Activitity_toast_WIFI_close, Toast.LENGTH_SHORT).show();
		updateWifiState(mWifiApManager.mWifiManager.getWifiState());
	}

	@Override
	public void onValueChanged(int value) {
	}

	private void updateWifiState(int state) {
		int summary;
		// Example: WIFI_STATE_ENABLING gives the turning-on summary, checked true and enabled
		// false, so the switch shows the target state but can't be pressed until Wi-Fi is enabled.
		switch (state) {
		case WifiManager.WIFI_STATE_ENABLED:
			summary = R.string.ButtonList_Activitity_status_enabled;
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			summary = R.string.ButtonList_Activitity_status_disabled;
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			summary = R.string.ButtonList_Activitity_status_turning_on;
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			summary = R.string.ButtonList_Activitity_status_turning_off;
			break;
		default:
			summary = R.string.ButtonList_Activitity_status_unknown;
			break;
		}
		// The switch is usable only in a settled state.
		mSetting.checked = state == WifiManager.WIFI_STATE_ENABLED
				|| state == WifiManager.WIFI_STATE_ENABLING;
		mSetting.enabled = state == WifiManager.WIFI_STATE_ENABLED
				|| state == WifiManager.WIFI_STATE_DISABLED;
		mSetting.summary = mActivity.getString(summary);
		// Called only after all three fields are set, so it sees them together.
		mSetting.updateView();
	}

	/**
	 * Switches the phone's Wi-Fi radio.
	 */
	public static class WifiApManager {
		private final WifiManager mWifiManager;

		public WifiApManager(Context context) {
			// The application context is used so the manager keeps no reference to the activity.
			mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
		}

		/**
		 * Returns what setWifiEnabled returns, whether the request was accepted.
		 */
		public boolean setWifiApEnabled(boolean enabled) {
			return mWifiManager.setWifiEnabled(enabled);
		}
	}
}
