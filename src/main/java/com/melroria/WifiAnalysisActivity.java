/*
 * Scans for Wi-Fi access points every three seconds while the screen is in the foreground, and
 * lists each one with its channel, frequency, signal strength and security. A header shows the
 * current connection state. onResume registers WifiReceiver and starts a timer that calls
 * startScan, and onPause undoes both. Each scan-result, Wi-Fi-state or network-state broadcast
 * replaces the shared scan list, updates the mIsConnecting, mIsConnected and mDescribe fields, and
 * then calls WIFIInfoUi.invalidate to redraw the header and rebind the rows. Tapping a row hands
 * its ScanResult to an external connect activity, and falls back to ConnectLibActivity if starting
 * that activity throws.
 */
package com.melroria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melroria.util.Jprint;
import com.melroria.view.ProgressTextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiAnalysisActivity extends Activity {
	private Handler mHandler = new Handler();
	private static final int ID_DIALOG_NOTOOL = 0;

	private WIFIInfoUi mWIFIInfoUi;
	private WifiManager mWifiMgr;
	/**
	 * Replaced on every broadcast by getScanResults and read by position in both the adapter and
	 * the click handler. It is null until the first broadcast arrives.
	 */
	private List<ScanResult> mScanResultsNaturally;

	private IntentFilter mWifiIntentFilter;
	/**
	 * WifiReceiver writes these three connection fields just before it calls invalidate, and
	 * invalidate only reads them. mDescribe is the header text used when not connected, and null
	 * keeps whatever text was there.
	 */
	private volatile boolean mIsConnecting = false;
	private volatile boolean mIsConnected;
	private volatile String mDescribe;

	private WifiReceiver mWifiReceiver;
	private Timer mScanTimer;
	/**
	 * Holds this activity so the nested classes can pass it to getString and View.inflate.
	 */
	private Activity mActivity;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_analysis_activity_list_ui);

		mActivity = this;

		mWifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		mWifiReceiver = new WifiReceiver();

		// WifiReceiver refreshes the scan list whatever the action, so any of these three
		// broadcasts updates the list as well as the header.
		mWifiIntentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// WIFIInfoUi looks up views in its field initializers, so it must be built after
		// setContentView. show binds the adapter, and invalidate then draws the initial header
		// from the field defaults: not connecting, not connected, the warning icon, and the AP and
		// IP views hidden.
		mWIFIInfoUi = new WIFIInfoUi();
		mWIFIInfoUi.show();
		mWIFIInfoUi.invalidate();
	}

	/**
	 * 每次切换回主界面的时候需开启一个定时刷新任务,以处理获得新的wifiscan就更新一次LIST
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mWifiReceiver, mWifiIntentFilter);
		// A cancelled Timer cannot be rescheduled, so each resume makes a new one. The task starts
		// at once and repeats every 3000 ms on the timer's own thread, and the results come back
		// as SCAN_RESULTS_AVAILABLE broadcasts.
		mScanTimer = new Timer();
		mScanTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mWifiMgr.startScan();
			}
		}, 0, 3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != mScanTimer) {
			mScanTimer.cancel();
			mScanTimer = null;
		}
		// Paired with the registration in onResume, so broadcasts sent while paused are not
		// received.
		unregisterReceiver(mWifiReceiver);
	}

	/**
	 * 暂时只处理2.4ghz
	 */
	static int getChannel(int frequency) {
		// Channels 1 to 13 sit 5 MHz apart from 2412 MHz, and channel 14 is at 2484 MHz. For
		// example, 2437 gives 6. Any other frequency, including every 5 GHz one, returns 0.
		int channel = 0;

		switch (frequency) {
		case 2412:
			channel = 1;
			break;
		case 2417:
			channel = 2;
			break;
		case 2422:
			channel = 3;
			break;
		case 2427:
			channel = 4;
			break;
		case 2432:
			channel = 5;
			break;
		case 2437:
			channel = 6;
			break;
		case 2442:
			channel = 7;
			break;
		case 2447:
			channel = 8;
			break;
		case 2452:
			channel = 9;
			break;
		case 2457:
			channel = 10;
			break;
		case 2462:
			channel = 11;
			break;
		case 2467:
			channel = 12;
			break;
		case 2472:
			channel = 13;
			break;
		case 2484:
			channel = 14;
			break;
		}

		return channel;
	}

	/**
	 * Capabilities must be non-null, since length() is called on it. An empty string leaves both
	 * flags false.
	 */
	static APType parseCapabilities(final String capabilities) {
		final APType tAPType = new APType();
		if (capabilities.length() > 0) {
			// Matched as substrings of the capabilities text, such as "[WPA2-PSK-CCMP][ESS]", so
			// any mention of WEP or WPA marks the AP as locked. IBSS marks an ad hoc network.
			if (-1 != capabilities.indexOf("WEP") || -1 != capabilities.indexOf("WPA2") || -1 != capabilities.indexOf("WPA")) {
				tAPType.Locked = true;
			}
			if (-1 != capabilities.indexOf("IBSS")) {
				tAPType.AdHoc = true;
			}
		}

		return tAPType;
	}

	/**
	 * 存储关于AP的额外信息
	 */
	public static class APType {
		boolean AdHoc = false;
		boolean Locked = false;
	}

	/**
	 * Both arrays are indexed by calculateSignalLevel(level, 4), which gives 0 to 3, so each needs
	 * exactly four icons.
	 */
	private static final int[] SIGNALIMAGES = new int[] { R.drawable.ic_wifi_signal_1, R.drawable.ic_wifi_signal_2, R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_4 };
	private static final int[] LOCKSIGNALIMAGES = new int[] { R.drawable.ic_wifi_lock_signal_1, R.drawable.ic_wifi_lock_signal_2, R.drawable.ic_wifi_lock_signal_3, R.drawable.ic_wifi_lock_signal_4 };

	private class WIFIInfoUi {
		private ListView mListView;
		private ListAdapter mListAdapter = new ListAdapter();
		private ImageView mImageView = (ImageView) findViewById(R.id.List_ConnectionState_ImageView);
		private ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.List_Connecting_ProgressBar);

		public void invalidate() {
			Jprint.print("mIsConnected--" + mIsConnected + "--" + "mIsConnecting" + mIsConnecting + "--" + "mDescribe--" + mDescribe);

			boolean connected = mIsConnected;
			if (mIsConnected) {
				final String ssid = mWifiMgr.getConnectionInfo().getSSID();
				final String bssid = mWifiMgr.getConnectionInfo().getBSSID();
				// While connected but without an SSID or BSSID, the header is drawn as not
				// connected; the rest of the refresh, the list included, still runs.
				if (null == ssid || null == bssid) {
					connected = false;
				}
			}

			// While connecting, the spinner takes the place of the status icon.
			if (mIsConnecting) {
				mProgressBar.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
			}

			final WifiInfo wifiInfo = mWifiMgr.getConnectionInfo();
			if (connected) {
				((TextView) findViewById(R.id.Main_ConnectedAP_TextView)).setText(getString(R.string.formatSSID_BSSID, wifiInfo.getSSID(), wifiInfo.getBSSID()));
				((TextView) findViewById(R.id.List_IPAddress_TextView)).setText(Formatter.formatIpAddress(wifiInfo.getIpAddress()));
				((TextView) findViewById(R.id.Main_ConnectState_TextView)).setText(R.string.labelConnectedTo);

				findViewById(R.id.Main_ConnectedAP_TextView).setVisibility(View.VISIBLE);
				findViewById(R.id.List_IPAddress_Layout).setVisibility(View.VISIBLE);

				// The icon is changed only when it is visible; during connecting it stays hidden
				// behind the spinner.
				if (!mIsConnecting) {
					mImageView.setImageResource(R.drawable.ok);
				}
			} else {
				findViewById(R.id.Main_ConnectedAP_TextView).setVisibility(View.GONE);
				findViewById(R.id.List_IPAddress_Layout).setVisibility(View.GONE);

				// This is also the path when mIsConnected is true but the SSID or BSSID is null.
				// In that case the header shows mDescribe, which the CONNECTED case filled with
				// the connected-to text.
				if (null != mDescribe) {
					((TextView) findViewById(R.id.Main_ConnectState_TextView)).setText(mDescribe);
				}

				if (!mIsConnecting) {
					mImageView.setImageResource(R.drawable.warning);
				}
			}

			// An empty or missing scan list leaves the no-item view as it was, but the list is
			// always told, so an emptied scan empties it.
			if (null != mScanResultsNaturally && mScanResultsNaturally.size() > 0) {
				findViewById(R.id.List_NoItem_View).setVisibility(View.GONE);
				findViewById(R.id.List_Wifi_ListView).setVisibility(View.VISIBLE);
			}
			mListAdapter.notifyDataSetChanged();
		}

		/**
		 * 初始化WIFI列表及点击事件
		 */
		public void show() {
			mListView = (ListView) findViewById(R.id.List_Wifi_ListView);
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only a nonempty list is clicked through. The row position indexes the list
					// as it stands at click time, and the ScanResult travels as a parcelable
					// extra.
					if (null != mScanResultsNaturally && mScanResultsNaturally.size() > 0) {
						try {
							Intent intent = new Intent("com.farproc.wifi.connecter.action.CONNECT_OR_EDIT");
							intent.putExtra("com.farproc.wifi.connecter.extra.HOTSPOT", mScanResultsNaturally.get(position));
							startActivity(intent);
						} catch (Exception e) {
							// Reached when starting the external action throws, for example when
							// no activity handles it.
							startActivity(new Intent(WifiAnalysisActivity.this, ConnectLibActivity.class));
						}
					}
				}
			});
		}

		private class ListAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				// A null list before the first broadcast gives zero rows.
				return null == mScanResultsNaturally ? 0 : mScanResultsNaturally.size();
			}

			@Override
			public Object getItem(final int position) {
				// Rows read mScanResultsNaturally directly by position, so nothing here depends on
				// getItem.
				return null;
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				ViewHolder viewHolder;
				// Rows are recycled: a new view is inflated only when none is offered, and its
				// child views are cached in a ViewHolder tag so later binds skip findViewById.
				if (null == convertView) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(mActivity, R.layout.wifi_analysis_activity_list_item, null);

					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.Entry_Security_ImageView);
					viewHolder.adHoc_TextView = (TextView) convertView.findViewById(R.id.Entry_AdHoc_TextView);
					viewHolder.name_TextView = (TextView) convertView.findViewById(R.id.Entry_Name_TextView);
					viewHolder.capabilities_TextView = (TextView) convertView.findViewById(R.id.Entry_Capabilities);
					viewHolder.channel_TextView = (TextView) convertView.findViewById(R.id.Entry_Channel_TextView);
					viewHolder.frequence_TextView = (TextView) convertView.findViewById(R.id.Entry_Frequence_TextView);
					viewHolder.strength_TextView = (ProgressTextView) convertView.findViewById(R.id.Entry_Strength_TextView);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final ScanResult scanResult = mScanResultsNaturally.get(position);
				if (null != scanResult) {
					final int channel = getChannel(scanResult.frequency);
					final APType apType = parseCapabilities(scanResult.capabilities);

					// The bar value is the level in dBm plus 100, clamped to 0 to 100. For
					// example, -65 dBm gives 35, and -110 dBm gives -10, which clamps to 0.
					final int signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 4);
					int tlevel = scanResult.level + 100;
					if (tlevel > 100) {
						tlevel = 100;
					}
					if (tlevel < 0) {
						tlevel = 0;
					}

					viewHolder.name_TextView.setText(getString(R.string.formatSSID_BSSID, scanResult.SSID, scanResult.BSSID));
					viewHolder.channel_TextView.setText(String.valueOf(channel));
					viewHolder.frequence_TextView.setText(String.format("%s MHz", String.valueOf(scanResult.frequency)));
					viewHolder.strength_TextView.setText(String.format("%s dBm", String.valueOf(scanResult.level)));
					viewHolder.strength_TextView.setProgress(tlevel);
					viewHolder.capabilities_TextView.setText(scanResult.capabilities);

					if (apType.AdHoc) {
						viewHolder.adHoc_TextView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.adHoc_TextView.setVisibility(View.GONE);
					}

					if (apType.Locked) {
						viewHolder.imageView.setImageResource(LOCKSIGNALIMAGES[signalLevel]);
					} else {
						viewHolder.imageView.setImageResource(SIGNALIMAGES[signalLevel]);
					}
				}

				return convertView;
			}

			class ViewHolder {
				ImageView imageView;
				TextView adHoc_TextView;
				TextView name_TextView;
				TextView capabilities_TextView;
				TextView channel_TextView;
				TextView frequence_TextView;
				ProgressTextView strength_TextView;
			};
		}
	}

	public class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Jprint.print(intent.toURI());

			final String action = intent.getAction();
			// The scan list is refreshed for every action, not just SCAN_RESULTS_AVAILABLE. A
			// scan-results broadcast matches neither branch below, so it leaves the connection
			// fields as they were and only redraws.
			mScanResultsNaturally = mWifiMgr.getScanResults();

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				// Each state change starts from connecting and not connected with no description.
				// Each case then sets only what differs, so a transitional state keeps the spinner
				// showing.
				mDescribe = null;
				mIsConnecting = true;
				mIsConnected = false;
				switch (wifiState) {
				case WifiManager.WIFI_STATE_ENABLING:
					final String ssid = mWifiMgr.getConnectionInfo().getSSID();
					final String bssid = mWifiMgr.getConnectionInfo().getBSSID();
					mDescribe = mActivity.getString(R.string.labelConnectingTo, getString(R.string.formatSSID_BSSID, ssid, bssid));
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					// The radio is on; a joined network is reported by NETWORK_STATE_CHANGED.
					mIsConnecting = false;
					mDescribe = mActivity.getString(R.string.labelNotConnected);
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					mDescribe = mActivity.getString(R.string.labelDisonnecting);
					break;

				case WifiManager.WIFI_STATE_DISABLED:
					mIsConnecting = false;
					mDescribe = mActivity.getString(R.string.labelNotConnected);
					break;
				// Any state outside the four known ones is treated like UNKNOWN: the spinner stops
				// and the authentication-error label is shown.
				case WifiManager.WIFI_STATE_UNKNOWN:
				default:
					mIsConnecting = false;
					mDescribe = mActivity.getString(R.string.labelAuthenticationError);
					break;
				}
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				final DetailedState detailedState = networkInfo.getDetailedState();
				mDescribe = null;
				mIsConnecting = true;
				mIsConnected = false;
				// OBTAINING_IPADDR, CONNECTING, DISCONNECTING and AUTHENTICATING keep the spinner
				// running. CONNECTED is the only state that sets mIsConnected. DISCONNECTED,
				// FAILED and every other state stop the spinner.
				switch (detailedState) {
				case OBTAINING_IPADDR:
					final String ssid = mWifiMgr.getConnectionInfo().getSSID();
					final String bssid = mWifiMgr.getConnectionInfo().getBSSID();
					mDescribe = mActivity.getString(R.string.labelConnectingTo, getString(R.string.formatSSID_BSSID, ssid, bssid));
					break;
				case CONNECTING:
					final String ssid2 = mWifiMgr.getConnectionInfo().getSSID();
					final String bssid2 = mWifiMgr.getConnectionInfo().getBSSID();
					mDescribe = mActivity.getString(R.string.labelConnectingTo, getString(R.string.formatSSID_BSSID, ssid2, bssid2));
					break;
				case CONNECTED:
					mIsConnecting = false;
					mIsConnected = true;
					final String ssid3 = mWifiMgr.getConnectionInfo().getSSID();
					final String bssid3 = mWifiMgr.getConnectionInfo().getBSSID();
					mDescribe = mActivity.getString(R.string.labelConnectedTo, getString(R.string.formatSSID_BSSID, ssid3, bssid3));
					break;
				case DISCONNECTING:
					mDescribe = mActivity.getString(R.string.labelDisonnecting);
					break;
				case DISCONNECTED:
					mIsConnecting = false;
					mDescribe = mActivity.getString(R.string.labelNotConnected);
					break;
				case AUTHENTICATING:
					mDescribe = mActivity.getString(R.string.labelAuthenticating);
					break;
				case FAILED:
					mIsConnecting = false;
					mDescribe = mActivity.getString(R.string.labelAuthenticationError);
					break;
				default:
					mIsConnecting = false;
					mDescribe = mActivity.getString(R.string.labelNotConnected);
					break;
				}
			}

			// Runs after every broadcast, so the header and the list always reflect the fields
			// just written.
			mWIFIInfoUi.invalidate();
		}
	}
}
