/*
 * Runs Wireless_App_Activity under Robolectric against a fake phone. setUp installs packages
 * through the shadow PackageManager and publishes their processes through the shadow
 * ActivityManager. Each test then starts the activity and waits for its background scan to hide
 * the progress row. It reads the result through the activity's adapter and acts by clicking real
 * views. Kills are checked with ShadowProcess, messages with ShadowToast and confirmations with
 * ShadowAlertDialog. The processes list is the only state the helpers share, and a test that edits
 * it must publish it again before the next scan.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melroria.dao.NetItemInfo;
import com.melroria.dao.WirelessAppDao;
import com.melroria.service.WirelessAppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Monitor tab: the running apps that hold INTERNET, killing them, firewall and detail links. */
@RunWith(RobolectricTestRunner.class)
public class WirelessAppActivityTest {
	/**
	 * Every process that run() adds, in call order. setUp leaves browser, chat, clock and this app
	 * at indexes 0 to 3, and the restart test relies on index 1 being chat.
	 */
	private final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();

	@Before
	public void setUp() {
		// a phone running two networked apps, one app without INTERNET, and this app itself
		run(install("com.example.browser", 10051, true), 2051);
		run(install("com.example.chat", 10052, true), 2052);
		// The clock runs but never asks for INTERNET, so the tests expect it to be left out of the
		// list.
		run(install("com.example.clock", 10053, false), 2053);
		// This app's own process keeps its real uid. The two-row assertions show it is left out of
		// the list too.
		run(RuntimeEnvironment.getApplication().getPackageName(), 2000,
				RuntimeEnvironment.getApplication().getApplicationInfo().uid);
	}

	/**
	 * Builds a package whose label is the last segment of its name, so "com.example.chat" is
	 * labelled "chat". INTERNET is requested, and marked granted, only when internet is true. The
	 * package is installed in the shadow PackageManager and returned so that run() can take its
	 * name and uid.
	 */
	static PackageInfo install(String pkg, int uid, boolean internet) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
		if (internet) {
			info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
			// Flags are matched to permissions by index, so flag 0 grants permission 0.
			info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return info;
	}

	private void run(PackageInfo info, int pid) {
		run(info.packageName, pid, info.applicationInfo.uid);
	}

	/**
	 * The process name is also its only package, and the uid is set after construction because the
	 * constructor does not take one.
	 */
	private void run(String name, int pid, int uid) {
		RunningAppProcessInfo process = new RunningAppProcessInfo(name, pid, new String[] { name });
		process.uid = uid;
		processes.add(process);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The whole accumulated list is published again on each call, so earlier processes stay
		// visible.
		shadowOf(am).setProcesses(processes);
	}

	/** Runs the main looper until the scan thread's MSG_FINISH has hidden the progress row. */
	static void awaitScan(Wireless_App_Activity activity) throws InterruptedException {
		View progress = activity.findViewById(R.id.Wireless_App_Activity__progressbar);
		// The first idle covers a scan that has already posted its finish.
		shadowOf(Looper.getMainLooper()).idle();
		// At most 300 rounds of 10 ms, about three seconds. Each sleep gives the scan thread time,
		// and each idle runs whatever it posted to the main looper.
		for (int i = 0; i < 300 && progress.getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the scan never finished within the loop.
		assertEquals(View.GONE, progress.getVisibility());
	}

	/**
	 * setup() takes the activity through create, start and resume, which starts the scan that
	 * awaitScan then waits out.
	 */
	private static Wireless_App_Activity start() throws InterruptedException {
		Wireless_App_Activity activity = Robolectric.buildActivity(Wireless_App_Activity.class).setup().get();
		awaitScan(activity);
		return activity;
	}

	/**
	 * Package names in adapter order. The order matters where a test checks which row comes first.
	 */
	private static List<String> rows(Wireless_App_Activity activity) {
		List<String> names = new ArrayList<String>();
		for (NetItemInfo info : listAdapter(activity).getList())
			names.add(info.packageName);
		return names;
	}

	private static Wireless_App_Activity.WirelessAppAdapter listAdapter(Wireless_App_Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.Wireless_App_Activity_ListView_WirelessApp);
		return (Wireless_App_Activity.WirelessAppAdapter) list.getAdapter();
	}

	@Test
	public void listsRunningNetworkedAppsAndKillsOneRowAfterConfirming() throws Exception {
		Wireless_App_Activity activity = start();
		List<String> names = rows(activity);
		assertEquals(2, names.size());
		assertTrue(names.contains("com.example.browser") && names.contains("com.example.chat"));

		ListView list = (ListView) activity.findViewById(R.id.Wireless_App_Activity_ListView_WirelessApp);
		int row = names.indexOf("com.example.chat");
		// The row view is built from the adapter, and its position and id both equal the row
		// index. The click opens the kill confirmation that the next line fetches.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming kills chat's pid 2052 and drops its row. Browser's 2051 must survive.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, rows(activity).size());
		assertEquals("com.example.browser", rows(activity).get(0));
		assertTrue(ShadowProcess.wasKilled(2052));
		assertFalse(ShadowProcess.wasKilled(2051));
	}

