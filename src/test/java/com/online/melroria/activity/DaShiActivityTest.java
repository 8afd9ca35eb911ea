/*
 * Runs the Q&A activities against QaServer, which is mounted on a local HttpServer. Setting
 * http.proxyHost and http.proxyPort sends the app's HTTP requests to that server, whatever host
 * they name. The app talks to the server on its own threads, so each step waits with waitFor,
 * which pumps the main looper until a condition holds or ten seconds pass. Rows are read from the
 * list's child views, and the adapter gives the row counts. GlobalUitl's static fields are reset
 * so that every test starts as a new device.
 */
package com.online.melroria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.host.QaServer;
import com.online.melroria.adapter.DaShiJunAdapter;
import com.online.melroria.model.JunListView;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Q&A screens against the stand-in Q&A server, reached through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaShiActivityTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port. The real port is read back for the proxy
		// setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		QaServer.mount(server);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Each test is a fresh install: no did handed out yet.
		GlobalUitl.did = 0;
		// Resets the preference flag so the app loads its preferences again.
		GlobalUitl.isInitPreferenceSuccess = false;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void questionPostedFromTheListShowsOnTop() throws Exception {
		final Activity list = openTab(DaShiQuestionListActivity.class);
		// An empty store shows the error view, which carries the no-question text.
		waitFor(() -> list.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.dashi_noQuesiton), text(list, R.id.errorText));

		send(list, R.id.edit, "abc", R.id.button1);
		// A three-letter question is rejected with the too-short toast and never sent.
		assertEquals(list.getString(R.string.dashi_questitonError_short), ShadowToast.getTextOfLatestToast());

		send(list, R.id.edit, "月底流量怎么算", R.id.button1);
		waitFor(() -> rows(list) == 1);
		assertEquals("月底流量怎么算", text(row(list, 0), R.id.info));
		assertEquals(View.GONE, list.findViewById(R.id.errorView).getVisibility());
		// The count line reflects the one question just posted.
		assertTrue(text(list, R.id.info1).contains("1"));

		send(list, R.id.edit, "月底流量怎么算", R.id.button1);
		// Posting the same text again gets the repeat toast and adds no row.
		waitFor(() -> list.getString(R.string.dashi_sendQuestion_repeat).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));
	}

	@Test
	public void askFromMyQuestionsThenListedOnlineAndFromCache() throws Exception {
		final Activity mine = openTab(DaShiMyQuestionActivity.class);
		// The adapter stops expecting more pages once its first load is done.
		waitFor(() -> !adapterOf(mine).mayHaveMorePages());
		mine.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final Activity ask = Robolectric.buildActivity(DaShiAskActivity.class, intent).setup().get();
		send(ask, R.id.edit_text, "开了WiFi还走流量吗", R.id.sendQuestion);
		// The ask screen finishes after the server accepts the question.
		waitFor(() -> ask.isFinishing());

		// The network check reads the host's interfaces; the phone is online here.
		DaShiActivity.netState = 1;
		final Activity online = Robolectric.buildActivity(DaShiMyQuestionActivity.class).setup().get();
		waitFor(() -> rows(online) == 1);
		assertEquals("开了WiFi还走流量吗", text(row(online, 0), R.id.info));

		// Offline, the list is filled from the cache and the network-error toast is shown.
		DaShiActivity.netState = 0;
		final Activity offline = Robolectric.buildActivity(DaShiMyQuestionActivity.class).setup().get();
		waitFor(() -> rows(offline) == 1);
		assertEquals("开了WiFi还走流量吗", text(row(offline, 0), R.id.info));
		assertEquals(offline.getString(R.string.dashi_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheQuestionAndTakesAnAnswer() throws Exception {
		final Activity detail = openOthersQuestion();
		// The device model comes from the question othersQuestion posted.
		assertTrue(text(detail, R.id.info2).contains("Nexus One"));
		assertEquals(detail.getString(R.string.dashi_answer_number, 1), text(detail, R.id.tips));

		send(detail, R.id.edit, "设置里关掉后台数据", R.id.button1);
		// The answer thread hands its answer to the UI thread: the list is unchanged until that runs.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertEquals(1, rows(detail));
		waitFor(() -> rows(detail) == 2);
		// This device's own answer is placed first, with the "我：" prefix.
		assertEquals("我：设置里关掉后台数据", text(row(detail, 0), R.id.info));
		assertEquals(detail.getString(R.string.dashi_answer_number, 2), text(detail, R.id.tips));
	}

	@Test
	public void answerTakenAfterTheQuestionFailedToLoad() throws Exception {
		Intent intent = othersQuestion();
		String port = System.getProperty("http.proxyPort");
		// Opening and closing a socket yields a port with nothing listening. Pointing the proxy
		// there makes the question load fail.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		final Activity detail = Robolectric.buildActivity(DaShiQuestionDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
		// The old proxy port is restored, so the answer sent next reaches the server.
		System.setProperty("http.proxyPort", port);
		send(detail, R.id.edit, "设置里关掉后台数据", R.id.button1);
		// The question never loaded, so the only row is this device's answer.
		waitFor(() -> rows(detail) == 1);
		assertEquals("我：设置里关掉后台数据", text(row(detail, 0), R.id.info));
	}

	@Test
	public void voteCountsOnceAndNotOnOnesOwnAnswer() throws Exception {
		final Activity detail = openOthersQuestion();
		send(detail, R.id.edit, "设置里关掉后台数据", R.id.button1);
		waitFor(() -> rows(detail) == 2);

		// Row 0 is this device's own answer, so voting on it gets the cannot-agree toast.
		row(detail, 0).findViewById(R.id.agree).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(detail.getString(R.string.dashi_cannot_agree), ShadowToast.getTextOfLatestToast());

		row(detail, 1).findViewById(R.id.agree).performClick();
		waitFor(() -> "1".equals(text(row(detail, 1), R.id.up)));
		// A second vote on the same answer gets the repeat toast and leaves the count at 1.
		row(detail, 1).findViewById(R.id.agree).performClick();
		waitFor(() -> detail.getString(R.string.dashi_senddes_repeat).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(row(detail, 1), R.id.up));
	}

	/** Another phone asks and answers; this one opens the question from the list. */
	private Activity openOthersQuestion() throws Exception {
		final Activity detail = Robolectric.buildActivity(DaShiQuestionDetailActivity.class, othersQuestion()).setup().get();
		// Waits for the other device's answer and the answer-count tip, which show that the detail
		// has loaded.
		waitFor(() -> rows(detail) == 1 && detail.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
		assertEquals("流量统计不准怎么办", text(detail, R.id.info));
		assertEquals("网友：先校正一下流量", text(row(detail, 0), R.id.info));
		return detail;
	}

	/** Another phone asks and answers; this one picks the question from the list: the detail's intent. */
	private Intent othersQuestion() throws Exception {
		// Posts as another device. The reply carries that device's did and the new qid, and the
		// answer below uses both.
		JSONObject asked = post("Q/askQuestion", "{\"device\":{\"device_model\":\"Nexus One\",\"release\":\"2.2\",\"isroot\":0},"
				+ "\"question\":{\"type\":2,\"value\":\"com.melroria\",\"content\":\"流量统计不准怎么办\",\"version_code\":1}}");
		post("A/answerQuestion", "{\"did\":" + asked.getLong("did") + ",\"answer\":{\"qid\":" + asked.getLong("qid")
				+ ",\"content\":\"先校正一下流量\"}}");
		final Activity list = openTab(DaShiQuestionListActivity.class);
		waitFor(() -> rows(list) == 1);
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// Clicking row 0 starts the detail activity, whose intent is taken from the application's
		// queue of started activities.
		listView.performItemClick(row(list, 0), 0, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The Q&A home, then one of its tabs. Robolectric's ActivityThread can't launch a TabActivity's
	 * embedded activities, so the test starts the tab's activity as the tab would.
	 */
	private static Activity openTab(Class<? extends Activity> tab) {
		// The home activity is set up first, so whatever it prepares is in place before the tab
		// starts.
		Robolectric.buildActivity(DaShiActivity.class).setup();
		return Robolectric.buildActivity(tab).setup().get();
	}

	private static JSONObject post(String action, String json) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", json);
		// The request goes through the proxy, with the JSON in a "json" field and UTF-8 encoding,
		// and the reply is parsed as a JSON object.
		return new JSONObject(HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=" + action, params, "utf-8", null));
	}

	private static void send(Activity activity, int editId, String text, int buttonId) {
		((EditText) activity.findViewById(editId)).setText(text);
		activity.findViewById(buttonId).performClick();
		// Runs the UI work the click posted, so toasts and dialogs are in place when the caller
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DaShiJunAdapter adapterOf(Activity activity) {
		return ((JunListView) activity.findViewById(R.id.listview)).getAdapter();
	}

	private static int rows(Activity activity) {
		return adapterOf(activity).getCount();
	}

	private static View row(Activity activity, int position) {
		ListView listView = (ListView) activity.findViewById(R.id.listview);
		// Idles first so the list lays out the adapter's latest data before a child is taken.
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are counted from the first visible row, so position 0 is only found while it
		// is on screen.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper while the app's threads talk to the server, for at most ten seconds. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			// Fails once ten seconds have passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advances the main looper's clock by 20 ms so delayed posts run, and the sleep gives
			// the app's threads real time to reach the server.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A last idle runs anything posted just before the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
