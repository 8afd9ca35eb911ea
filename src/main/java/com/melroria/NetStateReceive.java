/*
 * Receiver that keeps TrafficDataServer in step with system broadcasts. A connectivity change also
 * starts MainService, then either stops TrafficDataServer or starts it with a reason extra,
 * depending on whether a network is up and whether this app owns the top activity. Boot starts it
 * and, if enabled, FloatWindowService; a time change sends ID_TIMECHANGED; closing system dialogs
 * starts it when a network is connected and it is not among the running services. The reason
 * travels under the "TrafficDataServer_is_destory" extra key.
 */
package com.melroria;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.melroria.service.FloatWindowService;
import com.melroria.service.MainService;
import com.melroria.service.TrafficDataServer;

import java.util.List;

public class NetStateReceive extends BroadcastReceiver {
	private static final String ACTION_NETSTATECHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String TAG = "NetStateReceive";

	@Override
	public void onReceive(final Context context, Intent intent) {
		String nowAction = intent.getAction();
		final Intent mainIntent = new Intent(context, TrafficDataServer.class);
		if (nowAction.equals(ACTION_NETSTATECHANGE)) {
			Intent intent_main = new Intent(context, MainService.class);
			context.startService(intent_main);
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// No active network: when another app is on top the service is stopped; otherwise it
			// is started with ID_NETSTATECHANGED.
			if (networkInfo == null) {
				if (!isNowAppOn(context)) {
					context.stopService(mainIntent);
				} else {
					mainIntent
							.putExtra(
									"com.melroria.service.TrafficDataServer_is_destory",
									MainApplication.ID_NETSTATECHANGED);
					context.startService(mainIntent);
				}
			} else if (!networkInfo.isConnectedOrConnecting()) {
				if (!isNowAppOn(context)) {
					context.stopService(mainIntent);
				} else {
					mainIntent
							.putExtra(
									"com.melroria.service.TrafficDataServer_is_destory",
									MainApplication.ID_NETSTATECHANGED);
					context.startService(mainIntent);
				}
			} else {
				// Connected: the service is always started, and ID_ONDESTORY is added only when
				// another app is on top, so in the foreground it gets no extra.
				if (!isNowAppOn(context)) {
					mainIntent
							.putExtra(
									"com.melroria.service.TrafficDataServer_is_destory",
									MainApplication.ID_ONDESTORY);

				}
				context.startService(mainIntent);
			}
		} else if (nowAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// The boot work runs on a new thread, so onReceive returns right away.
			new Thread(new Runnable() {
				public void run() {
					mainIntent
							.putExtra(
									"com.melroria.service.TrafficDataServer_is_destory",
									MainApplication.ID_ONDESTORY);
					context.startService(mainIntent);
					// FloatWindowService starts only when the "floatingWindow" preference is true;
					// it defaults to false.
					boolean showWindow = PreferenceManager
							.getDefaultSharedPreferences(context).getBoolean(
									"floatingWindow",
									false);
					if (showWindow) {
						Intent it = new Intent(context,
								FloatWindowService.class);
						context.startService(it);
					}
				}
			}).start();
		} else if (nowAction.equals(Intent.ACTION_TIME_CHANGED)) {
			Intent endIntent = new Intent(context, TrafficDataServer.class);
			endIntent.putExtra(
					"com.melroria.service.TrafficDataServer_is_destory",
					MainApplication.ID_TIMECHANGED);
			context.startService(endIntent);
		} else if (nowAction.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			// The service check runs only when an active network is connected.
			if (haveValueAbleConnect(context)) {
				new Thread(new Runnable() {
					public void run() {
						boolean isStart = isServiceStart(context,
								"com.melroria.service.TrafficDataServer");
						if (!isStart) {
							// Without braces only putExtra is conditional; startService runs
							// whenever the service is not found running.
							if (!isNowAppOn(context))
								mainIntent
										.putExtra(
												"com.melroria.service.TrafficDataServer_is_destory",
												MainApplication.ID_ONDESTORY);
							context.startService(mainIntent);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Scans at most 30 running services and compares full class names exactly; a service beyond
	 * the first 30 returned is reported as not started.
	 */
	private boolean isServiceStart(Context context, String className) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(30);
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals((mServiceList.get(i).service.getClassName()))) {
				return true;
			}
		}
		return false;
	}

	private boolean haveValueAbleConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo == null ? false : networkInfo.isConnected();
	}

	/**
	 * Compares the package of the top activity in the first task returned, the most recent one,
	 * with this app's package; at least one task must be returned.
	 */
	private boolean isNowAppOn(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName topActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;
		return topActivity.getPackageName().equals(context.getPackageName());
	}
}
