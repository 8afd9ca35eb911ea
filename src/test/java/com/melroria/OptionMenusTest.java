/*
 * Opens each tab activity, inflates its options menu into a RoboMenu and selects items, checking
 * that each starts an intent or shows a dialog. setUp writes an update XML into a temporary folder
 * and serves it through a local HttpServer mounted by UpdateServer. It routes the JVM's HTTP
 * through that server as a proxy, so the app's update URL is answered locally, and tearDown stops
 * the server. The SD card is reported as mounted for code that needs external storage.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melroria.host.TelephonyProvider;
import com.melroria.host.UpdateServer;
import com.melroria.service.TrafficDataServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The tabs' option menus: update check, home page, share, feedback, about, and the tab's own items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyContextImpl.class)
public class OptionMenusTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// the update server offers version 2 through the JVM's proxy; the app's URL stays as written
		File xml = new File(folder.getRoot(), "AndroidApp/netCounter/netCounter.xml");
		xml.getParentFile().mkdirs();
		// The XML offers versioncode 2 and versionname 2.0, and the update dialog is expected to
		// mention "2.0".
		Files.write(xml.toPath(), ("<update><versioncode>2</versioncode><versionname>2.0</versionname>"
				+ "<packagename>com.melroria</packagename><downloadurl>http://update-host.example/AndroidApp/"
				+ "netCounter/netCounter.apk</downloadurl><market>false</market></update>").getBytes("UTF-8"));
		// Port 0 takes a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		UpdateServer.mount(server, folder.getRoot());
		server.start();
		// These are JVM-wide settings: requests to update-host.example reach the local server only
		// through this proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * A fresh RoboMenu is filled on each call and the item is found by its resolved title; if no
	 * title matches, AssertionError names the missing one.
	 */
	private static MenuItem item(Activity activity, int title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (activity.getString(title).equals(menu.getItem(i).getTitle().toString()))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	private static void select(Activity activity, int title) {
		// Idling after the call runs any dialog or start it posted before the asserts.
		activity.onOptionsItemSelected(item(activity, title));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void monitorTabMenuItemsStartTheirIntentsAndDialogs() throws Exception {
		Wireless_App_Activity activity = Robolectric.buildActivity(Wireless_App_Activity.class).setup().get();
		// Waits for the tab's scan to finish before any menu item is used.
		WirelessAppActivityTest.awaitScan(activity); // no app runs: the header box is clear

		select(activity, R.string.GLOBAL_STRING_MY_HOME);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.app-home.example", home.getDataString());

		select(activity, R.string.Wireless_App_Activity_menu_feedback);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:"));

		select(activity, R.string.GLOBAL_STRING_SHARESOFTWARE);
		// Share first shows a chooser; its item 1 starts the ACTION_SEND with text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));

		select(activity, R.string.Wireless_App_Activity_menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertTrue(((TextView) about.findViewById(R.id.ABOUT_VERSION)).getText().toString().contains("1.0"));

		// Select-all must check the header checkbox.
		select(activity, R.string.GLOBAL_STRING_SEL_DES_ALL);
		assertTrue(((CheckBox) activity.findViewById(R.id.Wireless_App_Activity_CheckBox)).isChecked());

		select(activity, R.string.GLOBAL_STRING_SOFT_UPDATE);
		// The update check answers from another thread: up to 20 s, idling, until a dialog newer
		// than the about dialog appears.
		long deadline = System.currentTimeMillis() + 20000;
		while (ShadowAlertDialog.getLatestAlertDialog() == about && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));
	}

	/** Every item of the other tabs' menus starts an intent or shows a dialog. */
	@Test
	public void otherTabsMenuItemsEachStartSomething() throws Exception {
		// The server runs so the tabs' binds connect; the SIM and provider match
		// ButtonListActivityTest so the settings tab finds its rows.
		ServiceController<TrafficDataServer> server = FloatWindowServiceTest.runTrafficServer();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46000");
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		Activity[] tabs = { Robolectric.buildActivity(WifiTabActivity.class).setup().get(),
				Robolectric.buildActivity(TrafficData_Activity.class).setup().get(),
				Robolectric.buildActivity(ButtonList_Activity.class).setup().get() };
		for (Activity tab : tabs) {
			RoboMenu menu = new RoboMenu(tab);
			tab.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getTitle().toString().equals(tab.getString(R.string.GLOBAL_STRING_SOFT_UPDATE)))
					continue; // the update check answers later, from its thread
				// Remembers the latest dialog, so a new one shown by the item counts as a result.
				Dialog before = ShadowDialog.getLatestDialog();
				tab.onOptionsItemSelected(menu.getItem(i));
				shadowOf(Looper.getMainLooper()).idle();
				Intent started = shadowOf(tab).getNextStartedActivity();
				// The message names the tab class and the item title that started nothing.
				assertTrue(tab.getClass().getSimpleName() + ": " + menu.getItem(i).getTitle(),
						started != null || ShadowDialog.getLatestDialog() != before);
			}
		}
		// the settings tab's guide item starts guide 1
		tabs[2].onOptionsItemSelected(item(tabs[2], R.string.TrafficData_Activity_menu_guide));
		// The guide item's start is the next started activity after the loop drained the earlier
		// ones.
		assertEquals(Guide_Frist_Acvitity.class.getName(),
				shadowOf(tabs[2]).getNextStartedActivity().getComponent().getClassName());
		// Destroys the server started for the binds.
		server.destroy();
	}
}
