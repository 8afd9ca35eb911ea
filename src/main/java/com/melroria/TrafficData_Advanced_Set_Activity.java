/*
 * Settings screen for traffic limits, notification and floating window options, all backed by the
 * default SharedPreferences. Any change to any key restarts TrafficDataServer through the
 * registered change listener. Clicks on the notification checkbox cancel the notification once it
 * is turned off. Clicks on the floating-window checkbox start or stop FloatWindowService. onResume
 * re-syncs that checkbox with whether the service actually appears among the running services.
 */
package com.melroria;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.melroria.notification.NetCounterNotification;
import com.melroria.service.FloatWindowService;
import com.melroria.service.TrafficDataServer;

import java.util.List;

public class TrafficData_Advanced_Set_Activity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Key strings used to read and write values in the default SharedPreferences. The two looked
	 * up with findPreference must match keys declared in the preference resource.
	 */
	public static final String PREF_TODAY_MAX_VALUE = "todayFlowVlue";
	public static final String PREF_AUTO_STOPGPRS = "autoStopGprs";
	public static final String PREF_MONTH_LIMITED_VALUE = "combodata";
	public static final String PREF_BALANCEDAY = "flowDate";
	public static final String PREF_ISSHOWNOTIFICATION = "showNotification";
	public static final String PREF_FLOATINGWINDOW = "floatingWindow";

	public static final String PREF_DANGER_SWITCH = "danger";
	public static final String PREF_DANGER_VALUE = "dangerSet";

	public static final String PREF_SOFT_UPDATETIME = "netManagerupdateTime";
	public static final String PREF_DAY_LIMITED_BOOLEAN = "todayFlowStop";// 日流量限制触发
	public static final String PREF_DAY_LIMITED_KEY = "todayFlowStop_key";

	private ActivityManager mActivityManager;// 用于检测服务是否开启
	private List<ActivityManager.RunningServiceInfo> mServiceList;

	private NetCounterNotification counterNotification;

	private SharedPreferences sharedPreferences;
	private CheckBoxPreference notificationPreference,floatingWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.setting_style);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.trafficdata_advanced_set_activity);
		setTitle(R.string.label_name);

		mActivityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);

		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// From here on, every stored key change calls onSharedPreferenceChanged while this
		// listener stays registered.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		notificationPreference = (CheckBoxPreference) this
				.getPreferenceScreen().findPreference(PREF_ISSHOWNOTIFICATION);
		floatingWindow=(CheckBoxPreference)this.getPreferenceScreen().findPreference(PREF_FLOATINGWINDOW);
		NotificationManager notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		this.counterNotification=new NetCounterNotification(this,notificationManager);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
		
		if (notificationPreference == preference) {
			// By the time the click is dispatched, the checkbox has already stored its new value,
			// so this read gives the state after the toggle. Turning it on does nothing here.
			boolean showNotification = sharedPreferences.getBoolean(
					PREF_ISSHOWNOTIFICATION, false);
			if (!showNotification) {
				this.counterNotification.cancel();
			}
		}
		if (floatingWindow==preference) {
			boolean show = sharedPreferences.getBoolean(
					PREF_FLOATINGWINDOW, false);
			if (!show) {
				this.stopFloatWindow();
			}
			if (show) {
				this.startFloatWindow();
			}
		}
		// Returning true marks the click as handled.
		return true;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		/* start TrafficDataServer */
		Intent intent = new Intent(this, TrafficDataServer.class);
		// startService on a service that is already running delivers the new intent to it without
		// creating a second instance.
		this.startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first 30 running-service entries are searched.
		this.mServiceList = this.mActivityManager.getRunningServices(30);
		if (!isServiceStart(this.mServiceList,
				"com.melroria.service.FloatWindowService")) {
			// setChecked also stores the value. So when the stored state differs from the real
			// service state, this fires onSharedPreferenceChanged and restarts TrafficDataServer.
			this.floatingWindow.setChecked(false);
		}else {
			this.floatingWindow.setChecked(true);
		}
	}
	
	/**
	 * Linear search comparing the fully qualified class name exactly. An empty list returns false.
	 */
	private boolean isServiceStart(
			List<ActivityManager.RunningServiceInfo> runningServiceInfos, String className) {
		boolean isStart=false;

		for (int i = 0; i < runningServiceInfos.size(); i++) {
			if (className.equals(
				runningServiceInfos.get(i).service.getClassName())) {
				isStart=true;
				break;
			}
		}
		return isStart;
	}
	
	/**
	 * An explicit intent targets FloatWindowService directly, and stopFloatWindow builds the same
	 * intent to stop it.
	 */
	private void startFloatWindow() {
		Intent it=new Intent();
		it.setClass(this,FloatWindowService.class);
		this.startService(it);
	}
	
	
	private void stopFloatWindow() {
		Intent it=new Intent();
		it.setClass(this,FloatWindowService.class);
		this.stopService(it);
	}
}
