/*
 * Tests the update check of OpdaTools against a local HTTP server that serves the update host's
 * files from a temporary folder, reached through the JVM's proxy properties. Each test writes a
 * release descriptor, and sometimes an apk, then calls OpdaTools.onUpdate. It then polls the main
 * looper with tick until a dialog, file or preference appears or a 20 s deadline passes. The cases
 * are a download that completes and is renamed, no offer for the same version, a missing apk, a
 * lost network and a cancel.
 */
package cn.com.valrerix.opdatools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.com.valrerix.opdatools.main.Update;

import com.melroria.host.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", application = Application.class)
public class OpdaToolsTest {
	/**
	 * update.example is never looked up: with the proxy set, HttpURLConnection sends the full URL
	 * to the local server, and the path maps to the files that serve writes.
	 */
	private static final String XML_URL = "http://update.example/AndroidApp/netCounter/netCounter.xml";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private Activity activity;
	private long deadline;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; it is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		UpdateServer.mount(server, folder.getRoot());
		server.start();
		// JVM-wide proxy properties, so every later HttpURLConnection goes through the local
		// server, including those made on the app's worker threads.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The apk is expected under the external storage directory, which needs mounted storage
		// for the download to write there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A single 20 s budget shared by all of a test's waits.
		deadline = System.currentTimeMillis() + 20000;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String name, byte[] body) throws Exception {
		// Written where the server answers for /AndroidApp/netCounter/name.
		File file = new File(folder.getRoot(), "AndroidApp/netCounter/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	private void release(int versionCode, boolean market) throws Exception {
		// versionname 2.0 is what the offer message shows; sameVersionOffersNothing relies on
		// version code 1 matching the installed app's.
		serve("netCounter.xml", ("<update><versioncode>" + versionCode + "</versioncode><versionname>2.0</versionname>"
				+ "<packagename>com.melroria</packagename><downloadurl>http://update.example/AndroidApp/netCounter/"
				+ "netCounter.apk</downloadurl><market>" + market + "</market></update>").getBytes("UTF-8"));
	}

	/** Runs the main looper's messages, waits a little; false past the deadline. */
	private boolean tick() throws InterruptedException {
		// idle runs work posted to the main thread, such as results from the app's worker threads;
		// the sleep gives those threads time to run.
		shadowOf(getMainLooper()).idle();
		Thread.sleep(20);
		// Used as a loop condition: the loop stops at the deadline, and the assertion after it
		// then fails with a value instead of hanging.
		return System.currentTimeMillis() < deadline;
	}

	@Test
	public void newerReleaseIsOfferedThenDownloadedDirectlyAndRenamed() throws Exception {
		release(2, true);
		byte[] apk = new byte[5000];
		// 5000 bytes ending in a 7, so a truncated or zero-filled copy does not compare equal.
		apk[4999] = 7;
		serve("netCounter.apk", apk);
		// The expected file name below, com.melroria(2).apk, pairs this package name with the
		// release's version code 2.
		OpdaTools.onUpdate(activity, XML_URL, "com.melroria", null, 3);
		while (ShadowAlertDialog.getLatestAlertDialog() == null && tick());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本 (2.0)"));
		// Accepting posts the next dialog; idle shows it.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// market is true here, so a list follows the offer; item 1 leads to the direct download
		// that the rest of the test expects.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		while (progress.isShowing() && tick());
		assertEquals(100, progress.getProgress());
		File done = new File(Environment.getExternalStorageDirectory(), "com.melroria(2).apk");
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
		// The download writes to a .temp file and renames it when done, so no .temp file may
		// remain.
		assertFalse(new File(done.getPath() + ".temp").exists());
		// Not an APK signed like the installed app: the installer stays shut.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		release(1, false);
		OpdaTools.onUpdate(activity, XML_URL);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		while (!prefs.contains(Update.AD) && tick());
		assertTrue(prefs.contains(Update.AD));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void missingApkShowsNetworkError() throws Exception {
		// The descriptor exists but no apk is served, so only the download request fails.
		release(2, false);
		OpdaTools.onUpdate(activity, XML_URL);
		while (ShadowAlertDialog.getLatestAlertDialog() == null && tick());
		assertEquals("网络错误!请检查网络。", shadowOf(acceptAndAwaitDialog()).getMessage().toString());
	}

	@Test
	public void networkLostBeforeTheDownloadShowsNetworkError() throws Exception {
		release(2, false);
		OpdaTools.onUpdate(activity, XML_URL);
		while (ShadowAlertDialog.getLatestAlertDialog() == null && tick());
		// Opening and closing a socket gives a port with nothing listening; pointing the proxy
		// there refuses the download's connection while the already-fetched offer is on screen.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		assertEquals("网络错误!请检查网络。", shadowOf(acceptAndAwaitDialog()).getMessage().toString());
	}

	@Test
	public void backDuringTheDownloadStopsItAndDeletesTheTempFile() throws Exception {
		release(2, false);
		// A million bytes, so the download is still running when it is cancelled.
		serve("netCounter.apk", new byte[1000000]);
		OpdaTools.onUpdate(activity, XML_URL);
		while (ShadowAlertDialog.getLatestAlertDialog() == null && tick());
		// With market false, accepting goes straight to the download, with no list in between.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		File temp = new File(Environment.getExternalStorageDirectory(), "com.melroria(2).apk.temp");
		while (!temp.exists() && tick());
		// cancel is what the back key does to a cancelable dialog.
		progress.cancel();
		// A short 500 ms window for the worker to notice the cancel and clean up; tick returns
		// false once it passes, ending the loop.
		deadline = System.currentTimeMillis() + 500;
		while (tick());
		assertFalse(temp.exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.melroria(2).apk").exists());
		// No error dialog after the user's own cancel.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Accepts the shown offer; the dialog that follows the download, whose progress dialog is gone by then. */
	private AlertDialog acceptAndAwaitDialog() throws Exception {
		// The offer must already be showing when this is called.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog latest;
		while (((latest = ShadowAlertDialog.getLatestAlertDialog()) == offer || latest instanceof ProgressDialog) && tick());
		// No progress dialog may still be open when the error dialog shows.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		return latest;
	}
}
