/*
 * Drives the Wi-Fi screens with Robolectric's WifiManager shadow. setUp turns the radio on and
 * seeds one scan of three access points. Each test broadcasts scan or state intents and idles the
 * main looper, so the activities' receivers run before the views are read. The tab activity is
 * checked for its two tab contents and its prompt to enable Wi-Fi. The list is checked for row
 * text, security icon, ad-hoc marker and the connect intent it sends, and the header for its
 * connected state. The graph is checked by counting what it draws on a recording Canvas.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi tab: the channel graph and the list of a scan, and opening a network's connect screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiTabTest {
	/**
	 * The action of an external connect app. Whether any activity resolves for it decides which
	 * screen a tapped row opens.
	 */
	private static final String CONNECT = "com.farproc.wifi.connecter.action.CONNECT_OR_EDIT";

	@Before
	public void setUp() {
		// the radio is on and its last scan found three networks
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// 2412, 2437 and 2462 MHz are 2.4 GHz channels 1, 6 and 11. The entries are a WPA2 network
		// at -45 dBm, an open one at -70, and an ad-hoc one at -85.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -45, 2412),
				ShadowScanResult.newInstance("cafe", "00:11:22:33:44:02", "", -70, 2437),
				ShadowScanResult.newInstance("peer", "00:11:22:33:44:03", "[IBSS]", -85, 2462)));
	}

	private static void scanDone() {
		send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues delivery. Idling the main looper runs the receivers before the
		// caller reads any view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsOpenTheGraphAndTheListAndOfferToTurnWifiOn() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The radio is off before the activity is built, so opening the connect tab prompts to
		// turn it on.
		wifi.setWifiEnabled(false);
		WifiTabActivity activity = Robolectric.buildActivity(WifiTabActivity.class).setup().get();
		ShadowTabHost host = shadowOf(activity.getTabHost());
		assertEquals(WifiGraphActivity.class.getName(),
				shadowOf(host.getSpecByTag("wifiscan")).getContentAsIntent().getComponent().getClassName());
		ShadowTabHost.ShadowTabSpec list = shadowOf(host.getSpecByTag("wificonnect"));
		assertEquals(WifiAnalysisActivity.class.getName(), list.getContentAsIntent().getComponent().getClassName());
		// Each tab's indicator is a custom view whose button switches to its tab.
		Button button = (Button) list.getIndicatorAsView().findViewById(R.id.tab_button);
		assertEquals("WIFI连接", button.getText().toString());
		button.performClick();
		assertEquals("wificonnect", activity.getTabHost().getCurrentTabTag());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.DIALOG_WIFI_INFO), shadowOf(dialog).getMessage().toString());
		// The positive button of the prompt turns the radio on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void listShowsEachAccessPointAndARowOpensItsConnectScreen() {
		WifiAnalysisActivity activity = Robolectric.buildActivity(WifiAnalysisActivity.class).setup().get();
		scanDone();
		ListView list = (ListView) activity.findViewById(R.id.List_Wifi_ListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("home (00:11:22:33:44:01)", text(row, R.id.Entry_Name_TextView));
		assertEquals("1", text(row, R.id.Entry_Channel_TextView));
		assertEquals("2412 MHz", text(row, R.id.Entry_Frequence_TextView));
		assertEquals("-45 dBm", text(row, R.id.Entry_Strength_TextView));
		// A secured network with the strongest signal gets the lock icon at level 4.
		assertEquals(R.drawable.ic_wifi_lock_signal_4, shadowOf(((ImageView) row.findViewById(
				R.id.Entry_Security_ImageView)).getDrawable()).getCreatedFromResId());
		row = list.getAdapter().getView(2, null, list);
		assertEquals("11", text(row, R.id.Entry_Channel_TextView));
		// The IBSS capability marks the ad-hoc row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.Entry_AdHoc_TextView).getVisibility());

		// no Wifi Connecter app on the phone: the bundled screen opens
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Position 1 is the second scan entry, cafe, as the extra below confirms.
		list.performItemClick(row, 1, 1);
		assertEquals(ConnectLibActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// with it installed, the tapped network goes to it
		ResolveInfo connecter = new ResolveInfo();
		connecter.activityInfo = new ActivityInfo();
		connecter.activityInfo.packageName = "com.farproc.wifi.connecter";
		connecter.activityInfo.name = "com.farproc.wifi.connecter.MainActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(CONNECT), connecter);
		list.performItemClick(row, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CONNECT, intent.getAction());
		// The tapped network's ScanResult travels as a parcelable extra.
		assertEquals("cafe", ((ScanResult) intent.getParcelableExtra("com.farproc.wifi.connecter.extra.HOTSPOT")).SSID);

		// the radio goes off: an empty scan empties the list
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		scanDone();
		// The adapter is refilled from each scan rather than appended to.
		assertEquals(0, list.getCount());
	}

	@Test
	public void headerSaysConnectedOnlyOnceANetworkIsJoined() {
		WifiAnalysisActivity activity = Robolectric.buildActivity(WifiAnalysisActivity.class).setup().get();
		TextView state = (TextView) activity.findViewById(R.id.Main_ConnectState_TextView);
		// joined, while the connection info has no BSSID yet
		send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)));
		assertEquals("已连接", state.getText().toString());

		// the radio comes on and has joined no network yet
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With this BSSID in the connection info, the header treats the radio as joined to
		// nothing.
		shadowOf(info).setBSSID("02:00:00:00:00:00");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_ENABLED));
		// The connected-AP line is hidden entirely, not just emptied.
		assertEquals(View.GONE, activity.findViewById(R.id.Main_ConnectedAP_TextView).getVisibility());
		assertEquals("未连接", state.getText().toString());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void graphDrawsEachAccessPointOverItsChannel() {
		WifiGraphActivity activity = Robolectric.buildActivity(WifiGraphActivity.class).setup().get();
		scanDone();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The graph is the last view added to the content frame.
		View graph = content.getChildAt(content.getChildCount() - 1);
		// Measuring and laying out at 480 by 600 gives onDraw a real size.
		graph.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 480, 600);
		final List<String> texts = new ArrayList<String>();
		final int[] paths = new int[1];
		// This Canvas records every drawText and counts every drawPath while still drawing, so the
		// graph's output can be checked without reading pixels.
		graph.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				paths[0]++;
				super.drawPath(path, paint);
			}
		});
		assertTrue(texts.containsAll(Arrays.asList("home", "cafe", "peer")));
		// Three networks give six paths.
		assertEquals(6, paths[0]); // each curve: outline and fill

		// 475 px less the 50 px margins: 17 slots of a whole 25 px each, and the curves still end
		graph.layout(0, 0, 475, 600);
		// No assertion follows: the check is that drawing completes at this width.
		graph.draw(new Canvas(Bitmap.createBitmap(475, 600, Bitmap.Config.ARGB_8888)));
	}
}
