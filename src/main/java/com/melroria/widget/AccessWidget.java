/*
 * Shows and toggles the mobile data state through ConnectDao. onUpdate and each tap both draw
 * through buildUpdate, which reads the state afresh each time. A tap comes back to this provider
 * as a broadcast. It flips the access points, toasts the new state and redraws every instance.
 */
package com.melroria.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melroria.R;
import com.melroria.dao.ConnectDao;

/**
 * Home-screen switch for mobile data (layout widget): the icon shows whether the access points
 * are open, and a tap closes or opens them.
 */
public class AccessWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		appWidgetManager.updateAppWidget(appWidgetIds, buildUpdate(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			ConnectDao connectDao = new ConnectDao(context);
			// The state is read again here rather than taken from the icon, so a tap always acts
			// on the current state even if the icon is stale.
			if (isApnOpen(connectDao)) {
				connectDao.closeAPN();
				Toast.makeText(context, R.string.gprs_close, Toast.LENGTH_SHORT).show();
			} else {
				connectDao.openAPN();
				Toast.makeText(context, R.string.gprs_open, Toast.LENGTH_SHORT).show();
			}
			// Redrawn after the change so the icon shows the state just set, for all instances at
			// once.
			AppWidgetManager.getInstance(context).updateAppWidget(
					new ComponentName(context, AccessWidget.class), buildUpdate(context));
		}
	}

	private static boolean isApnOpen(ConnectDao connectDao) {
		// Counts as open only when GPRS can connect and a usable access point exists; if either is
		// false the widget shows off, and a tap opens.
		return connectDao.isGPRSConnectable() && connectDao.haveValueableAccess();
	}

	private static RemoteViews buildUpdate(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setImageViewResource(R.id.img_widget4,
				isApnOpen(new ConnectDao(context)) ? R.drawable.ic_appwidget_gprs_on
						: R.drawable.ic_appwidget_gprs_off);
		Intent intent = new Intent(context, AccessWidget.class);
		// This category is what onReceive checks to tell a tap from the framework's update
		// broadcasts.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// The data URI is part of Intent.filterEquals, which decides whether getBroadcast returns
		// an existing PendingIntent for this intent or a new one.
		intent.setData(Uri.parse("custom:1"));
		views.setOnClickPendingIntent(R.id.widge4, PendingIntent.getBroadcast(context, 0, intent,
				0));
		return views;
	}
}
