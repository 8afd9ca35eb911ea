/*
 * On a package-removed broadcast, starts AppListenerService with the removed package name and the
 * action as "packageName" and "action" extras.
 */
package com.melroria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melroria.service.AppListenerService;

public class SoftManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String pkg = null;

		if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
			try {
				// The data string has the form "package:name", so index 1 of the split gives the
				// name; for example, "package:com.x.y" gives "com.x.y". A null data string or no
				// colon throws, is caught below, and no service is started.
				pkg = intent.getDataString().split(":")[1];

				Intent i = new Intent(context,
						AppListenerService.class);
				Bundle b = new Bundle();
				b.putString("packageName", pkg);
				b.putString("action", intent.getAction());
				i.putExtras(b);
				context.startService(i);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
