/*
 * Removes stored wireless data for an app once that app is uninstalled. The service is started
 * with extras naming a package and an action, and only a package-removal action opens the wireless
 * database and deletes the rows for that package.
 */
package com.melroria.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;

import com.melroria.dao.WirelessAppDao;

public class AppListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {return null;}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle bundle = intent.getExtras();
		// The extras must carry both "packageName" and "action", because the action string is
		// compared directly.
		final String packageName = bundle.getString("packageName");
		String action = bundle.getString("action");
		if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
			// A new helper and database handle are opened on each removal start, and both are
			// closed before the method returns.
			WirelessAppDao.WirelessDataBaseHelper helper= new WirelessAppDao.WirelessDataBaseHelper(AppListenerService.this, 1);
			SQLiteDatabase dataBase =helper.getWritableDatabase();
			// If another thread holds the lock, the rows stay; the database is closed either way.
			if(!dataBase.isDbLockedByOtherThreads()){
				WirelessAppDao.deleteWirelessInfoByPackageName(dataBase, packageName);
			}
			helper.close();
			dataBase.isOpen();
			dataBase.close();
		}
	}
}
