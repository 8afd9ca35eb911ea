/*
 * Seeds WirelessApp.db directly through WirelessAppDao before each test. It then checks what
 * Wireless_App_Detail_Activity ranks, and what is left in the database after the clear button and
 * after a package-removed broadcast. The same open db is used for seeding and for the final reads,
 * so those checks see what the activity and service wrote.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.dao.NetItemInfo;
import com.melroria.dao.WirelessAppDao;
import com.melroria.service.AppListenerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Per-app ranking from WirelessApp.db, its clear, and the clean-up when a package is removed. */
@RunWith(RobolectricTestRunner.class)
public class WirelessAppRankingTest {
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = new WirelessAppDao.WirelessDataBaseHelper(RuntimeEnvironment.getApplication(), 1).getWritableDatabase();
		put(10051, "com.example.browser", 1000, 500);
		put(10051, "com.example.browser.helper", 100, 0); // same uid: one row
		put(10052, "com.example.chat", 4000, 4000);
		put(10053, "com.example.clock", 0, 0); // no traffic: no row
	}

	/**
	 * The name is the last segment of the package name, so "com.example.browser.helper" is named
	 * "helper".
	 */
	private void put(int uid, String pkg, long rx, long tx) {
		NetItemInfo info = new NetItemInfo();
		info.UID = uid;
		info.packageName = pkg;
		info.name = pkg.substring(pkg.lastIndexOf('.') + 1);
		info.receiveData = rx;
		info.transmitData = tx;
		WirelessAppDao.insertWirelessAppInfo(db, info);
	}

	/**
	 * Builds a fresh row view for the given position and returns the text of its Total field.
	 */
	private static String total(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list)
				.findViewById(R.id.NetInfoAdapter_item_textView_Total)).getText().toString();
	}

	@Test
	public void rankingShowsOneRowPerAppByTrafficAndClearZeroesThem() {
		Wireless_App_Detail_Activity activity = Robolectric.buildActivity(Wireless_App_Detail_Activity.class)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.Wireless_App_Detail_Activity_ListView_WirelessApp);
		ListAdapter adapter = list.getAdapter();
		// Four stored rows rank as two: the helper shares browser's uid, and the clock has no
		// traffic.
		assertEquals(2, adapter.getCount());
		assertEquals("com.example.chat", ((NetItemInfo) adapter.getItem(0)).packageName);
		assertEquals("com.example.browser", ((NetItemInfo) adapter.getItem(1)).packageName);
		// Chat's 4000 received plus 4000 sent gives 8000. It is formatted with
		// Formatter.formatFileSize, so the check holds in any locale.
		assertEquals(Formatter.formatFileSize(activity, 8000), total(list, 0));

		activity.findViewById(R.id.Wireless_App_Detail_Activity_Button_clearData).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the clear dialog zeroes the counters in the list and in the database.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Formatter.formatFileSize(activity, 0), total(list, 0));
		// Rows stay in the database after a clear, each with zero traffic.
		for (NetItemInfo info : WirelessAppDao.findAllWirelessInfo(db))
			assertEquals(0, info.receiveData + info.transmitData);
	}

	@Test
	public void removingAPackageDeletesItsRows() {
		Application app = RuntimeEnvironment.getApplication();
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat"));
		// the system's broadcast, handed to the receivers that the manifest registers for it
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(removed))
			receiver.onReceive(app, removed);
		// The receiver only starts AppListenerService. The test runs the service itself with the
		// same intent, using flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppListenerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AppListenerService.class, started).create().startCommand(0, 1);

		List<String> left = new ArrayList<String>();
		for (NetItemInfo info : WirelessAppDao.findAllWirelessInfo(db))
			left.add(info.packageName);
		// Three of the four stored rows remain, so the helper and the zero-traffic clock were
		// stored even though the ranking hides them.
		assertEquals(3, left.size());
		assertEquals(-1, left.indexOf("com.example.chat"));
	}
}
