/*
 * Drives a home-screen widget with three buttons: a Wi-Fi toggle, a mobile data toggle and a
 * traffic readout that opens MainTabActivity. buildUpdate builds the RemoteViews and gives each
 * button a broadcast PendingIntent whose data is "custom:<button index>". updateButtons then draws
 * each button from the live Wi-Fi and APN state. onReceive turns those broadcasts back into
 * actions; on a monthly traffic broadcast it formats usage into the static trafficData_info and
 * saves it to the default SharedPreferences. Every broadcast that reaches onReceive ends with
 * updateWidget, which redraws all instances.
 */
package com.melroria.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melroria.MainTabActivity;
import com.melroria.R;
import com.melroria.dao.ConnectDao;
import com.melroria.service.TrafficDataServer;

import java.text.NumberFormat;

/**
 * 流量开关WIDGET 提供wifi和apn开关的快速打开,并提供流量显示信息
 */
public class FlowWidget extends AppWidgetProvider {
	static final String TAG = "FlowWidget";

	/**
	 * Names this provider so updateWidget can push views to every placed instance at once; the
	 * package and class strings must match the registered receiver, or the update reaches no
	 * widget.
	 */
	static final ComponentName THIS_APPWIDGET = new ComponentName(
			"com.melroria", "com.melroria.widget.FlowWidget");

	/**
	 * Preference keys written in onReceive: the used-data key holds the month's bytes as a long,
	 * and the percent key holds the formatted share string, such as "50%".
	 */
	public static final String PREF_USEDDATA = "com.melroria.widget.AccessAndFolwWidget"
			+ "_used";
	public static final String PREF_PERCENT = "com.melroria.widget.AccessAndFolwWidget"
			+ "_percent";
	// 控制图标按钮
	private static final int[] widgetlist = { R.id.widget1, R.id.widget2,
			R.id.widget3 };
	// 控制图标按钮的图标状态
	private static final int[] imgwidgetlist = { R.id.img_widget1,
			R.id.img_widget2, R.id.img_widget3 };
	// 控制图标按钮的亮状态显示
	private static final int[] indwidgetlist = { R.id.ind_widget1,
			R.id.ind_widget2 };

	/**
	 * Text for the traffic button, set only by the traffic-changed broadcast; it is null until
	 * that broadcast first arrives, and as a static it lasts only as long as the process.
	 */
	private static String trafficData_info;
	/**
	 * Button indexes pick the slot in widgetlist and imgwidgetlist and travel as the
	 * scheme-specific part of the click URI, so BUTTON_APN gives "custom:1"; indwidgetlist has
	 * only two slots, so only the Wi-Fi and APN indexes may be used with it.
	 */
	private static final int BUTTON_WIFI = 0;
	private static final int BUTTON_APN = 1;
	private static final int BUTTON_FLOW = 2;
	/**
	 * Widget可能存在的三种状态
	 */
	private static final int STATE_DISABLED = 0;
	private static final int STATE_ENABLED = 1;
	private static final int STATE_INTERMEDIATE = 2;

