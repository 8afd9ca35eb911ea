/*
 * Builds and refreshes one ongoing status-bar notification showing used, remaining, today's and
 * total traffic with a progress bar, and opens MainTabActivity when tapped. Each sendFlowShow call
 * posts under the same id, replacing the previous content, and cancel removes the notification by
 * that id.
 */
package com.melroria.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.melroria.MainTabActivity;
import com.melroria.R;
import com.melroria.util.SizeTool;

import java.text.NumberFormat;
import java.util.Locale;

public class NetCounterNotification {

	private NotificationManager manager;

	public PendingIntent intent;

	private Context mContext;
	
	
	/**
	 * The layout resource id doubles as the notification id, which sendFlowShow and cancel must
	 * share.
	 */
	public static final int SHOW_NOTIFICATION_ID = R.layout.notify;
	private SharedPreferences preferences;
	
	private NumberFormat numberFormat;

	public NetCounterNotification(Context c, NotificationManager manager) {
		this.manager = manager;
		preferences = PreferenceManager.getDefaultSharedPreferences(c);
		mContext = c;
		// The text is parsed back into a number below, so it must not take the device's separators
		// or digits.
		numberFormat = NumberFormat.getPercentInstance(Locale.US);
		numberFormat.setMaximumFractionDigits(2);
	}

	public void sendFlowShow(int icon, String percentText, long usedFlow,
			long allFlow, long todayFlow, Context context) {

		long remain_data = allFlow - usedFlow;
		// Clamped to 0 so that usage above the plan never shows a negative remainder.
		remain_data = remain_data < 0 ? 0 : remain_data;//格式化相差数据大小,避免负数
		String combo_used = SizeTool.formatFileSize(usedFlow);//格式化用掉的流量
		String combo_remain = SizeTool.formatFileSize(remain_data);//格式化剩余流量

		// With no plan size (0), the remaining field repeats the used amount and the progress bar
		// is not set.
		if (allFlow == 0) {
			combo_remain = combo_used;
		}

		Notification notify = new Notification(icon, null,
				System.currentTimeMillis());

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.notify);
		rv.setImageViewResource(R.id.notify_icon, R.drawable.icon);

		if (allFlow != 0) {
			// Capping used at the plan keeps the ratio at most 1, so the bar tops out at 100.
			usedFlow = usedFlow > allFlow ? allFlow : usedFlow;
			Double percentage = Math
					.abs( (double) usedFlow / allFlow);
			// The percent text is cut at the first dot or percent sign and stripped of any other
			// non-digits, giving a truncated whole percent. For example, 1.5 MB of 4 MB gives
			// 0.375, which formats as "37.5%" and parses as 37.
			rv.setProgressBar(R.id.myProcessBar, 100, Integer
					.valueOf(numberFormat.format(percentage).replaceAll(
							"[.%].*", "").replaceAll("\\D", "")), false);
		}	
		
		/** 格式化今日流量和总流量  */
		String combo_todayflow = SizeTool.formatFileSize(todayFlow);
		String combo_total = SizeTool.formatFileSize(allFlow);
		rv.setTextViewText(R.id.total_notify, combo_total);
		rv.setTextViewText(R.id.todayflownotify, combo_todayflow);

		rv.setTextViewText(R.id.flowContnet, combo_used);
		rv.setTextViewText(R.id.residual_notify, combo_remain);
		rv.setTextViewText(R.id.progress, percentText);

		Intent notifyIntent = new Intent(mContext, MainTabActivity.class);

		intent = PendingIntent.getActivity(mContext, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notify.contentView = rv;
		notify.contentIntent = intent;

		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
		notify.flags |= Notification.FLAG_NO_CLEAR;

		manager.notify(SHOW_NOTIFICATION_ID, notify);
	}

	public void cancel() {
		manager.cancel(SHOW_NOTIFICATION_ID);
	}

}
