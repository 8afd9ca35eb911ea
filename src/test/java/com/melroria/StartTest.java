/*
 * Drives the app's startup through Robolectric. The launcher activity finishes at once and hands
 * off to either the two-page first-run guide or the tab screen. Each test pops the next started
 * intent off the application's shadow queue and builds that activity itself. setUp sends plain
 * HTTP through a local HttpServer by way of the JVM proxy properties, so the tab screen's update
 * check stays on this machine, and sets a SIM operator for the carrier lookup. The service test
 * compares the Wi-Fi interface that MainService stores against the host's own /proc network table.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melroria.host.UpdateServer;
import com.melroria.service.MainService;
import com.melroria.service.TrafficStatsFactory;
import com.online.melroria.activity.DaShiActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start job: launcher, first-run guide, tabs, and the interface names MainService finds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	/**
	 * Created and started per test, and stopped in tearDown. Its port feeds the proxy properties.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// The tabs' update check reaches the stand-in update server, which has no release for it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		UpdateServer.mount(server, Files.createTempDirectory("release").toFile());
		server.start();
		// With http.proxyHost and proxyPort pointing here, every plain-HTTP request the app makes
		// reaches this server, whatever host it names. Port 0 at creation let the system pick a
		// free port, which is read back below.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		app = RuntimeEnvironment.getApplication();
		// The second guide page's carrier title is derived from this operator code.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Creates the activity of the next intent the app started, as Android would. */
	private Activity next(Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent from the queue, so each call sees the one
		// after. A null intent or a different class fails here.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private void launch() {
		// MainActivity only routes. It must finish itself during setup, leaving its target intent
		// queued for next().
		assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheTrafficTab() {
		launch();
		Activity guide1 = next(Guide_Frist_Acvitity.class);
		guide1.findViewById(R.id.Guide_Frist_Acvitity_button_selectCombo).performClick();
		// List index 3 is the entry whose value is the 500 asserted in the plan field.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // 50元 500M
		assertEquals("500", ((EditText) guide1.findViewById(R.id.Guide_Frist_Acvitity_EditText_combo)).getText().toString());
		guide1.findViewById(R.id.Guide_Frist_Acvitity_button_next).performClick();
		// Pressing next persists the field under PREF_DATA_COMBODATA before the second page
		// starts.
		assertEquals("500", ((MainApplication) app).getSharedPreferences().getString(MainApplication.PREF_DATA_COMBODATA, null));
		Activity guide2 = next(Guide_Second_Acvitity.class);
		assertEquals("中国移动", ((TextView) guide2.findViewById(R.id.Guide_Second_Acvitity_carrier_title)).getText().toString());
		guide2.findViewById(R.id.Guide_Second_Acvitity_button_finish).performClick();
		MainTabActivity tabs = (MainTabActivity) next(MainTabActivity.class);
		// The tab host opens on the traffic tab.
		assertEquals(TrafficData_Activity.class.getName(), shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec())
				.getContentAsIntent().getComponent().getClassName());
		tabs.findViewById(R.id.imagebtn_information).performClick();
		// The information button's intent is only checked, not built into an activity.
		assertEquals(DaShiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A second launch, after the guide has saved its settings, skips the guide and goes
		// straight to the tabs.
		launch();
		next(MainTabActivity.class);
	}

	@Test
	public void guideWithNoPlanSaysSoAndStays() {
		launch();
		Activity guide1 = next(Guide_Frist_Acvitity.class);
		guide1.findViewById(R.id.Guide_Frist_Acvitity_button_next).performClick();
		// With no plan chosen, next shows this toast, neither finishes nor starts anything.
		assertEquals(app.getString(R.string.Guide_Frist_Acvitity_select_combo_no_value), ShadowToast.getTextOfLatestToast());
		assertFalse(guide1.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void mainServiceStoresTheWifiInterfaceOfThisMachine() throws Exception {
		launch();
		// Besides routing, the launcher also starts MainService.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		// Runs onCreate and one onStartCommand with flags 0 and start id 1, the point where the
		// service looks up the interface names.
		Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
		String dev = new String(Files.readAllBytes(Paths.get("/proc/self/net/dev")));
		String wifi = "";
		// Lines in /proc/self/net/dev read as padded " name:" entries, so the first name of
		// MOBILE_WIFIs found that way is what the service must have stored. If none is present on
		// this host, the expected value stays as initialised and must equal the lookup's default.
		for (String name : TrafficStatsFactory.MOBILE_WIFIs) {
			if (dev.contains(" " + name + ":")) {
				wifi = name;
				break;
			}
		}
		assertEquals(wifi, app.getSharedPreferences(TrafficStatsFactory.class.getName(), Context.MODE_PRIVATE)
				.getString(TrafficStatsFactory.STRING_TRAFFICSTATSFACTORY_WIFI, ""));
	}
}
