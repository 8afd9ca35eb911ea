/*
 * Drives a mobile data (GPRS) row in the button list. activate loads the current state from
 * ConnectDao into the shared SetBean, then registers a receiver for connectivity changes and the
 * GPRS_STATE_CHANGED broadcast; deactivate unregisters it. The switch opens or closes the APN on a
 * worker thread, then asks the activity's gprsHandler to refresh with MSG_STATE_CHANGED, either at
 * once or after 3000 ms. Selecting index 0 opens the phone's mobile network settings; any other
 * index shows an access point chooser for the carrier. activate must run before deactivate,
 * because deactivate uses the activity and receiver that activate stores.
 */
package com.melroria.handler;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.melroria.ButtonList_Activity;
import com.melroria.R;
import com.melroria.dao.CarrierDao;
import com.melroria.dao.ConnectDao;
import com.melroria.model.GPRSState;
import com.melroria.model.SetBean;
import com.melroria.use.ViewHandler;
import com.melroria.util.Jprint;

public class GPRSViewHandler extends ViewHandler {
	/**
	 * 定义一个静态的GPRS状态接收器的Intent名称
	 */
	public static final String GPRS_STATE_CHANGED = "com.cn.android.sampleuser.netbutton.handler.GPRS_STATE_CHANGED";
	/**
	 * Message code posted to mActivity.gprsHandler, both immediately and delayed, whenever a
	 * switch or access point change should be followed by a state refresh.
	 */
	public static final int MSG_STATE_CHANGED = 0x80;
	private ConnectDao connectDao;
	private GPRSStateReceiver mGPRSStateReceiver;

	private IntentFilter mFilter;

	/**
	 * Carrier code read once in activate; onSelected maps 0, 1 and 2 to their ITEMS/VALUES arrays,
	 * and any other value shows the no-card toast instead of a chooser.
	 */
	private int mobileType;
	/**
	 * Volatile because worker threads in onSwitched write it while the receiver reads it on the
	 * main thread; while true, the receiver does not override the stored state with the mobile
	 * network state.
	 */
	private volatile boolean isOpenGPRS = false;

	public GPRSViewHandler(SetBean mSetting) {
		super(mSetting);
	}

