/*
 * Shows a draggable floating overlay with the current network speed and this month's traffic total
 * for either the mobile or the WIFI network. A Timer reads both counters every 3000 ms through
 * TrafficStatsFactory and posts them to the main-thread handler. A bound ITrafficDataServer pushes
 * monthly totals back through the client stub, and the handler forwards those too. The handler
 * turns consecutive samples into a per-second speed, and showGprs picks which network is
 * displayed. A broadcast receiver stops the timer when the screen turns off and restarts it on
 * screen-on or a connectivity change. onDestroy undoes each registration made in onCreate.
 */
package com.melroria.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroria.MainActivity;
import com.melroria.MainApplication;
import com.melroria.R;
import com.melroria.dao.FloatWindowDao;
import com.melroria.dao.ITrafficStats;
import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
	private static final String TAG = "FloatWindowService";
	/**
	 * Preference key read with a default of true; the hide button sets it to false.
	 */
	public static final String FLOATINGWINDOW = "floatingWindow";
	/**
	 * Preference keys for the last dragged position, read back in onCreate to place the overlay.
	 */
	private static final String FLOATINGWINDOWX = "floatingWindowX";
	private static final String FLOATINGWINDOWY = "floatingWindowY";
	private TextView textView_speed, textView_totalData;
	private ImageView imageView_type;
	private ImageButton button_hide;
	private Timer timer;
	private FloatWindowDao windowDao;
	private View view;
	private SharedPreferences sharedPreferences;
	private ITrafficDataServer iTrafficDataServer;
	private RecordItem recordItem;
	/**
	 * Previous raw samples per network, used as the baseline for the next speed calculation; both
	 * stay null until the first sample arrives.
	 */
	private RecordItem beforegprs;
	private RecordItem nowgprs;
	private RecordItem beforewifi;
	private RecordItem nowwifi;
	/**
	 * Chooses which network the speed, total and icon show; the handler flips it when the shown
	 * network reads zero speed.
	 */
	private boolean showGprs = true;
	private String speedText;
	/**
	 * offsetX and offsetY hold the grab point inside the view, so a drag keeps that point under
	 * the finger.
	 */
	private int offsetX = 0, offsetY = 0, notificationHeight = 25;// 通知栏高度
	/**
	 * Set by a move past the threshold and cleared on the next touch-down, so a drag does not also
	 * toggle the hide button or open the activity.
	 */
	private boolean isDrag = false;
	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		windowDao = new FloatWindowDao(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, because the view is attached to the window through windowDao
		// rather than to a layout.
		view = inflater.inflate(R.layout.floating, null);
		textView_speed = (TextView) view.findViewById(R.id.flowspeed);
		textView_totalData = (TextView) view.findViewById(R.id.flowing);
		imageView_type = (ImageView) view.findViewById(R.id.floatWindow_type);
		button_hide = (ImageButton) view.findViewById(R.id.floating_button_hide);
		button_hide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hiding removes the overlay, records the choice in preferences, stops sampling
				// and ends the service.
				windowDao.removeView(view);
				button_hide.setVisibility(View.GONE);
				boolean show = sharedPreferences.getBoolean(FLOATINGWINDOW, true);
				if (show) sharedPreferences.edit().putBoolean(FLOATINGWINDOW, false).commit();
				stopTimer();
				stopSelf();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDrag) {
					if(button_hide.getVisibility()==View.VISIBLE){
						button_hide.setVisibility(View.GONE);
					}else{
						button_hide.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// A long press opens MainActivity; NEW_TASK is needed because the start comes from a
		// service context, not an activity.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!isDrag) {
					Intent it = new Intent(getApplicationContext(), MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					return true;
				}
				return false;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Worked example: touch-down at view point (10, 20) gives offsets (10, 45). A move
				// to raw (200, 300) then places the view at (190, 255).
				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDrag = false;
					offsetX = (int) event.getX();
					offsetY = (int) event.getY() + notificationHeight;
					break;
				case MotionEvent.ACTION_MOVE:
					// Movement counts as a drag only past 5 px on either axis, so small jitter
					// during a tap still reaches the click listener.
					if (Math.abs(event.getX() - offsetX) > 5 || Math.abs(event.getY() + notificationHeight - offsetY) > 5) {
						isDrag = true;
						windowDao.refreshView(rawX - offsetX, rawY - offsetY, view);
						// The position is saved on every move step, so a restarted service reopens
						// the overlay where it was left.
						sharedPreferences.edit().remove(FLOATINGWINDOWX).putInt(FLOATINGWINDOWX, rawX - offsetX).remove(FLOATINGWINDOWY).putInt(FLOATINGWINDOWY, rawY - offsetY).commit();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click and long-click
				// listeners still run.
				return false;
			}
		});
		// The binding is asynchronous; month totals arrive only after onServiceConnected registers
		// the client.
		bindService(new Intent(ITrafficDataServer.class.getName()), serviceConnection, Context.BIND_AUTO_CREATE);
		int x = sharedPreferences.getInt(FLOATINGWINDOWX, 0);
		// Without a saved position, the overlay starts at x 0 and y equal to notificationHeight.
		int y = sharedPreferences.getInt(FLOATINGWINDOWY, notificationHeight);
		windowDao.refreshView(x, y, view);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myServerBroadcastReceiver, intentFilter);
		// The first run is immediate and later runs follow every 3000 ms on the timer thread.
		// Views are never touched here, only messages are posted.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					ITrafficStats trafficDao = TrafficStatsFactory.getTrafficDaoByBuild(FloatWindowService.this);
					RecordItem nowWIFI = trafficDao.getWIFIData();
					RecordItem nowGPRS = trafficDao.getGPRSData();
					// GPRS is posted before WIFI, and the handler's switching between networks
					// relies on that order.
					handler.sendMessage(handler.obtainMessage(MainApplication.MSG_GPRS, nowGPRS));
					handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WIFI, nowWIFI));
				}
			}, 0, 3000);
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		stopTimer();
		windowDao.removeView(view);
		// The callback is unregistered before unbinding, while the remote interface is still
		// usable; a null interface after a disconnect skips that step.
		unregisterReceiver(myServerBroadcastReceiver);
		try {
			if (null != iTrafficDataServer) iTrafficDataServer.unregisterCallback(client);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(serviceConnection);
		super.onDestroy();
	}
	/**
	 * Receives messages from the timer thread and the binder thread: MSG_GPRS and MSG_WIFI are
	 * current GPRS and WIFI samples, MSG_MONTH_GPRS and MSG_MONTH_WIFI monthly totals. All view
	 * updates happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// recordItem is replaced on every message, including the month totals, and serves as
			// the baseline source below.
			recordItem = (RecordItem) msg.obj;
			switch (msg.what) {
			case MainApplication.MSG_WIFI:
				if (!showGprs) {
					// The first sample becomes its own baseline, so the first reading shows a
					// speed of zero.
					if (null == beforewifi) {
						beforewifi = recordItem;
					}
					// getMinusData is given a new RecordItem built from the sample, while the
					// sample itself is kept as the next baseline.
					nowwifi = new RecordItem(recordItem);
					nowwifi = TrafficDataDao.getMinusData(nowwifi, beforewifi);
					long elapsed = nowwifi.getDateTime() - beforewifi.getDateTime();
					if (elapsed <= 0) {
						elapsed = 1;
					}
					// Bytes since the previous sample, times 1000, divided by elapsed time.
					// Example: 6000 bytes over 3000 gives 2000 per second. On the first sample the
					// baseline equals the reading, elapsed is clamped to 1, and the speed is 0.
					long speed = TrafficDataDao.getTotalData(nowwifi) * 1000 / elapsed;
					// A reading lower than its baseline would produce a negative speed, which is
					// shown as 0 instead.
					if (speed <= 0) {
						speed = 0;
					}
					speedText = Formatter.formatFileSize(FloatWindowService.this, speed);
					FloatWindowService.this.textView_speed.setText(speedText +getString(R.string.GLOBAL_STRING_PER_SECOND));
					
					beforewifi = recordItem;
					// An idle WIFI link hands the display back to GPRS from the next tick.
					if (speed == 0) {
						showGprs = true;
					}
				}
				break;
			case MainApplication.MSG_GPRS:
				if (showGprs) {
					if (null == beforegprs) {
						beforegprs = recordItem;
					}
					nowgprs = new RecordItem(recordItem);
					nowgprs = TrafficDataDao.getMinusData(nowgprs, beforegprs);
					long elapsed = nowgprs.getDateTime() - beforegprs.getDateTime();
					if (elapsed <= 0) {
						elapsed = 1;
					}
					// Same formula as the WIFI branch: bytes since the baseline times 1000,
					// divided by the elapsed time.
					long speed = TrafficDataDao.getTotalData(nowgprs) * 1000 / elapsed;
					if (speed <= 0) {
						speed = 0;
					}
					speedText = Formatter.formatFileSize(FloatWindowService.this, speed);
					FloatWindowService.this.textView_speed.setText(speedText +getString(R.string.GLOBAL_STRING_PER_SECOND));
					beforegprs = recordItem;
					// GPRS and WIFI alternate on idleness. The timer sends MSG_GPRS before MSG_WIFI,
					// so when GPRS reads zero, that same tick's WIFI sample is already evaluated.
					if (speed == 0) {
						showGprs = false;
					} else {
						showGprs = true;
					}
				}
				break;
			// Monthly totals update the total and the icon only for the network currently selected
			// by showGprs; the other network's total is dropped.
			case MainApplication.MSG_MONTH_GPRS:
				if (showGprs) {
					long totalData = TrafficDataDao.getTotalData(recordItem);
					FloatWindowService.this.textView_totalData.setText(Formatter.formatFileSize(FloatWindowService.this, totalData));
					FloatWindowService.this.imageView_type.setImageResource(R.drawable.flowwindow_gprs);
				}
				break;
			case MainApplication.MSG_MONTH_WIFI:
				if (!showGprs) {
					long totalData = TrafficDataDao.getTotalData(recordItem);
					FloatWindowService.this.textView_totalData.setText(Formatter.formatFileSize(FloatWindowService.this, totalData));
					FloatWindowService.this.imageView_type.setImageResource(R.drawable.flowwindow_wifi);
				}
				break;
			default:
				break;
			}
			// Runs after every message, even when no branch changed a view.
			windowDao.refreshView(view);
		}
	};
	/**
	 * Runs on a binder thread, so each used callback only posts to the handler. Live and weekly
	 * callbacks are ignored, because the timer supplies the live samples.
	 */
	private ITrafficDataClient.Stub client = new ITrafficDataClient.Stub() {
		@Override
		public void setGPRSData(RecordItem recordItem) throws RemoteException {}
		@Override
		public void setMonthGPRSData(RecordItem recordItem) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(MainApplication.MSG_MONTH_GPRS, recordItem));
		}
		@Override
		public void setMonthWIFIData(RecordItem recordItem) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(MainApplication.MSG_MONTH_WIFI, recordItem));
		}
		@Override
		public void setWIFIData(RecordItem recordItem) throws RemoteException {}
		@Override
		public void setWeekGPRSData(RecordItem recordItem) throws RemoteException {}
		@Override
		public void setWeekWIFIData(RecordItem recordItem) throws RemoteException {}
	};
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			FloatWindowService.this.iTrafficDataServer = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The server may be remote, so asInterface may return a proxy; the client is
			// registered to receive the month totals.
			FloatWindowService.this.iTrafficDataServer = ITrafficDataServer.Stub.asInterface(service);
			try {
				FloatWindowService.this.iTrafficDataServer.registerCallback(client);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on the main thread, like the handler, so timer is only changed there and in the hide
	 * button and onDestroy.
	 */
	private BroadcastReceiver myServerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent serverIntent) {
			String action = serverIntent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				stopTimer();
			} else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Screen-on and connectivity changes restart sampling only when the application
				// reports a usable connection; otherwise sampling stops.
				if (((MainApplication) FloatWindowService.this.getApplication()).haveValueAbleConnect()) {
					// The null check keeps a second Timer from starting when the timer is already
					// running.
					if (timer == null) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								ITrafficStats trafficDao = TrafficStatsFactory.getTrafficDaoByBuild(FloatWindowService.this);
								RecordItem nowWIFI = trafficDao.getWIFIData();
								RecordItem nowGPRS = trafficDao.getGPRSData();
								handler.sendMessage(handler.obtainMessage(MainApplication.MSG_GPRS, nowGPRS));
								handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WIFI, nowWIFI));
							}
						}, 0, 3000);
					}

				} else {
					stopTimer();
				}
			}
		}
	};
	/** 停止计时器 */
	private void stopTimer() {
		// Setting timer to null lets the null checks create a fresh Timer, since a cancelled Timer
		// cannot be scheduled again.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
}
