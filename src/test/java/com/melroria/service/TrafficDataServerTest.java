/*
 * Tests TrafficDataServer against the real counters of the host's loopback interface.
 * useLoopbackCounters points both interface names at "lo", and loopback makes a known number of
 * bytes. A test calls doTask once to set the baseline and again after the traffic, so the server
 * counts the growth between two reads. Results are read from the day's rows in NetManager.db
 * through TrafficDataDao, from the callback interface, and from the last broadcast. Some tests set
 * the server's package-visible fields directly to put it back at midnight.
 */
package com.melroria.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.melroria.MainApplication;
import com.melroria.NetStateReceive;
import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Counting runs on "lo": the test names it as the mobile and the Wi-Fi interface in the preferences
 * MainService writes, and makes its own loopback traffic. Other programs on this machine may add a
 * little traffic of their own, so growth is checked against the traffic made here.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficDataServerTest {
	/**
	 * 1048576 bytes. Traffic sizes and the tolerances below are whole multiples of it.
	 */
	static final int MB = 1024 * 1024;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = useLoopbackCounters();
	}

	/** Names "lo" for both interfaces, as MainService would store a phone's, and puts another app on top. */
	public static Context useLoopbackCounters() throws Exception {
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		// The preferences file is named after the factory class, and commit() writes it before the
		// service reads it.
		app.getSharedPreferences(TrafficStatsFactory.class.getName(), Context.MODE_PRIVATE).edit()
				.putString(TrafficStatsFactory.STRING_TRAFFICSTATSFACTORY_GPRS, "lo")
				.putString(TrafficStatsFactory.STRING_TRAFFICSTATSFACTORY_WIFI, "lo").commit();
		// The factory keeps the names of an earlier run of this JVM; a new start reads them again.
		for (String name : new String[] { "STRING_GPRS", "STRING_WIFI" }) {
			// Both fields are static, so set(null, null) clears them for every caller.
			Field field = TrafficStatsFactory.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The shadow ActivityManager now reports a single running task, with the launcher on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		return app;
	}

	/** Sends the given number of bytes over a loopback connection and reads them back. */
	public static void loopback(int bytes) throws Exception {
		// Port 0 lets the system choose a free port, and the socket listens only on the loopback
		// address with a backlog of one.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		// The client has already connected, so accept returns its peer at once.
		Socket peer = server.accept();
		OutputStream out = client.getOutputStream();
		InputStream in = peer.getInputStream();
		byte[] buffer = new byte[64 * 1024];
		// Sends whole 64 KiB blocks, so the count rounds up to a multiple of 65536: 2 MB is 32
		// blocks and 256 KiB is 4. On a loopback interface each byte counts as both sent and
		// received.
		for (int sent = 0; sent < bytes; sent += buffer.length) {
			out.write(buffer);
			// Reads until the whole block is back before sending the next, so a full socket buffer
			// never blocks the sender.
			for (int got = 0; got < buffer.length; got += in.read(buffer, got, buffer.length - got)) {
			}
		}
		client.close();
		peer.close();
		server.close();
	}

	public static ITrafficDataServer bind(TrafficDataServer server) {
		// onBind is called directly, and Stub.asInterface wraps the returned binder in this
		// process.
		return ITrafficDataServer.Stub.asInterface(server.onBind(new Intent(ITrafficDataServer.class.getName())));
	}

	/**
	 * Today's total for one type, 0 for mobile and 1 for Wi-Fi as the tests pair them. The dao is
	 * closed after each read.
	 */
	private static long today(Context context, int type) {
		TrafficDataDao dao = TrafficDataDao.getDefaultDao(context);
		RecordItem item = dao.getDataByDate(new Date(), type);
		dao.closeDataBase();
		return TrafficDataDao.getTotalData(item);
	}

	@Test
	public void countsInterfaceGrowthIntoTodayWeekMonthAndTheBroadcast() throws Exception {
		String table = TrafficDataDao.getTableNameByDate(new Date());
		// Stores a 2000-byte correction for the current month's table, which the month figures
		// must add on top of the measured traffic.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("NetData_" + table, 2000).commit();
		TrafficDataServer server = Robolectric.buildService(TrafficDataServer.class).create().get();
		final Map<Integer, RecordItem> seen = new HashMap<Integer, RecordItem>();
		// Each callback stores a RecordItem built from the record it receives, under its own fixed
		// key, so the test can read every figure afterwards.
		bind(server).registerCallback(new ITrafficDataClient.Stub() {
			public void setGPRSData(RecordItem r) { seen.put(128, new RecordItem(r)); }
			public void setWIFIData(RecordItem r) { seen.put(129, new RecordItem(r)); }
			public void setMonthGPRSData(RecordItem r) { seen.put(130, new RecordItem(r)); }
			public void setMonthWIFIData(RecordItem r) { seen.put(131, new RecordItem(r)); }
			public void setWeekGPRSData(RecordItem r) { seen.put(137, new RecordItem(r)); }
			public void setWeekWIFIData(RecordItem r) { seen.put(138, new RecordItem(r)); }
		});

		// The first pass sets the baseline, so only traffic made after it is counted.
		server.doTask();
		loopback(2 * MB);
		server.doTask();
		// Runs whatever the server posted to the main looper before the map is read.
		shadowOf(getMainLooper()).idle();

		long todayGprs = TrafficDataDao.getTotalData(seen.get(128));
		assertTrue(todayGprs >= 2 * MB);
		assertEquals(todayGprs, today(context, 0));
		assertEquals(TrafficDataDao.getTotalData(seen.get(129)), today(context, 1));
		// A new database holds only today: the month is today plus the stored correction.
		assertEquals(todayGprs + 2000, TrafficDataDao.getTotalData(seen.get(130)));
		// The week includes today, so its total is at least today's.
		assertTrue(TrafficDataDao.getTotalData(seen.get(137)) >= todayGprs);
		assertTrue(TrafficDataDao.getTotalData(seen.get(131)) >= 2 * MB);
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		// The last broadcast is the month update, and its mobile receive plus transmit must equal
		// today's total plus the 2000 correction.
		Intent widget = sent.get(sent.size() - 1);
		assertEquals(TrafficDataServer.ACTION_MONTH_TRAFFICDATA_CHANGED, widget.getAction());
		assertEquals(todayGprs + 2000, widget.getLongExtra(TrafficDataServer.PREF_REAL_GPRS_RECEIVE, 0)
				+ widget.getLongExtra(TrafficDataServer.PREF_REAL_GPRS_TRANSMIT, 0));
	}

	@Test
	public void aRestartedServiceCountsOnFromTheStoredBaseline() throws Exception {
		ServiceController<TrafficDataServer> first = Robolectric.buildService(TrafficDataServer.class).create();
		first.get().doTask();
		loopback(4 * MB);
		first.get().doTask();
		long gprs = today(context, 0), wifi = today(context, 1);
		// Destroying the first service leaves its baseline stored for the second one to start
		// from.
		first.destroy();

		TrafficDataServer second = Robolectric.buildService(TrafficDataServer.class).create().get();
		second.doTask();
		assertTrue(gprs >= 4 * MB && wifi >= 4 * MB);
		// A second count of the 4 MB would add at least 4 MB, so growth under 2 MB shows the new
		// service began from the stored baseline.
		assertTrue("GPRS counted again: " + (today(context, 0) - gprs), today(context, 0) - gprs < 2 * MB);
		assertTrue("Wi-Fi counted again: " + (today(context, 1) - wifi), today(context, 1) - wifi < 2 * MB);
	}

	@Test
	public void theSystemsRestartWithNoIntentPollsAgain() throws Exception {
		ServiceController<TrafficDataServer> service = Robolectric.buildService(TrafficDataServer.class).create();
		// A null intent is what the system delivers when it restarts a sticky service.
		service.get().onStartCommand(null, 0, 1);
		// Waits up to 100 rounds of 20 ms, two seconds in all, for a broadcast that only the
		// service's own polling can send.
		for (int i = 0; i < 100 && shadowOf((Application) context).getBroadcastIntents().isEmpty(); i++) {
			Thread.sleep(20);
		}
		service.destroy();
		assertEquals(TrafficDataServer.ACTION_MONTH_TRAFFICDATA_CHANGED,
				shadowOf((Application) context).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void afterMidnightTodaysNewRowsKeepTheCount() throws Exception {
		// Today is the billing day: the month starts again, without the last cycle's correction.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("flowDate", String.valueOf(new Date().getDate())).commit();
		TrafficDataServer server = Robolectric.buildService(TrafficDataServer.class).create().get();
		// Turn the clock of the running service back to yesterday: yesterday's rows are live and
		// today's do not exist yet, as at midnight.
		Date now = new Date();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		Date yesterday = day.getTime();
		// Opens NetManager.db directly and deletes today's rows from the current month's table, so
		// that today has no rows yet.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("NetManager.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.delete("NetData_" + TrafficDataDao.getTableNameByDate(now), "day = ?",
				new String[] { String.valueOf(now.getDate()) });
		db.close();
		TrafficDataDao dao = TrafficDataDao.getDefaultDao(context);
		String yesterdayTable = TrafficDataDao.getTableNameByDate(yesterday);
		// Builds yesterday's table, which may be a different month's table, and gives it zero rows
		// for both types.
		dao.buildTable(yesterdayTable);
		dao.insertValue(yesterdayTable, new RecordItem(0, yesterday));
		dao.insertValue(yesterdayTable, new RecordItem(1, yesterday));
		server.realGPRS = dao.getDataByDate(yesterday, 0);
		server.realWIFI = dao.getDataByDate(yesterday, 1);
		dao.closeDataBase();
		server.mTodayDate = yesterday;
		server.mTableName = yesterdayTable;
		// A 1 MB correction is set. Since today is the billing day, the month restarts without it,
		// and the month broadcast must equal today's total exactly.
		server.correctGprs.setReceiveData(MB);

		server.doTask();
		loopback(2 * MB);
		server.doTask();

		assertTrue(today(context, 0) >= 2 * MB);
		assertTrue(today(context, 1) >= 2 * MB);
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		Intent month = sent.get(sent.size() - 1);
		assertEquals(today(context, 0), month.getLongExtra(TrafficDataServer.PREF_REAL_GPRS_RECEIVE, 0)
				+ month.getLongExtra(TrafficDataServer.PREF_REAL_GPRS_TRANSMIT, 0));
		dao = TrafficDataDao.getDefaultDao(context);
		// Yesterday's row stays at zero: all the traffic went into the new day's rows.
		assertEquals(0, TrafficDataDao.getTotalData(dao.getDataByDate(yesterday, 0)));
		dao.closeDataBase();
	}

	@Test
	public void theBillingCycleSumsFromTheBillingDayToYesterday() {
		TrafficDataDao dao = TrafficDataDao.getDefaultDao(context);
		dao.buildTable("2026_02");
		dao.buildTable("2026_03");
		// Each entry is month, day and value. The values are powers of ten, so every sum shows
		// which days were counted.
		int[][] rows = { { 2, 14, 1 }, { 2, 15, 10 }, { 2, 28, 100 }, { 3, 1, 1000 }, { 3, 9, 10000 },
				{ 3, 10, 100000 }, { 3, 15, 1000000 }, { 3, 20, 10000000 } };
		for (int[] row : rows) {
			// The value goes into the third constructor argument and the day into the fifth.
			dao.insertValue("2026_0" + row[0], new RecordItem(0, 0, row[2], 0, row[1]));
		}
		// Before the billing day the cycle began on last month's 15th; today's row is left out, the service adds it live.
		assertEquals(10 + 100 + 1000 + 10000,
				TrafficDataDao.getTotalData(dao.getMonthRealLastData(new Date(126, 2, 10), 0, 15)));
		// On 20 March the cycle began on 15 March. That day's 1000000 is counted, and the 20th is
		// today, so it is left out.
		assertEquals(1000000, TrafficDataDao.getTotalData(dao.getMonthRealLastData(new Date(126, 2, 20), 0, 15)));
		dao.closeDataBase();
	}

	@Test
	public void netStateReceiveRoutesConnectivityAndTimeChangesToTheServer() {
		Application app = (Application) context;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetStateReceive receiver = new NetStateReceive();
		// Reports a connected Wi-Fi network as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// getNextStartedService removes the intent it returns, so MainService must be started
		// before TrafficDataServer.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrafficDataServer.class.getName(), started.getComponent().getClassName());
		assertEquals(MainApplication.ID_ONDESTORY, started.getIntExtra(TrafficDataServer.PREF_IS_DESTORY, 0));

		receiver.onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertEquals(MainApplication.ID_TIMECHANGED,
				shadowOf(app).getNextStartedService().getIntExtra(TrafficDataServer.PREF_IS_DESTORY, 0));

		// With no active network, the receiver must stop a service.
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNotNull(shadowOf(app).getNextStoppedService());
	}
}
