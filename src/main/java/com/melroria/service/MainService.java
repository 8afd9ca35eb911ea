/*
 * Started-only service that, on each start, reads the dev file text, looks up the mobile and Wi-Fi
 * interface names with TrafficStatsFactory, writes the names it found to preferences and stops
 * itself.
 */
package com.melroria.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Finds the names of the phone's mobile and Wi-Fi interfaces in /proc/self/net/dev and stores them
 * where TrafficStatsFactory reads them. Started on launch and on every connectivity change, since a
 * mobile interface may only show up once it is connected; a name found once is not cleared.
 */
public class MainService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can't be bound and only runs through startService.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String devInfo = TrafficStatsFactory.getDEVFILEINFO();
		String gprs = TrafficStatsFactory.findRealString(devInfo, TrafficStatsFactory.MOBILE_GPRSs);
		String wifi = TrafficStatsFactory.findRealString(devInfo, TrafficStatsFactory.MOBILE_WIFIs);
		// The build's own wifi.interface line names the Wi-Fi interface when none of the usual names
		// is listed.
		if ("".equals(wifi)) {
			String buildWifi = TrafficStatsFactory.getWIFIString();
			if (buildWifi != null && devInfo.indexOf(buildWifi) > 0) {
				wifi = buildWifi;
			}
		}
		// The preferences file is named after TrafficStatsFactory's full class name, so moving or
		// renaming that class changes the file.
		SharedPreferences preferences = getSharedPreferences(TrafficStatsFactory.class.getName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// An empty result is not written, which keeps a name stored by an earlier run.
		if (!"".equals(gprs)) {
			editor.putString(TrafficStatsFactory.STRING_TRAFFICSTATSFACTORY_GPRS, gprs);
		}
		if (!"".equals(wifi)) {
			editor.putString(TrafficStatsFactory.STRING_TRAFFICSTATSFACTORY_WIFI, wifi);
		}
		editor.commit();
		// Stopping by startId leaves the service running when a newer start has already arrived.
		stopSelf(startId);
	}
}
