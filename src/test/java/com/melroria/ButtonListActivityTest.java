/*
 * Drives the settings tab, its GPRS and Wi-Fi switch rows, the correction dialog, the access-point
 * tool, the chooser activity and FlowWidget under Robolectric, against TelephonyProvider
 * registered for the "telephony" authority. Before each test, setUp sets the SIM operator, inserts
 * three carrier rows and marks one as preferred. Tests read results back by querying the provider
 * through rows, which flattens the rows into one string. The click helpers idle the main looper
 * after each click so that posted work runs before the asserts. The GPRS switch and the traffic
 * service work on other threads, so tests poll with short sleeps and join the handler's threads
 * before going on.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melroria.dao.ConnectDao;
import com.melroria.dao.TrafficDataDao;
import com.melroria.handler.GPRSViewHandler;
import com.melroria.host.TelephonyProvider;
import com.melroria.model.RecordItem;
import com.melroria.service.ITrafficDataServer;
import com.melroria.service.TrafficDataServer;
import com.melroria.widget.FlowWidget;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab, the access-point chooser and the traffic widget on a phone whose SIM is China
 * Mobile's (46000) and whose access-point table holds that carrier's three rows, cmnet preferred.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLegacyContextImpl.class, ButtonListActivityTest.HomeScreen.class })
public class ButtonListActivityTest {
	/** A phone's home screen redraws every placed widget of a provider; Robolectric's drops the update. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Handles the provider-wide overload by looking up every widget id created for that
		 * provider and passing them to the per-id overload. Views FlowWidget pushes by
		 * ComponentName then land on widgets made with createWidget, where getViewFor can read
		 * them.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	// Inserts here return a URI whose last path segment is the new row's id, which carrier parses.
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	// Updating this URI with an apn_id value marks that row as preferred, and querying it returns
	// the preferred row alone, as "cmwap/default" in the chooser tests.
	private static final Uri PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");
	// 1,048,576 bytes; the traffic figures stored and broadcast below are whole multiples of it.
	private static final long MB = 1024 * 1024;
	// Table setUp leaves, in insertion order as rows(CARRIERS) prints it; tests that reopen GPRS
	// or cancel a change compare against it.
	private static final String MOBILE_ROWS = "cmnet/default cmwap/default cmwap/mms";
	private Context app;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before the provider and any activity is built, so every row lookup in a test sees
		// this operator.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		resolver = app.getContentResolver();
		// The cmnet row's id is kept to mark it as preferred; the two cmwap rows share proxy and
		// port and differ only in type, default against mms.
		long net = carrier("中国移动 CMNET", "cmnet", "default", null, null);
		carrier("中国移动 CMWAP", "cmwap", "default", "10.0.0.172", "80");
		carrier("中国移动 彩信", "cmwap", "mms", "10.0.0.172", "80");
		ContentValues prefer = new ContentValues();
		prefer.put("apn_id", net);
		// Starts every test with cmnet preferred, which the GPRS summary and the chooser's later
		// change both rely on.
		resolver.update(PREFERAPN, prefer, null, null);
	}

	// Every row gets mcc 460, mnc 00 and numeric 46000, matching the SIM set in setUp. A null
	// proxy or port is stored as null, and rows later prints it as the text "null". A null result
	// from insert would throw here and fail setup.
	private long carrier(String name, String apn, String type, String proxy, String port) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("apn", apn);
		row.put("type", type);
		row.put("proxy", proxy);
		row.put("port", port);
		row.put("mcc", "460");
		row.put("mnc", "00");
		row.put("numeric", "46000");
		return Long.parseLong(resolver.insert(CARRIERS, row).getLastPathSegment());
	}

	/** The access points as "apn/type", in table order. */
	private String rows(Uri uri) {
		return rows(uri, "apn", "type");
	}

	// Each row becomes the requested columns joined by '/', and rows are separated by single
	// spaces. For example, apn and type over setUp's table give "cmnet/default cmwap/default
	// cmwap/mms". An empty table gives "".
	private String rows(Uri uri, String... columns) {
		StringBuilder s = new StringBuilder();
		Cursor c = resolver.query(uri, columns, null, null, null);
		while (c.moveToNext()) {
			// Every entry gets a leading space, and the final trim drops the first one, so the
			// first row needs no special case.
			s.append(' ').append(c.getString(0));
			for (int i = 1; i < columns.length; i++) {
				s.append('/').append(c.getString(i));
			}
		}
		c.close();
		return s.toString().trim();
	}

	/** The phone's mobile connection follows its access points. */
	private void mobile(NetworkInfo.State state) {
		// Only CONNECTED maps to DetailedState.CONNECTED and isConnected true; every other state
		// is reported as disconnected.
		NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		// Replaces the mobile NetworkInfo the shadow ConnectivityManager hands out; the GPRS row
		// reads it when it refreshes after idle.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detail,
						ConnectivityManager.TYPE_MOBILE, 0, state == NetworkInfo.State.CONNECTED, state));
	}

	private static void idle(int seconds) {
		// Moves the main looper's clock forward, running messages posted with delays up to that
		// point; the GPRS tests use 4 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits for the switch's worker thread to rewrite the table and finish. */
	private void waitForRows(String expected) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart (about 2 s), and the assert then reports the last
		// table seen if it never matched.
		for (int i = 0; i < 100 && !rows(CARRIERS).equals(expected); i++) {
			Thread.sleep(20);
		}
		assertEquals(expected, rows(CARRIERS));
		// A matching table doesn't mean the worker is done, so every live thread with a frame in a
		// GPRSViewHandler inner class is joined; otherwise its remaining work could overlap the
		// next step. The break stops scanning a thread's frames after its join.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(GPRSViewHandler.class.getName() + "$")) {
					thread.getKey().join();
					break;
				}
			}
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		// Latest alert dialog shown anywhere, so choose and press act on whichever dialog opened
		// last.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(int item) {
		AlertDialog dialog = dialog();
		// Clicks the item at that position in the dialog's list, then idles so the handler's
		// posted work completes.
		shadowOf(dialog.getListView()).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int button) {
		// button is one of the AlertDialog.BUTTON_* constants; getButton returns null for a button
		// the dialog lacks.
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings tab; its switch rows are the GPRS row (child 0) and the Wi-Fi row (child 2, after a divider). */
	private ButtonList_Activity open() {
		// setup() runs the lifecycle through resume, so the rows' receivers are registered and the
		// views exist.
		return Robolectric.buildActivity(ButtonList_Activity.class).setup().get();
	}

	private static View row(ButtonList_Activity activity, int child) {
		// Child 1 is the divider, so only 0 and 2 are switch rows.
		return ((ViewGroup) activity.findViewById(R.id.ButtonListActivity_layout)).getChildAt(child);
	}

	private static void item(ButtonList_Activity activity, int position) {
		// Positions in this list: 0 opens the advanced settings, 1 the correction dialog, 2 the
		// access-point tool.
		shadowOf((ListView) activity.findViewById(R.id.setbuttonlist)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabShowsTheTwoSwitchRowsAndTheListOfThree() {
		ButtonList_Activity activity = open();
		assertEquals("GPRS开关", text(row(activity, 0), R.id.title_view));
		assertEquals("WIFI开关", text(row(activity, 2), R.id.title_view));
		assertEquals(3, ((ListView) activity.findViewById(R.id.setbuttonlist)).getCount());
		item(activity, 0);
		assertEquals(TrafficData_Advanced_Set_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gprsSwitchClosesAndOpensTheAccessPointsAndTheSummaryFollows() throws Exception {
		View gprs = row(open(), 0);
		CompoundButton toggle = (CompoundButton) gprs.findViewById(R.id.toggle);
		assertEquals("接入点：cmnet，已开启", text(gprs, R.id.descr_view));
		assertTrue(toggle.isChecked());

		// The pending text shows at once, while a worker thread adds "_opda" to the apn and type
		// of both default rows and leaves the mms row untouched.
		toggle.performClick();
		assertEquals("正在断开…", text(gprs, R.id.descr_view));
		waitForRows("cmnet_opda/default_opda cmwap_opda/default_opda cmwap/mms");
		// The link is dropped only after the table is rewritten; the 4 s idle then lets the row
		// re-read the state.
		mobile(NetworkInfo.State.DISCONNECTED);
		idle(4);
		assertEquals("cmnet 未连接", text(gprs, R.id.descr_view));
		assertFalse(toggle.isChecked());

		// Turning the switch back on strips the suffix, which brings back MOBILE_ROWS exactly.
		toggle.performClick();
		waitForRows(MOBILE_ROWS);
		mobile(NetworkInfo.State.CONNECTED);
		idle(4);
		assertEquals("接入点：cmnet，已开启", text(gprs, R.id.descr_view));
		assertTrue(toggle.isChecked());
	}

	@Test
	public void gprsRowOpensTheNetworkSettingsAndItsApnButtonMakesTheChoicePreferred() {
		ButtonList_Activity activity = open();
		View gprs = row(activity, 0);
		// The row's left half opens the platform phone settings activity.
		gprs.findViewById(R.id.clickable_left).performClick();
		assertEquals("com.android.phone.Settings",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		gprs.findViewById(R.id.buttonlist_activity_ToggleButton_APN).performClick();
		// Item 1 of the chooser is the cmwap/default row, in table order.
		choose(1);
		assertEquals("cmwap/default", rows(PREFERAPN));
		// The button label updates only after delayed work runs, so the check comes after the
		// idle.
		idle(4);
		assertEquals("cmwap", text(gprs, R.id.buttonlist_activity_ToggleButton_APN));
	}

	@Test
	public void wifiSwitchTurnsWifiOffAndOn() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is enabled before the tab opens, because the row's first summary is taken at
		// creation.
		wifi.setWifiEnabled(true);
		View row = row(open(), 2);
		assertEquals("已开启", text(row, R.id.descr_view));

		// Each click flips WifiManager and the summary with no idle between.
		row.findViewById(R.id.toggle).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals("已关闭", text(row, R.id.descr_view));
		row.findViewById(R.id.toggle).performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals("已开启", text(row, R.id.descr_view));
	}

	@Test
	public void aPhoneWithNoMobileNetworkShowsTheGprsRowAndTakesConnectivityChanges() {
		// A null mobile NetworkInfo stands for a device with no mobile network; the GPRS row must
		// still be built.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, null);
		View gprs = row(open(), 0);
		// Picks the handler's receivers by class-name prefix and calls onReceive directly with a
		// connectivity intent.
		for (ShadowApplication.Wrapper w : shadowOf((Application) app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver().getClass().getName().startsWith(GPRSViewHandler.class.getName())) {
				w.getBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		assertEquals("接入点：cmnet，已关闭", text(gprs, R.id.descr_view));
	}

	@Test
	public void pausingStopsBothRowsListening() {
		ActivityController<ButtonList_Activity> controller = Robolectric.buildActivity(ButtonList_Activity.class).setup();
		// One receiver from com.melroria.handler per switch row: pausing must remove both and
		// resuming must add both back.
		assertEquals(2, rowReceivers());
		controller.pause();
		assertEquals(0, rowReceivers());
		controller.resume();
		assertEquals(2, rowReceivers());
	}

	private int rowReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf((Application) app).getRegisteredReceivers()) {
			// The package prefix also counts inner and anonymous receiver classes.
			n += w.getBroadcastReceiver().getClass().getName().startsWith("com.melroria.handler.") ? 1 : 0;
		}
		return n;
	}

	/** The traffic service as a phone runs it: bound by the settings tab, started by the correction. */
	private ServiceController<TrafficDataServer> trafficService() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The shadow ActivityManager gets a one-task list with the platform launcher on top before
		// the service is created.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Created but not started; the test starts it later with the intent the activity sends.
		ServiceController<TrafficDataServer> service = Robolectric.buildService(TrafficDataServer.class).create();
		Intent bind = new Intent(ITrafficDataServer.class.getName());
		// A bind by the service's action name is answered with this instance's binder, so the
		// activity and test reach the same service.
		shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, TrafficDataServer.class), service.get().onBind(bind));
		return service;
	}

	private static String monthKey() {
		// The billing day is the default, the 1st: the cycle is this month.
		return "NetData_" + TrafficDataDao.getTableNameByDate(System.currentTimeMillis());
	}

	@Test
	public void correctionOf100MbMakesTheMonthTotal100MbOnTheWidget() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(FlowWidget.class, R.layout.widget2);
		// 30 MB already counted today
		TrafficDataDao dao = TrafficDataDao.getDefaultDao(app);
		String table = TrafficDataDao.getTableNameByDate(new Date());
		// 20 MB received plus 10 MB sent: 30 MB is in today's table before the service or activity
		// starts.
		dao.buildTable(table);
		RecordItem today = new RecordItem(0, new Date());
		today.setReceiveData(20L * MB);
		today.setTransmitData(10L * MB);
		dao.insertValue(table, today);
		// The DAO's connection is closed before other code opens the database.
		dao.closeDataBase();
		ServiceController<TrafficDataServer> service = trafficService();
		ButtonList_Activity activity = open();
		item(activity, 1);
		((EditText) dialog().findViewById(R.id.buttonlist_activity_editText_correctData)).setText("100");
		// Confirming 100 stores the month offset: 100 MB less the 30 MB already counted is 70 MB
		// under the month key.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(70L * MB, PreferenceManager.getDefaultSharedPreferences(app).getLong(monthKey(), 0));

		Intent start = shadowOf(activity).getNextStartedService();
		// The bind intent names only an action, so its component is null; when it comes first, the
		// start follows it.
		if (start.getComponent() == null) {
			start = shadowOf(activity).getNextStartedService(); // the first was the bind
		}
		assertEquals(TrafficDataServer.class.getName(), start.getComponent().getClassName());
		// Start flags 0 and start id 1.
		service.withIntent(start).startCommand(0, 1);
		// The service works off the main thread; up to 100 tries of 20 ms, idling so main-thread
		// posts run, until the used-data pref is set.
		for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(app).getLong(FlowWidget.PREF_USEDDATA, 0) == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		service.destroy();
		// 70 MB offset plus the 30 MB counted gives 100 MB.
		assertEquals(100L * MB, PreferenceManager.getDefaultSharedPreferences(app).getLong(FlowWidget.PREF_USEDDATA, 0));
		// 100 MB here is 104,857,600 bytes. The label matches that count in units of 1,000,000 to
		// three figures, as 5 MB reads 5.24 MB in the widget test below. With no plan sent, the
		// percent is 0.
		assertEquals("105 MB\n0%", text(widgets.getViewFor(widget), R.id.img_widget3));
	}

	@Test
	public void emptyOrNoNumberCorrectionShowsTheNoticeAndThenTheDialogAgain() {
		ServiceController<TrafficDataServer> service = trafficService();
		ButtonList_Activity activity = open();
		item(activity, 1);
		// With the field empty, confirming shows a notice dialog instead of storing anything.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请输入本月已用流量", shadowOf(dialog()).getMessage().toString());
		// Pressing the notice's OK reopens the input dialog, the one with the edit field checked
		// next.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog().isShowing());
		assertNotNull(dialog().findViewById(R.id.buttonlist_activity_editText_correctData));
		((EditText) dialog().findViewById(R.id.buttonlist_activity_editText_correctData)).setText(".");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请输入本月已用流量", shadowOf(dialog()).getMessage().toString());
		service.destroy();
		// Nothing was written for the month after either bad entry.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(monthKey()));
	}

	@Test
	public void correctionBeforeTheServiceConnectsStoresNothingAndSaysSo() {
		ButtonList_Activity activity = open();
		// No traffic service is bound here, so confirming shows the failure toast and writes
		// nothing.
		item(activity, 1);
		((EditText) dialog().findViewById(R.id.buttonlist_activity_editText_correctData)).setText("100");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("操作失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(monthKey()));
	}

	@Test
	public void apnToolAddsACarriersAccessPointsOnlyWhenConfirmed() {
		ButtonList_Activity activity = open();
		item(activity, 2);
		// Item 1 of the tool picks a carrier's access points; the cancel must leave the table as
		// it was.
		choose(1);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MOBILE_ROWS, rows(CARRIERS));

		item(activity, 2);
		choose(1);
		press(AlertDialog.BUTTON_POSITIVE);
		// After confirming, the table lists exactly these six rows, in this order.
		assertEquals("3gnet/default 3gwap/default 3gwap/mms uninet/default uniwap/default uniwap/mms", rows(CARRIERS));
		assertEquals("接入点添加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupThenRestoreBringsBackTheAccessPoints() {
		ButtonList_Activity activity = open();
		item(activity, 2);
		// Item 3 backs up; the table is unchanged, and then it is emptied through the resolver.
		choose(3);
		assertEquals(MOBILE_ROWS, rows(CARRIERS));
		assertEquals("接入点备份成功", ShadowToast.getTextOfLatestToast());
		resolver.delete(CARRIERS, null, null);

		item(activity, 2);
		// Item 4 restores all five columns, including the first row's null proxy and port, and
		// keeps the row order.
		choose(4);
		assertEquals("中国移动 CMNET/cmnet/default/null/null 中国移动 CMWAP/cmwap/default/10.0.0.172/80 "
				+ "中国移动 彩信/cmwap/mms/10.0.0.172/80", rows(CARRIERS, "name", "apn", "type", "proxy", "port"));
	}

	@Test
	public void restoreKeepsTheAccessPointsOfOtherCountries() {
		// A row with another mcc and no numeric, inserted after setUp's rows.
		ContentValues roaming = new ContentValues();
		roaming.put("apn", "APTNET");
		roaming.put("type", "default");
		roaming.put("mcc", "466");
		resolver.insert(CARRIERS, roaming);
		ButtonList_Activity activity = open();
		item(activity, 2);
		choose(3);
		item(activity, 2);
		choose(4);
		// After the backup and restore the foreign row is listed first, ahead of the three
		// restored rows.
		assertEquals("APTNET/default " + MOBILE_ROWS, rows(CARRIERS));
	}

	@Test
	public void widgetChooserMakesTheChosenAccessPointPreferred() {
		// setup() shows the chooser dialog that choose acts on; after a pick the activity
		// finishes.
		ActivityController<ChangeApnActivity> chooser = Robolectric.buildActivity(ChangeApnActivity.class).setup();
		choose(1);
		assertEquals("cmwap/default", rows(PREFERAPN));
		assertTrue(chooser.get().isFinishing());
	}

	@Test
	public void aTelecomSimWithNoRowsOfItsOwnStopsAfterOneRetry() {
		// No row in the table carries 46005.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46005");
		ActivityController<ChangeApnActivity> chooser = Robolectric.buildActivity(ChangeApnActivity.class).setup();
		choose(0);
		assertTrue(chooser.get().isFinishing());
		// the carrier's six built-in rows were added once; none is for 46005
		assertEquals(3 + 6, rows(CARRIERS).split(" ").length);
		// Both switches must return with no matching rows; the test passes only if neither loops
		// nor throws.
		new ConnectDao(app).changeToMyNet();
		new ConnectDao(app).changeToMyWap();
	}

	@Test
	public void flowWidgetTogglesWifiAndShowsTheMonthUse() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(FlowWidget.class, R.layout.widget2);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// widget1 turns Wi-Fi off, and widget2 starts ChangeApnActivity from the application
		// context.
		widgets.getViewFor(widget).findViewById(R.id.widget1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi.isWifiEnabled());
		widgets.getViewFor(widget).findViewById(R.id.widget2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChangeApnActivity.class.getName(),
				shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());

		Intent month = new Intent(TrafficDataServer.ACTION_MONTH_TRAFFICDATA_CHANGED);
		month.putExtra(TrafficDataServer.PREF_REAL_GPRS_RECEIVE, 3 * MB);
		month.putExtra(TrafficDataServer.PREF_REAL_GPRS_TRANSMIT, 2 * MB);
		// combodata is the monthly plan: 50 MB.
		month.putExtra("combodata", 50 * MB);
		app.sendBroadcast(month);
		shadowOf(Looper.getMainLooper()).idle();
		// 3 + 2 = 5 MB, which is 5,242,880 bytes and shows as "5.24 MB"; 5 of 50 MB is 10%.
		assertEquals("5.24 MB\n10%", text(widgets.getViewFor(widget), R.id.img_widget3));
	}
}