	@Test
	public void killSelectedKillsTheCheckedRowsWhileTheHeaderBoxIsUnchecked() throws Exception {
		Wireless_App_Activity activity = start();
		View header = activity.findViewById(R.id.Wireless_App_Activity_CheckBox);
		header.performClick(); // all rows were checked: the header clears them
		ListView list = (ListView) activity.findViewById(R.id.Wireless_App_Activity_ListView_WirelessApp);
		int row = rows(activity).indexOf("com.example.browser");
		// Checks only the browser row through its own checkbox, after the header click cleared
		// every row.
		list.getAdapter().getView(row, null, list).findViewById(R.id.NetInfoAdapter_item_viewstub_checkbox)
				.performClick();

		// Only the checked row is killed: pid 2051 goes and the success toast is shown.
		activity.findViewById(R.id.Wireless_App_Activity_btn_killSelected).performClick();

		assertEquals(1, rows(activity).size());
		assertEquals("com.example.chat", rows(activity).get(0));
		assertTrue(ShadowProcess.wasKilled(2051));
		assertFalse(ShadowProcess.wasKilled(2052));
		assertEquals(activity.getString(R.string.Wireless_App_Activity_stop_app_success),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRestartNoLongerListsTheAppsThatExited() throws Exception {
		ActivityController<Wireless_App_Activity> controller = Robolectric.buildActivity(Wireless_App_Activity.class).setup();
		Wireless_App_Activity activity = controller.get();
		awaitScan(activity);
		// The process table is published again right away, so the next scan sees it.
		processes.remove(1); // chat exits
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		controller.pause().stop();
		// awaitScan waits for GONE. If the row were left hidden, it would return before the new
		// scan had run.
		activity.findViewById(R.id.Wireless_App_Activity__progressbar).setVisibility(View.VISIBLE); // the scan's end hides it
		// Restart and resume must start a new scan, and that scan drops the exited chat.
		controller.restart().resume();
		awaitScan(activity);
		assertEquals(1, rows(activity).size());
		assertEquals("com.example.browser", rows(activity).get(0));
	}

	@Test
	public void killSelectedWithNothingCheckedKillsNothing() throws Exception {
		Wireless_App_Activity activity = start();
		// All rows start checked, so this header click leaves none checked. Kill-selected must
		// then kill nothing and show the no-selection toast.
		activity.findViewById(R.id.Wireless_App_Activity_CheckBox).performClick();
		activity.findViewById(R.id.Wireless_App_Activity_btn_killSelected).performClick();
		assertEquals(2, rows(activity).size());
		assertEquals(activity.getString(R.string.Wireless_App_Activity_stop_no_select),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The per-uid scan, which a phone with /proc/uid_stat takes: a stored row whose package is no
	 * longer installed (its uid now runs another app) must not end the scan.
	 */
	@Test
	public void staleRowDoesNotEndThePerUidScan() throws Exception {
		// The game runs under uid 10061, the uid the stale row below is stored with.
		run(install("com.example.game", 10061, true), 2061);
		// Writes straight into version 1 of the app database before the activity starts, so the
		// scan finds both rows.
		SQLiteDatabase db = new WirelessAppDao.WirelessDataBaseHelper(RuntimeEnvironment.getApplication(), 1)
				.getWritableDatabase();
		db.execSQL("insert into WirelessAppTable (uid, name, packageName, Receive, Transmit) values (?,?,?,?,?)",
				new Object[] { 10061, "removed", "com.example.removed", 900, 100 });
		db.execSQL("insert into WirelessAppTable (uid, name, packageName, Receive, Transmit) values (?,?,?,?,?)",
				new Object[] { 10052, "chat", "com.example.chat", 5000, 3000 });
		db.close();
		Wireless_App_Activity activity = start();

		// Starts the per-uid scan on its own thread. The loop below joins the thread named
		// "MainUpdater" for up to five seconds before the looper is pumped.
		activity.loadAdvancedApps();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if ("MainUpdater".equals(thread.getName()))
				thread.join(5000);
		awaitScan(activity);

		// Three rows show that the scan went on past the stale row. The stored 5000 bytes put chat
		// first.
		assertEquals(3, rows(activity).size());
		assertEquals("com.example.chat", rows(activity).get(0)); // sorted by traffic
		assertEquals(5000, listAdapter(activity).getList().get(0).receiveData);
		// The kill button is enabled once the scan has ended.
		assertTrue(activity.findViewById(R.id.Wireless_App_Activity_btn_killSelected).isEnabled());
	}

	@Test
	public void theCollectorsTimerEndsWithTheService() throws Exception {
		// A snapshot of the live threads, so that the service's new timer thread can be told
		// apart. java.util.Timer names its threads "Timer-" plus a number.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<WirelessAppServer> service = Robolectric.buildService(WirelessAppServer.class).create();
		Thread timer = null;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Timer-"))
				timer = thread;
		service.destroy();
		// Waits up to five seconds for the timer thread to die after destroy.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void firewallButtonOpensTheFirewallAndDetailLinkShowsTheNoticeWithoutPerAppCounters()
			throws Exception {
		Wireless_App_Activity activity = start();
		activity.findViewById(R.id.Wireless_App_Activity_fireWall).performClick();
		// getNextStartedActivity removes the intent it returns, so the null check further down
		// proves that the detail link started nothing new.
		assertEquals(com.googlecode.droidwall.MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.Wireless_app_Activity_TextView_detail).performClick();
		assertEquals(activity.getString(R.string.Wireless_App_Detail_Activity_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