	/**
	 * One RemoteViews, built with widget id -1, is shared by all requested ids, so every instance
	 * shows the same buttons and text.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Update each requested appWidgetId
		RemoteViews view = buildUpdate(context, -1);

		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], view);
		}
	}

	@Override
	public void onEnabled(Context context) {

		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {

		super.onDisabled(context);
	}

	/**
	 * Loads R.layout.widget2, wires the click intents, then sets icons and text; callers hand the
	 * result to AppWidgetManager.
	 */
	public static RemoteViews buildUpdate(Context context, int appWidgetId) {
		RemoteViews views;

		int layoutId = R.layout.widget2;

		views = new RemoteViews(context.getPackageName(), layoutId);

		/*
		 * 遍历所有控制按钮，根据按钮号加载不同PendingIntent 对于进入应用的按钮做特殊处理
		 */
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case BUTTON_WIFI:
				views.setOnClickPendingIntent(widgetlist[i],
						getLaunchPendingIntent(context, appWidgetId, i));
				break;
			case BUTTON_APN:
				// Three handlers are set on the same view in turn, and each call replaces the one
				// before, so a tap on this button sends "custom:1" to AccessAndFlowWidget.
				views.setOnClickPendingIntent(widgetlist[i],
						getLaunchPendingIntent(context, appWidgetId, i));
				views.setOnClickPendingIntent(widgetlist[i],
						getAccessPendingIntent(context, appWidgetId, i));
				views.setOnClickPendingIntent(widgetlist[i],
						getAccessAndFlowPendingIntent(context, appWidgetId, i));
				break;
			case BUTTON_FLOW:
				views.setOnClickPendingIntent(widgetlist[i],
						getLaunchPendingIntent(context, appWidgetId, i));
				break;
			default:
				break;
			}
		}
		// Icons reflect state at the moment of building and change only when the widget is
		// rebuilt.
		updateButtons(views, context);

		return views;
	}

	/**
	 * Applies the views through THIS_APPWIDGET, which reaches every instance of this provider
	 * rather than a single id.
	 */
	public static void updateWidget(Context context) {
		RemoteViews views = buildUpdate(context, -1);

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(THIS_APPWIDGET, views);
	}

	/**
	 * 根据各按钮的状态修改相应按钮的图标
	 */
	private static void updateButtons(RemoteViews views, Context context) {

		for (int i = 0; i < 3; i++) {
			switch (i) {
			case BUTTON_WIFI:
				// On and off use matching icon and indicator, while a transition keeps the off
				// icon with the middle indicator.
				switch (getWifiState(context)) {
				case STATE_DISABLED:
					views.setImageViewResource(imgwidgetlist[i],
							R.drawable.ic_appwidget_settings_wifi_off);
					views.setImageViewResource(indwidgetlist[i],
							R.drawable.appwidget_settings_ind_off_l);
					break;
				case STATE_ENABLED:
					views.setImageViewResource(imgwidgetlist[i],
							R.drawable.ic_appwidget_settings_wifi_on);
					views.setImageViewResource(indwidgetlist[i],
							R.drawable.appwidget_settings_ind_on_l);
					break;
				case STATE_INTERMEDIATE:
					views.setImageViewResource(imgwidgetlist[i],
							R.drawable.ic_appwidget_settings_wifi_off);
					views.setImageViewResource(indwidgetlist[i],
							R.drawable.appwidget_settings_ind_mid_l);
					break;
				}
				break;
			case BUTTON_APN:
				// The data button shows as on only when isApnOpen finds both ConnectDao checks
				// true.
				if (isApnOpen(context)) {
					views.setImageViewResource(imgwidgetlist[i],
							R.drawable.ic_appwidget_gprs_on);
					views.setImageViewResource(indwidgetlist[i],
							R.drawable.appwidget_settings_ind_on_r);
				} else {
					views.setImageViewResource(imgwidgetlist[i],
							R.drawable.ic_appwidget_gprs_off);
					views.setImageViewResource(indwidgetlist[i],
							R.drawable.appwidget_settings_ind_off_r);
				}
				break;
			case BUTTON_FLOW:
				// In this slot imgwidgetlist[2] is a text view; it shows trafficData_info, size
				// and percent on two lines, in white.
				views.setTextColor(imgwidgetlist[i], Color.WHITE);
				views.setTextViewText(imgwidgetlist[i], trafficData_info);
				break;
			}
		}

	}

	/**
	 * requestCode and flags are 0, so PendingIntents for different buttons are told apart only by
	 * their data URI; "custom:0" and "custom:2" differ, so each button keeps its own intent.
	 */
	private static PendingIntent getLaunchPendingIntent(Context context,
			int appWidgetId, int buttonId) {
		Intent launchIntent = new Intent();

		launchIntent.setClass(context, FlowWidget.class);
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		launchIntent.setData(Uri.parse("custom:" + buttonId));
		PendingIntent pi = PendingIntent.getBroadcast(context, 0 /* no
																 * requestCode
																 */,
				launchIntent, 0 /* no flags */);

		return pi;
	}

	/**
	 * Same shape as getLaunchPendingIntent, but the broadcast targets AccessWidget.
	 */
	private static PendingIntent getAccessPendingIntent(Context context,
			int appWidgetId, int buttonId) {
		Intent launchIntent = new Intent();

		launchIntent.setClass(context, AccessWidget.class);

		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		launchIntent.setData(Uri.parse("custom:" + buttonId));
		PendingIntent pi = PendingIntent.getBroadcast(context, 0 /* no
																 * requestCode
																 */,
				launchIntent, 0 /* no flags */);

		return pi;
	}

	/**
	 * Same shape as getLaunchPendingIntent, but the broadcast targets AccessAndFlowWidget.
	 */
	private static PendingIntent getAccessAndFlowPendingIntent(Context context,
			int appWidgetId, int buttonId) {
		Intent launchIntent = new Intent();

		launchIntent.setClass(context, AccessAndFlowWidget.class);

		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		launchIntent.setData(Uri.parse("custom:" + buttonId));
		PendingIntent pi = PendingIntent.getBroadcast(context, 0 /* no
																 * requestCode
																 */,
				launchIntent, 0 /* no flags */);

		return pi;
	}

	/**
	 * super.onReceive first routes standard widget broadcasts, such as update, to onUpdate; the
	 * final updateWidget call runs for every broadcast, including ones neither branch below
	 * handles.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			Uri data = intent.getData();
			// Expects the URI from the PendingIntent methods above: "custom:1" gives 1.
			// Integer.parseInt throws on anything that is not an integer.
			int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
			// Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK,
			// which is why the traffic button sets it.
			if (buttonId == BUTTON_WIFI) {
				toggleWifi(context);
			} else if (buttonId == BUTTON_APN) {
				toggleApn(context);
			} else if (buttonId == BUTTON_FLOW) {
				Intent intents = new Intent(context, MainTabActivity.class);
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intents);
			}
		}
		String action = intent.getAction();
		if (action != null
				&& action
						.equals(TrafficDataServer.ACTION_MONTH_TRAFFICDATA_CHANGED)) {
			// Missing extras read as 0, so absent counters give 0 bytes and "0%".
			long receive = intent.getLongExtra(
					TrafficDataServer.PREF_REAL_GPRS_RECEIVE,
					0L);
			long transmit = intent.getLongExtra(
					TrafficDataServer.PREF_REAL_GPRS_TRANSMIT,
					0L);
			long comboData = intent.getLongExtra("combodata", 0);

			// Month usage is the sum of both directions; formatFileSize turns the byte count into
			// a readable size string.
			long monthData = receive + transmit;
			trafficData_info = Formatter.formatFileSize(context, monthData);

			NumberFormat format = NumberFormat.getPercentInstance();
			format.setMaximumFractionDigits(2);
			String percent = "0%";
			// A plan size of 0 would divide by zero, so the percent stays "0%". For example, 30 MB
			// received plus 20 MB sent against a 100 MB plan gives 0.5, printed as "50%", and a
			// ratio of 1/3 prints as "33.33%" under the two-digit limit; Math.abs keeps the result
			// non-negative.
			if (comboData != 0) {
				percent = format.format(Math.abs(((double) (receive + transmit) / comboData)));
			}
			trafficData_info += "\n" + percent;

			PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// commit writes synchronously before the widget is redrawn, and the stored percent is
			// the same string shown on the widget.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(PREF_USEDDATA, monthData);
			editor.putString(PREF_PERCENT, percent).commit();
		}
		FlowWidget.updateWidget(context);
	}

	/**
	 * Collapses WifiManager's states into three: enabling, disabling, unknown and any other value
	 * all become STATE_INTERMEDIATE.
	 */
	private static int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifiManager.getWifiState();
		int retval;
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLED:
			retval = STATE_DISABLED;
			break;
		case WifiManager.WIFI_STATE_DISABLING:
		case WifiManager.WIFI_STATE_ENABLING:
			retval = STATE_INTERMEDIATE;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			retval = STATE_ENABLED;
			break;
		default:
			retval = STATE_INTERMEDIATE;
			break;
		}
		return retval;
	}

	/**
	 * Turns Wi-Fi off when on and on when off; during a transition it changes nothing, but the
	 * toast still shows.
	 */
	private void toggleWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int wifiState = getWifiState(context);
		if (wifiState == STATE_ENABLED) {
			wifiManager.setWifiEnabled(false);
		} else if (wifiState == STATE_DISABLED) {
			wifiManager.setWifiEnabled(true);
		}
		Toast.makeText(context, R.string.gadget_toggle_wifi,
				Toast.LENGTH_SHORT).show();
	}

	public static boolean getBoolean(ContentResolver cr, String name,
			boolean defValue) {
		Cursor c = cr.query(Uri.parse("content://sync/settings"),
				new String[] { "name", "value" }, "name=?",
				new String[] { name }, null);
		try {
			if (c != null && c.moveToFirst()) {
				return Boolean.parseBoolean(c.getString(1));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return defValue;
	}

	/**
	 * Reads the current state through isApnOpen and does the opposite, with a toast naming the
	 * action taken.
	 */
	private void toggleApn(Context context) {
		ConnectDao connectDao = new ConnectDao(context);
		boolean enable = isApnOpen(context);
		if (enable) {
			connectDao.closeAPN();
			Toast.makeText(context, R.string.gprs_close, Toast.LENGTH_SHORT)
					.show();
		} else {
			connectDao.openAPN();
			Toast.makeText(context, R.string.gprs_open, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Either ConnectDao check failing makes the data button show as off and makes a tap open the
	 * connection.
	 */
	private static boolean isApnOpen(Context context) {
		ConnectDao connectDao = new ConnectDao(context);
		boolean isOpen = connectDao.isGPRSConnectable();
		boolean haveAccess = connectDao.haveValueableAccess();
		return isOpen && haveAccess;
	}
}
