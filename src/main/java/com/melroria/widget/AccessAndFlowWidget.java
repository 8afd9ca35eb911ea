/*
 * Handles two things: redraws of this provider's instances, and taps on the access point button. A
 * broadcast carrying the alternative category opens the access point chooser. Any update draws
 * this provider's instances from FlowWidget's views and then lets FlowWidget refresh its own.
 */
package com.melroria.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melroria.ChangeApnActivity;

/**
 * Home-screen widget with FlowWidget's buttons (Wi-Fi, access point, month use) whose access point
 * button opens the access point chooser; FlowWidget's own access point button is aimed here too.
 */
public class AccessAndFlowWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidget(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only the button's broadcast carries this category; the framework's update broadcasts
		// reach onUpdate through super.onReceive and skip this block.
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			Intent chooser = new Intent(context, ChangeApnActivity.class);
			// A receiver's context is not an activity, so starting one from here needs NEW_TASK.
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}
	}

	/**
	 * Redraws every placed instance, FlowWidget's included, with the current states.
	 */
	public static void updateWidget(Context context) {
		// Addressed by ComponentName, so every placed instance of this provider gets the same
		// views, whatever ids onUpdate was handed.
		AppWidgetManager.getInstance(context).updateAppWidget(
				new ComponentName(context, AccessAndFlowWidget.class),
				FlowWidget.buildUpdate(context, -1));
		FlowWidget.updateWidget(context);
	}
}
