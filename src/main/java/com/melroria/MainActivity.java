/*
 * Entry screen that only routes: it reads two first-run flags from the preferences cached by
 * MainApplication, calls ConnectDao.deleteUnusedApn, starts background services, then opens either
 * the first guide screen or the main tabs. It finishes itself in both branches, so it never stays
 * in the back stack.
 */
package com.melroria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melroria.dao.ConnectDao;
import com.melroria.service.MainService;
import com.melroria.service.WirelessAppServer;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = ((MainApplication) getApplication())
				.getSharedPreferences();
		// Both flags default to true, so on a fresh install both first-run branches run.
		boolean redirectToGuide = sharedPreferences.getBoolean(
				MainApplication.PREF_ISFIRSTUSED, true);
		boolean isFirst = sharedPreferences.getBoolean(
				"TrafficstatsFactory_isFirst", true);
		ConnectDao connectDao = new ConnectDao(this);
		connectDao.deleteUnusedApn();
		if (((MainApplication) getApplication()).isAccessToAdvanced()) {
			Intent wireless_count_intent = new Intent(this,
					WirelessAppServer.class);
			this.startService(wireless_count_intent);
		}
		// MainService gets this start only once, because the flag is cleared right after; the
		// guide flag travels with it as EXTRA_TEXT.
		if (isFirst) {
			Intent intent_MainService = new Intent(this, MainService.class);
			intent_MainService.putExtra(Intent.EXTRA_TEXT, redirectToGuide);
			startService(intent_MainService);
			sharedPreferences.edit()
					.putBoolean("TrafficstatsFactory_isFirst", false)
					.commit();
		}
		// The guide flag is cleared before leaving, so every later launch goes straight to the
		// tabs.
		if (redirectToGuide) {
			sharedPreferences
					.edit()
					.putBoolean(MainApplication.PREF_ISFIRSTUSED, false)
					.putBoolean("showNotification", true)
					.commit();
			Intent intent = new Intent(this, Guide_Frist_Acvitity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
