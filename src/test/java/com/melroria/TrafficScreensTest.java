/*
 * Exercises the traffic screens against a real TrafficDataServer built by Robolectric. setUp
 * switches the counters to the loopback interface through TrafficDataServerTest, and startServer
 * registers the server's binder for every bind by the ITrafficDataServer action. Each test pushes
 * bytes over loopback, calls doTask to sample them, then idles the main looper so the activities
 * refresh from the binder. Assertions compare screen text with Formatter sizes of the same values,
 * so they hold whatever units the locale uses. The tests also cover the month chart and its
 * per-day list fed from the DAO, the monitor settings screen, and the counter and restriction
 * notifications.
 */
package com.melroria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.melroria.dao.TrafficDataDao;
import com.melroria.host.TelephonyProvider;
import com.melroria.model.RecordItem;
import com.melroria.notification.NetCounterNotification;
import com.melroria.notification.RestrictNotification;
import com.melroria.service.ITrafficDataServer;
import com.melroria.service.TrafficDataServer;
import com.melroria.service.TrafficDataServerTest;
import com.melroria.util.DateUtil;
import com.melroria.view.TrafficDataMonthView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The legacy shadow lets the screens bind the server by its action alone, with no component or
 * package, as a target-8 app may.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyContextImpl.class)
public class TrafficScreensTest {
	/**
	 * 1,048,576 bytes. Traffic figures and the plan values below are expressed in these units.
	 */
	private static final int MB = 1024 * 1024;
	private Application app;
	/**
	 * Set by startServer. The clear-month test destroys the server through it.
	 */
	private ServiceController<TrafficDataServer> service;
	/**
	 * The very binder handed to the screens, kept for reading the server's totals directly.
	 */
	private ITrafficDataServer binder;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the context TrafficDataServerTest prepares for loopback counting.
		app = (Application) TrafficDataServerTest.useLoopbackCounters();
	}

	/** Creates the server and hands its binder to every bind, as a phone's system would. */
	private TrafficDataServer startServer() {
		// Only create() runs. The server is bound by nothing until the shadow hands out its
		// binder.
		service = Robolectric.buildService(TrafficDataServer.class).create();
		Intent bind = new Intent(ITrafficDataServer.class.getName());
		binder = TrafficDataServerTest.bind(service.get());
		// Any bindService with an intent equal to bind receives this binder, so the screens and
		// the binder field share one object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, TrafficDataServer.class), binder.asBinder());
		return service.get();
	}

	private String size(long bytes) {
		// formatFileSize formats with the context's locale, giving the same text the screens show.
		return Formatter.formatFileSize(app, bytes);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void trafficTabShowsTheRunsTrafficThePieDialogAndClearsTheMonth() throws Exception {
		// The month's table name, also the suffix of the key NetData_<table> that holds this
		// month's correction bytes.
		String table = TrafficDataDao.getTableNameByDate(new Date());
		// A 10 MB plan, since combodata is read in MB by the progress check below, plus 5000 bytes
		// of earlier usage this month.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("combodata", "10")
				.putLong("NetData_" + table, 5000).commit();
		TrafficDataServer server = startServer();
		TrafficData_Activity tab = Robolectric.buildActivity(TrafficData_Activity.class).setup().get();
		server.doTask();
		// The first sample delivers only a Wi-Fi record.
		loopUntilFirstRecord(tab);
		// Only the Wi-Fi record has come: today's 2G/3G figure can't be shown yet.
		tab.findViewById(R.id.TrafficData_Activity_TextView_GPRS_title).performClick();
		// A click that opens nothing leaves the latest dialog null.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 2 MB of loopback traffic, counted by the next sample as today's 2G/3G use.
		TrafficDataServerTest.loopback(2 * MB);
		server.doTask();
		shadowOf(getMainLooper()).idle();
		assertTrue(tab.mGPRS_used_value >= 2 * MB);
		// The month figure is today's use plus the 5000-byte correction stored before the server
		// started.
		assertEquals(tab.mGPRS_used_value + 5000, tab.mGPRS_Month_used_value);
		// Progress is the month use in percent of the 10 MB plan, in long division. For exactly 2
		// MB plus 5000 bytes, 210,215,200 / 10,485,760 gives 20. The delta of 1 allows the
		// activity to round differently.
		assertEquals(tab.mGPRS_Month_used_value * 100 / (10 * MB),
				((ProgressBar) tab.findViewById(R.id.TrafficData_Activity_progressBar)).getProgress(), 1);

		tab.findViewById(R.id.TrafficData_Activity_TextView_GPRS_title).performClick();
		AlertDialog pie = ShadowAlertDialog.getLatestAlertDialog();
		// The pie's figures must match the tab's own fields, formatted the same way.
		assertEquals(size(tab.todayGPRS.getTransmitData()), text(pie.getWindow().getDecorView(), R.id.trafficdata_dayview_dialog_cmda));
		assertEquals(size(tab.mGPRS_used_value), text(pie.getWindow().getDecorView(), R.id.trafficdata_dayview_dialog_total));
		pie.dismiss();

		// Confirming the first menu item with the positive button clears the month.
		shadowOf(tab).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		service.destroy();
		// Bounds are under 1 MB rather than zero, so the little traffic a sample may add after the
		// clear does not fail the test.
		assertTrue(binder.getMonthGPRSData() < MB);
		// The correction must be reset to 0. The default of -1 tells a removed key apart from a
		// reset one.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("NetData_" + table, -1));
		TrafficDataDao dao = TrafficDataDao.getDefaultDao(app);
		assertTrue(TrafficDataDao.getListTotalData(dao.getAllTrafficDatasByTime(new Date(), 0)) < MB);
		// The DAO holds its own database handle, closed once the check is done.
		dao.closeDataBase();
	}

	@Test
	public void trafficTabBarFollowsTheNumbersInAGermanLocale() throws Exception {
		// Locale is global to the JVM. It is restored in finally so later tests keep theirs.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			TrafficDataServer server = startServer();
			ActivityController<TrafficData_Activity> controller = Robolectric.buildActivity(TrafficData_Activity.class).setup();
			TrafficData_Activity tab = controller.get();
			ProgressBar bar = (ProgressBar) tab.findViewById(R.id.TrafficData_Activity_progressBar);
			// No monthly limit: "100 %", a full bar.
			server.doTask();
			shadowOf(getMainLooper()).idle();
			// German formatting puts a no-break space before the percent sign.
			assertEquals("100\u00a0%", text(tab.getWindow().getDecorView(), R.id.TrafficData_Activity_textView_progress));
			assertEquals(100, bar.getProgress());

			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("combodata", "10").commit();
			// The plan is set after the screen exists. Pausing and resuming is what makes the tab
			// read it.
			controller.pause().resume();
			TrafficDataServerTest.loopback(2 * MB);
			server.doTask();
			shadowOf(getMainLooper()).idle();
			assertTrue(tab.mGPRS_Month_used_value >= 2 * MB);
			assertEquals(tab.mGPRS_Month_used_value * 100 / (10 * MB), bar.getProgress(), 1);
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Runs the main looper one message at a time until the tab has its first record. */
	private static void loopUntilFirstRecord(TrafficData_Activity tab) {
		// runOneTask stops after a single message, unlike idle(). The tab's state is therefore
		// checked right after the first record arrives, before later messages change it.
		while (tab.recordItemAtTime == null) {
			shadowOf(getMainLooper()).runOneTask();
		}
	}

	@Test
	public void monthChartTotalsMaxSwitchPickedMonthAndPerDayList() throws Exception {
		// Last December: picking it takes a change of year.
		Calendar last = Calendar.getInstance();
		// Day 1 is set before moving year and month, so the date stays valid in every month, for
		// example when today is the 31st or the 29th of February.
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.YEAR, -1);
		last.set(Calendar.MONTH, Calendar.DECEMBER);
		String lastTable = TrafficDataDao.getTableNameByDate(last.getTime());
		TrafficDataDao dao = TrafficDataDao.getDefaultDao(app);
		dao.buildTable(lastTable);
		// The two rows with second argument 0 give the 3 MB + 1000 total and the 3 MB maximum
		// asserted after the switch. The row with 1 is the 2 MB that the other-type button and the
		// day-4 list show.
		dao.insertValue(lastTable, new RecordItem(0, 0, 1000, 0, 3));
		dao.insertValue(lastTable, new RecordItem(0, 0, 3 * MB, 0, 5));
		dao.insertValue(lastTable, new RecordItem(0, 1, 2 * MB, 0, 4));
		// Closed so the screens open the database themselves.
		dao.closeDataBase();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("NetData_" + TrafficDataDao.getTableNameByDate(new Date()), 3000).commit();
		TrafficDataServer server = startServer();
		server.doTask();
		TrafficDataServerTest.loopback(MB);
		// Two samples around 1 MB of loopback traffic fill today's row in this month's table.
		server.doTask();

		TrafficData_MothDetail_Activity chart = Robolectric.buildActivity(TrafficData_MothDetail_Activity.class,
				new Intent().putExtra(Intent.EXTRA_UID, 0)).setup().get();
		shadowOf(getMainLooper()).idle();
		dao = TrafficDataDao.getDefaultDao(app);
		// Today's total is read back from the DAO, so the chart is checked against stored data
		// rather than the pushed amount.
		long today = TrafficDataDao.getTotalData(dao.getDataByDate(new Date(), 0));
		dao.closeDataBase();
		assertTrue(today >= MB);
		assertEquals(size(today), text(chart.getWindow().getDecorView(), R.id.TrafficData_MothDetail_Activity_month_total));
		assertEquals(size(3000), text(chart.getWindow().getDecorView(), R.id.TrafficData_MothDetail_Activity_correct));

		chart.findViewById(R.id.TrafficData_MothDetail_Activity_button_date).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		Spinner year = (Spinner) pick.findViewById(R.id.trafficdata_monthdetail_acvitity_dialog_year);
		// The year is selected by its label from DateUtil, so the spinner's order does not matter.
		year.setSelection(((android.widget.ArrayAdapter<String>) year.getAdapter())
				.getPosition(DateUtil.getRealYearToString(last.getTime())));
		// Idled before the month is picked, so anything the year change posts has run first.
		shadowOf(getMainLooper()).idle();
		Spinner month = (Spinner) pick.findViewById(R.id.trafficdata_monthdetail_acvitity_dialog_month);
		month.setSelection(((android.widget.ArrayAdapter<String>) month.getAdapter())
				.getPosition(DateUtil.getRealMonthToString(last.getTime())));
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		View root = chart.getWindow().getDecorView();
		// After the switch the chart totals last December's rows of the first type: 1000 + 3 MB.
		// The biggest day is 3 MB.
		assertEquals(size(3 * MB + 1000), text(root, R.id.TrafficData_MothDetail_Activity_month_total));
		assertEquals(size(3 * MB), text(root, R.id.TrafficData_MothDetail_Activity_month_max));
		// The axis top covers the biggest day, also when it is a round number of units.
		assertEquals("20M", TrafficDataMonthView.getValue(20 * MB));
		// A value that is already round, 200 MB here, is returned unchanged as the axis top.
		assertEquals(200L * MB, TrafficDataMonthView.getLongMaxValue(200L * MB));
		// A chart made without a date draws this month.
		new TrafficDataMonthView(app, null, new ArrayList<RecordItem>())
				.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		chart.findViewById(R.id.TrafficData_MothDetail_Activity_button_other).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(size(2 * MB), text(root, R.id.TrafficData_MothDetail_Activity_month_total));
		// For the other type the correction row is hidden, not removed.
		assertEquals(View.INVISIBLE, root.findViewById(R.id.TrafficData_MothDetail_Activity_correct).getVisibility());

		chart.findViewById(R.id.TrafficData_MothDetail_Activity_button_detail).performClick();
		Intent detail = shadowOf(chart).getNextStartedActivity();
		assertEquals(TrafficDataDetails_Activity.class.getName(), detail.getComponent().getClassName());
		TrafficDataDetails_Activity list = Robolectric.buildActivity(TrafficDataDetails_Activity.class, detail).setup().get();
		// Calendar months count from 0, so December gives 12 in the title.
		assertEquals(app.getString(R.string.TrafficDataDetails_Activity_title, last.get(Calendar.MONTH) + 1, "WIFI"),
				text(list.getWindow().getDecorView(), R.id.TrafficDataDetails_Activity_title));
		List<RecordItem> rows = rowsOf(list);
		assertEquals(1, rows.size());
		assertEquals(4, rows.get(0).getDay());
		// The list holds one row, on day 4, carrying the 2 MB row inserted above.
		assertEquals(2 * MB, TrafficDataDao.getListTotalData(rows));

		// This month's per-day list holds today's row with the run's traffic.
		list = Robolectric.buildActivity(TrafficDataDetails_Activity.class).setup().get();
		// The sum equals today's total, since this test's samples are the only rows in this
		// month's table.
		assertEquals(today, TrafficDataDao.getListTotalData(rowsOf(list)));
	}

	@Test
	public void monthChartButtonsWithoutTheServiceWaitForItsReturn() {
		startServer();
		TrafficData_MothDetail_Activity chart = Robolectric.buildActivity(TrafficData_MothDetail_Activity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		ComponentName name = new ComponentName(app, TrafficDataServer.class);
		// The first bound connection is the chart's own. Calling it directly stands for the system
		// losing the server.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(name);
		chart.findViewById(R.id.TrafficData_MothDetail_Activity_button_other).performClick();
		// Both buttons are pressed while no binder is held. The date click must open no dialog,
		// and the other-type choice is kept for later.
		chart.findViewById(R.id.TrafficData_MothDetail_Activity_button_date).performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Back again: the chart of the type chosen meanwhile (Wi-Fi, without the correction row).
		connection.onServiceConnected(name, binder.asBinder());
		shadowOf(getMainLooper()).idle();
		assertEquals(View.INVISIBLE, chart.findViewById(R.id.TrafficData_MothDetail_Activity_correct).getVisibility());
	}

	@SuppressWarnings("unchecked")
	private static List<RecordItem> rowsOf(TrafficDataDetails_Activity list) throws Exception {
		// Reads the private field mRecordItems by reflection, so renaming it breaks these tests.
		Field rows = TrafficDataDetails_Activity.class.getDeclaredField("mRecordItems");
		rows.setAccessible(true);
		return (List<RecordItem>) rows.get(list);
	}

	@Test
	public void monitorSettingsRestartTheServerAndUntickingTheNotificationRemovesIt() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showNotification", true).commit();
		// A counter notification is posted before the settings screen opens, so unticking the box
		// has one to remove.
		new NetCounterNotification(app, nm).sendFlowShow(R.drawable.netcounter2, "10%", MB, 10 * MB, MB, app);
		TrafficData_Advanced_Set_Activity settings = Robolectric.buildActivity(TrafficData_Advanced_Set_Activity.class)
				.setup().get();

		((EditTextPreference) settings.findPreference("combodata")).setText("300");
		assertEquals("300", PreferenceManager.getDefaultSharedPreferences(app).getString("combodata", null));
		assertEquals(TrafficDataServer.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		ListView list = settings.getListView();
		// The row is found by key because its position depends on the preference layout. Clicking
		// it toggles the checkbox.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("showNotification".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
			}
		}
		// The default true makes a missing key fail as well.
		assertTrue(!PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showNotification", true));
		assertNull(shadowOf(nm).getNotification(NetCounterNotification.SHOW_NOTIFICATION_ID));
	}

	@Test
	public void counterNotificationProgressUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// 1.25 MB of a 10 MB plan is 12.5 %, given in the German form with a comma. The bar
			// must still read 12.
			new NetCounterNotification(app, nm).sendFlowShow(R.drawable.netcounter2, "12,5 %", 5 * MB / 4, 10 * MB, MB, app);
			View shown = shadowOf(nm).getNotification(NetCounterNotification.SHOW_NOTIFICATION_ID).contentView
					.apply(app, new FrameLayout(app));
			assertEquals(12, ((ProgressBar) shown.findViewById(R.id.myProcessBar)).getProgress());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void counterNotificationAMonthWarningOnceADayAndTheAutoStop() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A 1 MB plan with the warning and auto-stop switches on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showNotification", true)
				.putString("combodata", "1").putBoolean("danger", true).putString("dangerSet", "0.5")
				.putBoolean("autoStopGprs", true).commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		// A content provider at authority telephony, holding one APN row for the operator set
		// above, for the auto-stop to rewrite.
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		Uri carriers = Uri.parse("content://telephony/carriers");
		ContentValues row = new ContentValues();
		row.put("name", "中国移动 CMNET");
		row.put("apn", "cmnet");
		row.put("type", "default");
		row.put("numeric", "46000");
		app.getContentResolver().insert(carriers, row);
		TrafficDataServer server = startServer();
		server.doTask();
		TrafficDataServerTest.loopback(MB);
		// 1 MB of traffic exceeds the 1 MB plan by the second sample.
		server.doTask();

		Notification counter = shadowOf(nm).getNotification(NetCounterNotification.SHOW_NOTIFICATION_ID);
		// Past the plan the counter shows its last icon, 100 % and nothing left, and cannot be
		// cleared by the user.
		assertEquals(R.drawable.netcounter7, counter.icon);
		assertTrue((counter.flags & Notification.FLAG_NO_CLEAR) != 0);
		View shown = counter.contentView.apply(app, new FrameLayout(app));
		assertEquals("100%", text(shown, R.id.progress));
		assertEquals("0B", text(shown, R.id.residual_notify));
		assertNotNull(shadowOf(nm).getNotification(RestrictNotification.SIMPLE_NOTIFICATION_ID));
		Cursor apn = app.getContentResolver().query(carriers, new String[] { "apn" }, null, null, null);
		assertTrue(apn.moveToFirst());
		// Auto-stop has rewritten the APN's name, which is how it stops mobile data.
		assertEquals("cmnet_opda", apn.getString(0));
		apn.close();

		nm.cancel(RestrictNotification.SIMPLE_NOTIFICATION_ID);
		server.doTask();
		// Once the user has cancelled the warning, another sample on the same day does not post it
		// again.
		assertNull(shadowOf(nm).getNotification(RestrictNotification.SIMPLE_NOTIFICATION_ID));
	}
}
