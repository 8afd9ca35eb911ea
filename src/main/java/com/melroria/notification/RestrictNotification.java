/*
 * Posts a warning that the monthly or the daily traffic limit has been reached, at most once per
 * calendar day for each. The date of the last warning is kept in default shared preferences under
 * "sendMounth" or "sendOneDay" and compared with DateUtil.getToday(). Both warnings use
 * notification id 2, so a later one replaces an earlier one still on screen, and tapping either
 * opens MainTabActivity.
 */
package com.melroria.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melroria.MainTabActivity;
import com.melroria.R;
import com.melroria.util.DateUtil;

public class RestrictNotification {

	private NotificationManager manager;
	
	public PendingIntent intent;
	
	private SharedPreferences preferences;
	
	private Context mContext;
	
	
	public static final int SIMPLE_NOTIFICATION_ID = 2;
	
	public RestrictNotification(Context context){
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
	}
	
	/**
	 * 
	 * Notification is used to send the message of overtaken max month flow limitation.
	 * 
	 * 
	 */
	public void send() {
		
		String today = preferences.getString("sendMounth", "");
		
		// Only a stored date different from today lets the warning through; after sending, today's
		// date is saved, so further calls on the same day do nothing.
		if(!today.equals(DateUtil.getToday())){
			
			Notification notify = new Notification(R.drawable.exclamation, null,
					System.currentTimeMillis());
			CharSequence contentText = "已达到单月限额，继续上网请重新设置";

			Intent notifyIntent = new Intent(mContext, MainTabActivity.class);

			intent = PendingIntent.getActivity(mContext, 0, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// FLAG_AUTO_CANCEL removes the warning once the user taps it.
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.setLatestEventInfo(mContext, "您的流量已不足", contentText, intent);
			
			manager.notify(SIMPLE_NOTIFICATION_ID, notify);

			// The date is saved only after notify, and commit writes it synchronously before send
			// returns.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sendMounth", DateUtil.getToday());
			editor.commit();
		}		
	}

	/**
	 * 
	 * Notification is used to send the message of overtaken max one day flow limitation.
	 * 
	 * 
	 */
	public void sendOneDay() {
		
		String today = preferences.getString("sendOneDay", "");
		
		if(!today.equals(DateUtil.getToday())){

			Notification notify = new Notification(R.drawable.exclamation, null,
					System.currentTimeMillis());
			CharSequence contentText = "已达到单日限额，继续上网请重新设置";

			Intent notifyIntent = new Intent(mContext, MainTabActivity.class);

			intent = PendingIntent.getActivity(mContext, 0, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notify.contentIntent = intent;
			
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.setLatestEventInfo(mContext, "流量达到单日限额", contentText, intent);
			
			// Uses the same id as send, so the daily warning replaces a monthly one still showing.
			manager.notify(SIMPLE_NOTIFICATION_ID, notify);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sendOneDay", DateUtil.getToday());
			editor.commit();
		}
	}
}
