/*
 * Runs TrafficDataServer and FloatWindowService together under Robolectric and checks the view the
 * latter adds to the WindowManager. Its speed and month texts fill from the server. A drag saves
 * its position, and a long press opens MainActivity unless a drag has just ended. The hide button
 * removes the view, clears the flag and stops the service. OptionMenusTest reuses runTrafficServer
 * to get a started server whose binder answers binds by action.
 */
package com.melroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import com.melroria.service.FloatWindowService;
import com.melroria.service.ITrafficDataServer;
import com.melroria.service.TrafficDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating speed window: speed, drag, tap to show hide, hide, long press. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyContextImpl.class)
public class FloatWindowServiceTest {
	private static List<View> views(WindowManager wm) {
		// The shadow WindowManager keeps a list of the views added and not yet removed.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Another app is on top; the counting service runs, and a bind by its action gets its binder. */
	static ServiceController<TrafficDataServer> runTrafficServer() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top task is an app other than this one before the server is created.
		task.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent bind = new Intent(ITrafficDataServer.class.getName());
		// Built with the bind intent, then created and started with flags 0 and start id 1.
		ServiceController<TrafficDataServer> server = Robolectric.buildService(TrafficDataServer.class, new Intent(bind)).create()
				.startCommand(0, 1);
		// A bind with an equal intent returns this server's own binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, TrafficDataServer.class), server.get().onBind(bind));
		return server;
	}

	@Test
	public void showsTheSpeedMovesOnDragAndHidesOnHide() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The flag is committed before the service is created, so the window is shown from the
		// start.
		prefs.edit().putBoolean(FloatWindowService.FLOATINGWINDOW, true).commit();
		ServiceController<TrafficDataServer> server = runTrafficServer();
		ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class).create();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertEquals(1, views(wm).size());
		View view = views(wm).get(0);
		TextView speed = (TextView) view.findViewById(R.id.flowspeed);
		TextView month = (TextView) view.findViewById(R.id.flowing);
		// Up to 500 tries of 10 ms (about 5 s), idling each time, until both texts are non-empty.
		for (int i = 0; i < 500 && (speed.getText().length() == 0 || month.getText().length() == 0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(speed.getText().toString().endsWith(app.getString(R.string.GLOBAL_STRING_PER_SECOND)));
		assertTrue(month.getText().length() > 0); // the month total from the server's callback

		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A down, then a move of 50 px right and 80 px down, counts as a drag, and the new
		// position is saved under floatingWindowX and floatingWindowY.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 90, 0));
		assertTrue(prefs.contains("floatingWindowX") && prefs.contains("floatingWindowY"));

		view.performLongClick(); // a drag just ended: no app
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A fresh down with no move ends the drag state, so the next long press opens the app.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 60, 90, 0));
		view.performLongClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		View hide = view.findViewById(R.id.floating_button_hide);
		assertEquals(View.GONE, hide.getVisibility());
		// A tap shows the hide button, which starts hidden.
		view.performClick();
		assertEquals(View.VISIBLE, hide.getVisibility());
		hide.performClick();
		// Hiding removes the only view, writes false to the flag and stops the service itself.
		assertEquals(0, views(wm).size());
		assertFalse(prefs.getBoolean(FloatWindowService.FLOATINGWINDOW, true));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		server.destroy();
	}
}
