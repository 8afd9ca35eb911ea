/*
 * Drives the app through a queue of started activities. follow builds each one, settles the main
 * looper and any started services, and lays out tab hosts by hand. It then saves a picture and
 * queues whatever that screen started. Started services are created once per class and kept in
 * services until the test ends. ServiceBinder answers binds and reaches the same instances, so
 * registerBinds must run before any bind. setTopActivity keeps the ActivityManager's task list
 * pointing at the screen being built.
 */
package com.melroria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.melroria.host.QaServer;
import com.melroria.host.TelephonyProvider;
import com.melroria.host.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: runs the app with Robolectric as its host. It does a phone's part and no more: the
 * stand-in servers answer the app's URLs through the JVM's HTTP proxy, the phone has a SIM
 * (operator 46000), the manifest's launcher activity is started, and then each activity and
 * service that the app starts; a bind gets the service's own binder. Each screen shown is saved as
 * target/screens/NN-Name.png. -Dstarts=2 taps the launcher icon a second time on the same data.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLegacyContextImpl.class)
public class AppLauncher {
	/**
	 * Keyed by service class name; insertion order keeps destroy in creation order.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Actions set up for binding; startServices skips implicit intents with these actions.
	 */
	private final Set<String> bindActions = new HashSet<String>();
	private Application app;
	private ActivityController<? extends Activity> top;
	private int screen;
	/**
	 * Rising start ids for onStartCommand, one per start.
	 */
	private int startId;

	@Test
	public void start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		UpdateServer.mount(server, Files.createTempDirectory("release").toFile());
		QaServer.mount(server);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		// and its access-point table
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		registerBinds();
		try {
			// -Dstarts defaults to 1. Each pass follows a new launcher intent, while top is kept
			// from the previous pass, so that activity is paused and stopped first.
			for (int i = Integer.getInteger("starts", 1); i > 0; i--) {
				follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			}
		} finally {
			// Services are destroyed even if a screen throws, and the server stops so its port is
			// freed.
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
			server.stop(0);
		}
	}

	/** Shows the activity of each intent the app starts, in order, and runs what it starts. */
	private void follow(Intent launch) throws Exception {
		Deque<Intent> pending = new ArrayDeque<Intent>();
		pending.add(launch);
		while (!pending.isEmpty()) {
			Intent intent = pending.poll();
			ComponentName component = intent.resolveActivity(app.getPackageManager());
			// An intent that matches no activity is logged and skipped rather than failing the
			// run.
			if (component == null) {
				System.out.println("no activity for " + intent);
				continue;
			}
			if (top != null) {
				// The previous screen is paused and stopped as on a phone, and destroyed only if
				// it is finishing.
				top.pause().stop();
				if (top.get().isFinishing()) {
					top.destroy();
				}
			}
			// Set before setup, so code run by onCreate or onResume that asks the ActivityManager
			// for its tasks sees this activity on top.
			setTopActivity(component);
			top = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
			top.setup();
			settle();
			if (top.get() instanceof TabActivity) {
				showTab((TabActivity) top.get());
			}
			// A screen that finished during setup is not saved.
			if (!top.get().isFinishing()) {
				save(top.get());
			}
			// Queues every activity this screen started, in the order it started them.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				pending.add(next);
			}
		}
	}

	/**
	 * Robolectric's TabHost only records the tabs; a phone's puts their indicators in the tab bar
	 * and the current tab's activity in the tab frame.
	 */
	private void showTab(TabActivity tabs) throws Exception {
		TabHost host = tabs.getTabHost();
		TabWidget bar = (TabWidget) tabs.findViewById(android.R.id.tabs);
		// Moves each indicator from the host into the bar, always at index 0, since each removal
		// shifts the rest down. Width 0 with weight 1 gives the indicators equal shares of the
		// bar.
		while (host.getChildCount() > 0) {
			View indicator = host.getChildAt(0);
			host.removeViewAt(0);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			bar.addView(indicator);
		}
		bar.setCurrentTab(host.getCurrentTab());
		// Only the current tab's activity is built, found through its spec's intent.
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		setTopActivity(intent.getComponent());
		// The lifecycle stops short of visible(): the tab's decor view goes into the tab frame
		// instead of a window of its own.
		Activity tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get();
		((FrameLayout) tabs.findViewById(android.R.id.tabcontent)).addView(tab.getWindow().getDecorView());
		// The screen is shown a while, past one 3 s poll of the traffic service, before its picture.
		for (int i = 0; i < 12; i++) {
			settle();
		}
	}

	/** Runs the main thread's messages and each service the app started, until all is quiet. */
	private void settle() throws Exception {
		do {
			// The sleep comes first so worker threads can post their results, which idle then
			// runs.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		} while (startServices());
	}

	private boolean startServices() throws Exception {
		boolean any = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			// A bind is answered by its binder; only starts run here.
			if (intent.getComponent() == null && bindActions.contains(intent.getAction())) {
				continue;
			}
			// Each start goes to the one instance of its class with the next start id, creating
			// the service on first use.
			service(intent).withIntent(intent).startCommand(0, ++startId);
			any = true;
		}
		return any;
	}

	/** The one running instance of the service the intent names, created on first use. */
	private ServiceController<? extends Service> service(Intent intent) throws Exception {
		// Resolved through the manifest, so explicit and action-only intents both find the class;
		// an intent that resolves to nothing throws a NullPointerException here.
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			services.put(name, controller);
		}
		return controller;
	}

	/** Each service action of the manifest binds to a binder that the service gives when first used. */
	private void registerBinds() throws Exception {
		Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
		NodeList list = manifest.getElementsByTagName("service");
		for (int i = 0; i < list.getLength(); i++) {
			NodeList actions = ((Element) list.item(i)).getElementsByTagName("action");
			for (int j = 0; j < actions.getLength(); j++) {
				// The action as written in the manifest's android:name attribute.
				Intent intent = new Intent(((Element) actions.item(j)).getAttribute("android:name"));
				ComponentName name = new ComponentName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
				// Robolectric hands this binder to any bind made with an intent equal to this one.
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new ServiceBinder(intent));
				bindActions.add(intent.getAction());
			}
		}
	}

	/** The activity on top of the task, as the phone's ActivityManager reports it. */
	private void setTopActivity(ComponentName component) {
		// A single task whose base and top are both the given component.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = component;
		task.baseActivity = component;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private void save(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The two-digit running number keeps the files in the order the screens were shown, e.g.
		// the third screen is saved as 03-.
		File file = new File(dir, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}

	/** Stands for the bound service's binder; the service is created and bound on first use. */
	private class ServiceBinder extends Binder {
		private final Intent intent;
		/**
		 * Filled on first use, so the service is created only when the app actually uses the bind.
		 */
		private IBinder binder;

		ServiceBinder(Intent intent) {
			this.intent = intent;
		}

		private IBinder binder() {
			if (binder == null) {
				try {
					// Taken from the same instance that starts reach, so bound and started calls
					// share one service.
					binder = service(intent).get().onBind(intent);
				} catch (Exception e) {
					// Checked exceptions from creating the service are rethrown unchecked, since
					// these Binder methods cannot declare them.
					throw new IllegalStateException(e);
				}
			}
			return binder;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			// Callers in the same process get the service's own interface object, as a local bind
			// would give.
			return binder().queryLocalInterface(descriptor);
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Every other call is passed on to the service's binder as a transaction.
			return binder().transact(code, data, reply, flags);
		}
	}
}