	@Override
	public void activate(ButtonList_Activity mActivity) throws Exception {

		this.mActivity = mActivity;
		connectDao = new ConnectDao(mActivity);

		mobileType = CarrierDao.getNowCarrier(this.mActivity);

		GPRSState mGPRSState = connectDao.getGprsState();
		updateGPRSState(mGPRSState);

		// 注册GPRS状态改变接收器
		IntentFilter mFilter = this.mFilter;
		// The receiver and filter are built only on the first activate and reused afterwards, so
		// deactivate always unregisters the same instance that was registered.
		GPRSStateReceiver mGPRSStateReceiver = this.mGPRSStateReceiver;
		if (mGPRSStateReceiver == null) {
			mGPRSStateReceiver = this.mGPRSStateReceiver = new GPRSViewHandler.GPRSStateReceiver();
			mFilter = this.mFilter = new IntentFilter();
			mFilter.addAction(GPRS_STATE_CHANGED);
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		mActivity.registerReceiver(mGPRSStateReceiver, mFilter);

	}

	@Override
	public void deactivate() {
		// Relies on activate having stored mActivity and registered mGPRSStateReceiver on it.
		mActivity.unregisterReceiver(mGPRSStateReceiver);
	}

	@Override
	public void onSelected(int mSelectedIndex) {
		if (mSelectedIndex == 0) {
			/**
			 * 打开移动网络设置，电信（CDMA）使用CdmaOptions
			 */
			Intent iGPRSSetting = new Intent(Intent.ACTION_VIEW);
			iGPRSSetting.setClassName("com.android.phone", "com.android.phone.Settings");
			// The carrier is read again here rather than taken from mobileType; for code 2 the
			// CdmaOptions screen replaces the default Settings screen.
			if (CarrierDao.getNowCarrier(mActivity) == 2) {
				iGPRSSetting.setClassName("com.android.phone", "com.android.phone.CdmaOptions");
			}
			// If the target component cannot be started, the exception is logged and the general
			// wireless settings screen opens instead.
			try {
				mActivity.startActivity(iGPRSSetting);
			} catch (Exception e) {
				Log.e("test", "", e);
				mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}

		} else {

			/**
			 * 判断手机卡的类型，如果不是所列之中的一种，那么就上提示，还没有手机卡
			 */

			int ITEMS = 0;
			String[] VALUES = null;
			switch (mobileType) {
			case 0:
				ITEMS = R.array.GLOBAL_STRING_ARRAY_CHINAMOBILE_ITEMS;
				VALUES = mActivity.getResources().getStringArray(R.array.GLOBAL_STRING_ARRAY_CHINAMOBILE_VALUES);
				break;
			case 1:
				ITEMS = R.array.GLOBAL_STRING_ARRAY_CHINAUNION_ITEMS;
				VALUES = mActivity.getResources().getStringArray(R.array.GLOBAL_STRING_ARRAY_CHINAUNION_VALUES);
				break;
			case 2:
				ITEMS = R.array.GLOBAL_STRING_ARRAY_CHINATELE_ITEMS;
				VALUES = mActivity.getResources().getStringArray(R.array.GLOBAL_STRING_ARRAY_CHINATELE_VALUES);
				break;
			default:
				Toast.makeText(mActivity, R.string.MAINTABACTIVITY_SYSTEM_no_mobile_card, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Final copy so the anonymous listener can capture the value array chosen by the
			// switch above.
			final String[] accessValues = VALUES;
			// which indexes accessValues directly, so each carrier's ITEMS and VALUES arrays must have
			// the same length and the same order.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 切换到用户选择的接入点
					connectDao.changeToTheAccess(mobileType, accessValues[which]);

					boolean isWifiOn = connectDao.isWIFIConnected();
					// Indexes 1 and 3 with WiFi off get only an immediate refresh; every other
					// case gets an immediate refresh plus a second one 3000 ms later.
					if (which == 1 || which == 3) {
						if (isWifiOn) {
							mActivity.gprsHandler.sendEmptyMessage(MSG_STATE_CHANGED);
							mActivity.gprsHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED, 3000l);
						} else {
							// 发送即时更新
							mActivity.gprsHandler.sendEmptyMessage(MSG_STATE_CHANGED);
						}
					} else {
						mActivity.gprsHandler.sendEmptyMessage(MSG_STATE_CHANGED);
						mActivity.gprsHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED, 3000l);
					}
				}
			};
			// 显示用户的选项
			new AlertDialog.Builder(mActivity).setTitle(R.string.ButtonList_Activitity_GPRS_switch_access)
					.setItems(ITEMS, listener).show();

		}
	}

	@Override
	public void onSwitched(boolean mChecked) {
		// Transitional state: enable false disables the row while the APN call runs, and gprsOn
		// keeps the switch showing its old position. For example, turning on shows unchecked with
		// the connecting text.
		final GPRSState mGPRSState = new GPRSState();
		mGPRSState.enable = false;

		// 如果目前已经连接了Wifi，那么我们要做特殊的动作
		final boolean isWifiOn = connectDao.isWIFIConnected();
		if (mChecked) {
			mGPRSState.gprsOn = false;
			mGPRSState.state =  mActivity.getString(R.string.ButtonList_Activitity_net_status_connecting);
			updateGPRSState(mGPRSState);

			// openAPN runs off the main thread; isWifiOn was captured before the thread started,
			// so the refresh choice reflects WiFi at the time of the tap.
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectDao.openAPN();

					// 如果没有连接WIFI，那么发送一个延时单击状态的命令。串行的，这种如果有线程那么就不成功了。
					if (isWifiOn) {
						mActivity.gprsHandler.sendEmptyMessage(MSG_STATE_CHANGED);
						isOpenGPRS = false;
					} else {
						// This is the only place isOpenGPRS becomes true, so receiver overrides
						// stay off until a later switch action writes false.
						mActivity.gprsHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED, 3000l);
						isOpenGPRS = true;
					}
				}
			}).start();

		} else {
			mGPRSState.gprsOn = true;
			mGPRSState.state = mActivity.getString(R.string.ButtonList_Activitity_net_status_disconnecting);
			updateGPRSState(mGPRSState);

			new Thread(new Runnable() {
				@Override
				public void run() {
					connectDao.closeAPN();

					// 如果没有连接WIFI，那么发送一个延时单击状态的命令，串行的，这种如果有线程那么就不成功了。
					if (isWifiOn) {
						mActivity.gprsHandler.sendEmptyMessage(MSG_STATE_CHANGED);
						isOpenGPRS = false;
					} else {
						// Both branches clear the flag, so closing never suppresses receiver
						// updates.
						mActivity.gprsHandler.sendEmptyMessageDelayed(MSG_STATE_CHANGED, 3000l);
						isOpenGPRS = false;
					}
				}
			}).start();
		}
	}

	@Override
	public void onValueChanged(int mValue) {
	}

	/**
	 * Copies all four fields into the shared SetBean and redraws it; every state change in this
	 * class reaches the view through here.
	 */
	private void updateGPRSState(GPRSState mGPRSState) {
		mSetting.checked = mGPRSState.gprsOn;
		mSetting.enabled = mGPRSState.enable;
		mSetting.summary = mGPRSState.state;
		mSetting.apnName = mGPRSState.apnName;

		mSetting.updateView();

	}

	/**
	 * Inner class, so it reads connectDao, isOpenGPRS and mActivity from the enclosing handler.
	 */
	class GPRSStateReceiver extends BroadcastReceiver {
		
		public void onReceive(Context mContext, Intent mIntent) {
			if (mIntent == null)
				return;
			Jprint.print("接收到的Intent是" + "-------" + mIntent.toURI());
			mContext.getString(R.string.GLOBAL_STRING_SWITCH_OPENED);
			mContext.getString(R.string.GLOBAL_STRING_SWITCH_CLOSED);
			// 获取连接管理器的服务
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean isWifiOn = connectDao.isWIFIConnected();

			NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device with no mobile network has no mobile state; the state from getGprsState is shown.
			NetworkInfo.DetailedState mState = network == null ? null : network.getDetailedState();
			final GPRSState mGPRSState = connectDao.getGprsState();

			String strTip = null;
			// 只有未连接Wifi时才根据移动网络状态更新
			Jprint.print("接收到的state是" + "-------" + mState);
			// The mobile state overrides the stored state only when WiFi is off, the APN name
			// contains "net", no opening is pending, and a mobile NetworkInfo exists.
			if (!isWifiOn) {
				// 接入点不是net类型，或正在打开GPRS时，不更新状态描述
				if (mGPRSState.apnName.indexOf("net") < 0 || isOpenGPRS || mState == null) {
					
				} else {
					
					// Each detailed state sets enable, gprsOn and a summary. For example,
					// DISCONNECTED leaves the switch enabled and unchecked, with the APN name in
					// the text.
					switch (mState) {
					case CONNECTED:
						mGPRSState.enable = true;
						mGPRSState.gprsOn = true;
						String strConnected = network.getExtraInfo();
						strTip = mActivity.getString(R.string.ButtonList_Activitity_net_status_connected_to,
								strConnected);
						break;
					case CONNECTING:
						mGPRSState.enable = false;
						mGPRSState.gprsOn = false;
						strTip = mActivity.getString(R.string.ButtonList_Activitity_net_status_connecting);
						break;
					case DISCONNECTED:
						mGPRSState.enable = true;
						mGPRSState.gprsOn = false;
						strTip = mActivity.getString(R.string.ButtonList_Activitity_GPRS_state_gprsDetailInfo_disConnected, mGPRSState.apnName);
						break;
					case DISCONNECTING:
						mGPRSState.enable = false;
						mGPRSState.gprsOn = true;
						
						strTip = mActivity.getString(R.string.ButtonList_Activitity_net_status_disconnecting);
						break;
					case FAILED:
						mGPRSState.enable = true;
						mGPRSState.gprsOn = true;
						strTip = mActivity.getString(R.string.ButtonList_Activitity_net_status_failed);
						break;
					case OBTAINING_IPADDR:
						mGPRSState.enable = false;
						mGPRSState.gprsOn = false;
						strTip = mActivity.getString(R.string.ButtonList_Activitity_net_status_obtainingip);
						break;
					default:
						break;
					}
					
					// States not listed above fall to default with strTip still null, so the
					// summary from getGprsState is kept.
					if (strTip != null){
						mGPRSState.state = strTip;
					}
					
				}
			}
			// Runs on every broadcast, including when WiFi is on, so the view always reflects the
			// latest getGprsState result.
			updateGPRSState(mGPRSState);
			
			Jprint.print("-------------------------------------------");
		}
	}
}
