/*
 * Runs in the background, reading the device's WIFI and GPRS byte counters on a Timer and turning
 * each reading into today's usage by comparing it with the previous reading, which is stored as a
 * temp value. Each tick (doTask) rolls over to a new day if needed, folds the new reading into
 * today's records, and hands today, week and month figures to bound clients through the
 * main-thread handler. It then broadcasts the month GPRS totals, checks the month and daily limits
 * (which may close the APN), and saves today's rows and the new baseline. initData loads or
 * creates today's rows and baselines. refreshData then reloads settings and the stored week and
 * month sums, and it needs the mTodayDate that initData sets. The timer period switches between 3
 * seconds and the "netManagerupdateTime" setting on screen, start and clear events, and the timer
 * stops when the network drops.
 */
package com.melroria.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.melroria.MainApplication;
import com.melroria.R;
import com.melroria.dao.ConnectDao;
import com.melroria.dao.ITrafficStats;
import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;
import com.melroria.notification.NetCounterNotification;
import com.melroria.notification.RestrictNotification;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficDataServer extends Service {

	/**
	 * Used as the name of the int extra read in onStart, not as a preference key; its value picks
	 * which start event is handled.
	 */
	public static final String PREF_IS_DESTORY = "com.melroria.service.TrafficDataServer_is_destory";

	/**
	 * 广播时数据库中的真实GPRS接收流量
	 */
	public static final String PREF_REAL_GPRS_RECEIVE = "com.melroria.service.TrafficDataServer_real_GPRS_receive";

	/**
	 * 广播时数据库中的真实GPRS传输流量
	 */
	public static final String PREF_REAL_GPRS_TRANSMIT = "com.melroria.service.TrafficDataServer_real_GPRS_transmit";

	/**
	 * 广播时数据库中的真实WIFI接收流量
	 */
	public static final String PREF_REAL_WIFI_RECEIVE = "com.melroria.service.TrafficDataServer_real_WIFI_receive";

	/**
	 * 广播时数据库中的真实WIFI传输流量
	 */
	public static final String PREF_REAL_WIFI_TRANSMIT = "com.melroria.service.TrafficDataServer_real_WIFI_transmit";

	/**
	 * Replaced each time a new Timer is scheduled, so its offline and check counts start again
	 * from zero with every schedule.
	 */
	protected MyCheckNet myCheckNet; // 判断手机是否掉线
	private static final String TAG_WIFI = "WIFI";

	private static final String TAG_GPRS = "GPRS";
	/**
	 * 当前日期
	 */
	protected Date mTodayDate;

	/**
	 * 当月周期开始日期
	 */
	protected int balanceDay;

	/**
	 * 当前月份所对应的表名
	 */
	protected String mTableName;

	/**
	 * Null whenever no sampling is scheduled; stopTimer and checkTimer keep it in step with
	 * mTimer_value.
	 */
	private Timer timer; // 定时器

	private boolean isTodaylimited; // 判断是否启用每日限量警告
	private boolean isAutoStopGprs; // 判断是否启用自动断开GPRS
	private boolean isMonthAlarmOpen; // 判断是否启用月预警
	private boolean isTodayAutoStopOpen; // 判断是否启用每日自动断流

	/**
	 * In bytes: the "todayFlowVlue" setting in MB times 1024*1024, so "1.5" gives 1572864.
	 */
	private long todayGPRS_MAX_Value; // 每日流量限量
	private long month_Alarm_Value; // 月预警流量限量
	/**
	 * In bytes, from "combodata" in whole MB; 0 means no plan size is set, which turns off the
	 * percent and the 99% check.
	 */
	protected long combo_Value; // 套餐流量

	private BroadcastReceiver myServerBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// ACTION_SHUTDOWN is registered as well, but it matches neither branch below and so
			// does nothing here.
			String action = intent.getAction();
			// 如果手机屏幕关闭时，设置定时为30秒执行一次。
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// 如果目前用户没有网络掉停止服务
				if (!((MainApplication) getApplication()).haveValueAbleConnect()) {
					stopTimer();
				} else { // 否则设置定时时间为30秒。
					checkTimer(30000);
				}
			} // 如果手机屏幕打开 重新刷新设置信息
			else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (((MainApplication) getApplication())
						.haveValueAbleConnect()) {
					// 获得设置的定时时间
					String time_text = PreferenceManager
							.getDefaultSharedPreferences(context).getString(
									"netManagerupdateTime", "30000");
					// An empty setting keeps 30000 ms; a value that is not an integer throws
					// NumberFormatException inside the receiver.
					int time_value = 30000;
					if (time_text != null && !"".equals(time_text)) {
						time_value = Integer.parseInt(time_text);
					}

					// While this app is in front, the 3-second period overrides the user's setting
					// so the numbers on screen stay current.
					if (isNowAppOn()) {
						time_value = 3000;
					}
					checkTimer(time_value);
				}
			}
		}
	};

	/**
	 * Drops clients whose process has died; getBroadcastItem is only valid between beginBroadcast
	 * and finishBroadcast.
	 */
	private RemoteCallbackList<ITrafficDataClient> callbackList = new RemoteCallbackList<ITrafficDataClient>();

	/**
	 * The real records hold today's usage as saved in today's rows of the month table.
	 */
	protected RecordItem realWIFI = null;
	protected RecordItem realGPRS = null;
	/**
	 * Raw counter readings from the previous tick, persisted as temp values so that a restart
	 * resumes from the same baseline.
	 */
	protected RecordItem lastWIFI = null;
	protected RecordItem lastGPRS = null;

	/**
	 * Stored sums without today; each tick adds today's record to copies of them, so these are
	 * only reloaded on a new day or a refresh.
	 */
	protected RecordItem monthWIFI = null;
	protected RecordItem monthGPRS = null;
	protected RecordItem weekWIFI = null;
	protected RecordItem weekGPRS = null;
	/**
	 * User correction in bytes, added only to the month GPRS figure in doTask.
	 */
	protected RecordItem correctGprs = null;

	public static final String ACTION_MONTH_TRAFFICDATA_CHANGED = "com.melroria.service.TrafficDataServer.ACTION_MONTH_TRAFFICDATA_CHANGED";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before refreshData, which writes the correction into it.
		correctGprs = new RecordItem(RecordItem.TYPE_GPRS);
		initData();
		refreshData();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		registerReceiver(myServerBroadcastReceiver, intentFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		int event = intent == null ? 0 : intent.getIntExtra(PREF_IS_DESTORY, 0);
		// The extra under PREF_IS_DESTORY selects the action: ID_ONDESTORY reschedules at the user's
		// "netManagerupdateTime" interval, ID_TIMECHANGED rebuilds today's table and rows,
		// ID_NETSTATECHANGED only resets the offline counter, and any other value (including a
		// missing extra or the null intent of a restart by the system, read as 0) switches to the
		// 3-second interval.
		if (event == MainApplication.ID_ONDESTORY) {
			String time_text = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString("netManagerupdateTime",
					"30000");
			int time_value = 30000;
			if (time_text != null && !"".equals(time_text)) {
				time_value = Integer.parseInt(time_text);
			}
			// An equal period with a live timer leaves the schedule running, so repeated starts do
			// not restart the counts.
			if (timer == null || mTimer_value != time_value) {
				refreshData();
				stopTimer();
				mTimer_value = time_value;
				timer = new Timer();
				myCheckNet = new MyCheckNet();
				// Delay 0 runs the first sample at once on the timer thread.
				timer.scheduleAtFixedRate(new TrafficReadTask(), 0,
						mTimer_value);
			}
		} else if (event == MainApplication.ID_TIMECHANGED) {
			// 生成新的表格
			initData();
			refreshData();
		} else if (event == MainApplication.ID_NETSTATECHANGED) {
			// 重新实例化网络检测
			myCheckNet = new MyCheckNet();
		} else {
			refreshData();
			// Any other start event, including a restart by the system with a null intent, samples
			// every 3 seconds.
			if (timer == null || mTimer_value != 3000) {
				mTimer_value = 3000;
				stopTimer();
				timer = new Timer();
				myCheckNet = new MyCheckNet();
				timer.scheduleAtFixedRate(new TrafficReadTask(), 0,
						mTimer_value);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling first keeps later ticks from running doTask after the service has stopped.
		stopTimer();
		unregisterReceiver(myServerBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mTodayDate = new Date();
		// One table per month; buildTable runs before the first insert into it.
		mTableName = TrafficDataDao.getTableNameByDate(mTodayDate);
		TrafficDataDao trafficDataDao = TrafficDataDao
				.getDefaultDao(getApplicationContext());
		trafficDataDao.buildTable(mTableName);
		// Null means no row exists yet for today. A zero row is then inserted and its id read
		// back, so that later updateValue calls hit that row.
		realGPRS = trafficDataDao.getDataByDate(mTodayDate, RecordItem.TYPE_GPRS);
		if (realGPRS == null) {
			realGPRS = new RecordItem(RecordItem.TYPE_GPRS, mTodayDate);
			trafficDataDao.insertValue(mTableName, realGPRS);
			realGPRS.setId(trafficDataDao.getIdByDateAndType(mTodayDate, RecordItem.TYPE_GPRS));
		}
		realWIFI = trafficDataDao.getDataByDate(mTodayDate, RecordItem.TYPE_WIFI);
		if (realWIFI == null) {
			realWIFI = new RecordItem(RecordItem.TYPE_WIFI, mTodayDate);
			trafficDataDao.insertValue(mTableName, realWIFI);
			realWIFI.setId(trafficDataDao.getIdByDateAndType(mTodayDate, RecordItem.TYPE_WIFI));
		}
		// On the first run no baseline is stored, so the current counter becomes the baseline and
		// traffic from before that start is never counted.
		lastGPRS = trafficDataDao.findTempValue(RecordItem.TYPE_GPRS);
		iTrafficStats = TrafficStatsFactory.getTrafficDaoByBuild(this);
		if (lastGPRS == null) {
			lastGPRS = iTrafficStats.getGPRSData();
			trafficDataDao.insertTempValue(lastGPRS);
		}
		lastWIFI = trafficDataDao.findTempValue(RecordItem.TYPE_WIFI);
		if (lastWIFI == null) {
			lastWIFI = iTrafficStats.getWIFIData();
			trafficDataDao.insertTempValue(lastWIFI);
		}
		trafficDataDao.closeDataBase();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// 套餐流量
		String combo_text = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("combodata", "0");
		// An empty setting means no plan; a decimal such as "1.5" throws NumberFormatException in
		// parseInt.
		if (combo_text.equals("")) {
			combo_Value = 0;
		} else {
			// The 1024L factors keep the math in long: 3000 MB gives 3145728000 bytes, which is
			// past the int range.
			combo_Value = Integer.parseInt(combo_text) * 1024L * 1024L;
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Day of the month on which the billing cycle starts.
		balanceDay = Integer.parseInt(sharedPreferences.getString("flowDate",
				"1"));

		Calendar calendar = Calendar.getInstance();
		Calendar cloCalendar = (Calendar) calendar.clone();
		// add keeps the day within a shorter month (31 March gives 28 February) and rolls January
		// back to December of the previous year.
		cloCalendar.add(Calendar.MONTH, -1);

		String tableName = TrafficDataDao.getTableNameByDate(calendar
				.getTimeInMillis());
		String lastMonthTableName = TrafficDataDao
				.getTableNameByDate(cloCalendar.getTimeInMillis());

		long correctValue = 0;
		// With balanceDay 15, on 10 March the cycle began in February, so February's key is used;
		// on 20 March, March's key is used.
		if (calendar.get(Calendar.DAY_OF_MONTH) >= balanceDay) {
			correctValue = sharedPreferences.getLong("NetData_" + tableName, 0);
		} else {
			correctValue = sharedPreferences.getLong("NetData_"
					+ lastMonthTableName, 0);
		}
		// The correction is split evenly so that receive plus transmit equals the stored value; an
		// odd value loses one byte, so 1001 gives 500 and 500.
		correctGprs.setReceiveData(correctValue / 2);
		correctGprs.setTransmitData(correctValue / 2);
		// 取出每日流量限量
		String todayFlowVlue_text = sharedPreferences.getString(
				"todayFlowVlue", "0");
		// 取出留量预警限量
		String dangerSet_text = sharedPreferences.getString("dangerSet", "0");

		if (todayFlowVlue_text != null) {
			if (!"".equals(todayFlowVlue_text)) {
				// "0.5" gives 524288 bytes; an empty daily setting falls back to the whole plan
				// size.
				todayGPRS_MAX_Value = (long) ((Float
						.parseFloat(todayFlowVlue_text)) * 1024 * 1024);
			} else {
				todayGPRS_MAX_Value = combo_Value;
			}
		}
		if (dangerSet_text != null) {
			if (!"".equals(dangerSet_text)) {
				month_Alarm_Value = (long) ((Float.parseFloat(dangerSet_text))
						* 1024 * 1024);
			} else {
				// Zero turns off the fixed month alarm, and doAdvanced then uses 99% of the plan
				// instead.
				month_Alarm_Value = 0l;
			}
		}

		// 流量预警启用
		isMonthAlarmOpen = sharedPreferences.getBoolean("danger", false);
		// 月预警自动断开GPRS启用
		isAutoStopGprs = sharedPreferences.getBoolean("autoStopGprs", false);
		// 每日自动断开GPRS启用
		isTodayAutoStopOpen = sharedPreferences.getBoolean("todayFlowStop",
				false);
		// 每日限量启用
		isTodaylimited = sharedPreferences.getBoolean("todayFlowStop_key",
				false);

		TrafficDataDao trafficDataDao = TrafficDataDao
				.getDefaultDao(getApplicationContext());

		monthWIFI = trafficDataDao
				.getMonthLastData(mTodayDate, RecordItem.TYPE_WIFI);
		// Only the GPRS month query takes balanceDay; the WIFI month sum is queried by date alone.
		monthGPRS = trafficDataDao.getMonthRealLastData(mTodayDate,
				RecordItem.TYPE_GPRS, balanceDay);
		weekGPRS = trafficDataDao.getWeekData(RecordItem.TYPE_GPRS);
		weekWIFI = trafficDataDao.getWeekData(RecordItem.TYPE_WIFI);

		trafficDataDao.closeDataBase();
	}

	protected ITrafficStats iTrafficStats;

	/**
	 * Built with no Looper argument while the service is constructed on the main thread, so
	 * messages sent from the timer thread reach clients on the main thread.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			RecordItem recordItem = (RecordItem) msg.obj;
			// Broadcast to all clients the new value.
			final int N = callbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {

				ITrafficDataClient client = callbackList.getBroadcastItem(i);
				try {
					// The msg.what codes pair with the messages sent in doTask: today, month and
					// week GPRS/WIFI. A new code needs a case here, or clients silently never see it.
					switch (msg.what) {

					case MainApplication.MSG_MONTH_WIFI:

						client.setMonthWIFIData(recordItem);
						break;
					case MainApplication.MSG_MONTH_GPRS:
						client.setMonthGPRSData(recordItem);
						break;
					case MainApplication.MSG_WIFI:

						client.setWIFIData(recordItem);

						break;
					case MainApplication.MSG_GPRS:
						client.setGPRSData(recordItem);
						break;
					case MainApplication.MSG_WEEK_GPRS:
						client.setWeekGPRSData(recordItem);
						break;
					case MainApplication.MSG_WEEK_WIFI:
						client.setWeekWIFIData(recordItem);
						break;
					}
				} catch (RemoteException e) {
					// The RemoteCallbackList will take care of removing the
					// dead object for us.
					e.printStackTrace();
				}
			}
			callbackList.finishBroadcast();
		}

	};

	/**
	 * Its monitor also serialises timer ticks against clearTrafficData, whose synchronized
	 * modifier locks this stub.
	 */
	private ITrafficDataServer.Stub mBinder = new ITrafficDataServer.Stub() {

		@Override
		public void registerCallback(ITrafficDataClient client)
				throws RemoteException {
			// Null clients are ignored rather than passed to the list.
			if (client != null) {
				callbackList.register(client);
			}
		}

		@Override
		public void unregisterCallback(ITrafficDataClient client)
				throws RemoteException {
			if (client != null) {
				callbackList.unregister(client);
			}
		}

		// Returns the stored rows of the given month table. For the current month's table it also
		// appends today's live record, because the stored row for today only holds the last saved
		// values.
		@Override
		public List<RecordItem> getTrafficDatasByMonthAndType(String tableName,
				int type) throws RemoteException {
			TrafficDataDao trafficDataDao = TrafficDataDao
					.getDefaultDao(getApplicationContext());

			Date date = new Date();
			List<RecordItem> tempList = trafficDataDao.getAllTrafficDatasByTime(
					tableName, type);

			String tempTableName = TrafficDataDao.getTableNameByDate(date);

			if (tempTableName.equals(tableName)) {
				if (type == RecordItem.TYPE_WIFI) {
					tempList.add(realWIFI);
				} else if (type == RecordItem.TYPE_GPRS) {
					tempList.add(realGPRS);
				}
			}
			trafficDataDao.closeDataBase();
			return tempList;
		}

		// Returns the names of the stored month tables, as given by the DAO.
		@Override
		public List<String> getTrafficDatasAllTable() throws RemoteException {
			TrafficDataDao trafficDataDao = TrafficDataDao
					.getDefaultDao(getApplicationContext());
			List<String> tempTables = trafficDataDao.getAllTable();
			trafficDataDao.closeDataBase();
			return tempTables;
		}

		/**
		 * 清零服务。 重新获取各个计数
		 */
		@Override
		public synchronized void clearTrafficData(long dateTime) throws RemoteException {
			// 重新生成 iTrafficStats 对象，获取最新的手机系统存储的WIFI数据
			TrafficDataServer.this.iTrafficStats = TrafficStatsFactory
					.getTrafficDaoByBuild(TrafficDataServer.this);
			// Current counters are read first and become the new baseline, so usage from before
			// the clear is dropped rather than counted on the next tick.
			RecordItem nowWIFI = iTrafficStats.getWIFIData();
			RecordItem nowGPRS = iTrafficStats.getGPRSData();

			// 数据库获取
			TrafficDataDao trafficDataDao = TrafficDataDao
					.getDefaultDao(getApplicationContext());

			// Stored data for mTodayDate is cleared before the temp baselines are replaced.
			trafficDataDao.clearTrafficData(mTodayDate);

			trafficDataDao.deleteTempValueByType(RecordItem.TYPE_GPRS);
			trafficDataDao.deleteTempValueByType(RecordItem.TYPE_WIFI);

			lastGPRS = new RecordItem(nowGPRS);
			lastWIFI = new RecordItem(nowWIFI);

			mTodayDate = new Date();
			realGPRS = new RecordItem(RecordItem.TYPE_GPRS, mTodayDate);
			realWIFI = new RecordItem(RecordItem.TYPE_WIFI, mTodayDate);

			trafficDataDao.insertTempValue(lastGPRS);
			trafficDataDao.insertTempValue(lastWIFI);

			Calendar calendar = Calendar.getInstance();
			Calendar cloCalendar = (Calendar) calendar.clone();
			cloCalendar.add(Calendar.MONTH, -1);

			String tableName = TrafficDataDao.getTableNameByDate(calendar
					.getTimeInMillis());
			String lastMonthTableName = TrafficDataDao
					.getTableNameByDate(cloCalendar.getTimeInMillis());

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			balanceDay = Integer.parseInt(sharedPreferences.getString(
					"flowDate", "1"));

			// Resets the correction of the current billing cycle, chosen by the same day rule as
			// in refreshData.
			if (calendar.get(Calendar.DAY_OF_MONTH) >= balanceDay) {
				sharedPreferences.edit()
						.putLong("NetData_" + tableName, 0).commit();
			} else {
				sharedPreferences.edit().putLong(
						"NetData_" + lastMonthTableName, 0).commit();
			}

			// initData reloads today's rows and baselines from the database, refreshData
			// recomputes the sums, and the timer restarts at 3 seconds so clients see the zeroed
			// values at once.
			initData();
			refreshData();
			checkTimer(3000);
			trafficDataDao.closeDataBase();
		}

		// Returns the month GPRS bytes as the stored month sum plus today's live record; the inner
		// call merges the two records, the outer call reduces the result to one count, and
		// correctGprs is not part of this sum.
		@Override
		public long getMonthGPRSData() throws RemoteException {
			RecordItem realMonthGPRS = new RecordItem(monthGPRS);
			return TrafficDataDao.getTotalData(TrafficDataDao.getTotalData(
					realMonthGPRS, realGPRS));
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binds only when the intent's action equals the AIDL interface's class name; any other
		// bind gets null.
		if (ITrafficDataServer.class.getName().equals(intent.getAction())) {
			return mBinder;
		} else {
			return null;
		}
	}

	/**
	 * Period in ms of the current schedule, written from the main and binder threads; checkTimer
	 * compares it with the requested period.
	 */
	private volatile long mTimer_value = 3000;

	public void doTask() {
		// Recreated on each tick, so every reading comes from a fresh counter source.
		iTrafficStats = TrafficStatsFactory.getTrafficDaoByBuild(this);

		TrafficDataDao trafficDataDao = TrafficDataDao
				.getDefaultDao(getApplicationContext());
		RecordItem nowWIFI = iTrafficStats.getWIFIData();
		RecordItem nowGPRS = iTrafficStats.getGPRSData();

		// 如果当前日期 与存在的日期 不符合 生成新的表和记录。。
		checkNewDay(trafficDataDao, nowWIFI, nowGPRS);

		if (realGPRS == null) {
			realGPRS = trafficDataDao.getDataByDate(mTodayDate,
					RecordItem.TYPE_GPRS);
		}

		if (realWIFI == null) {
			realWIFI = trafficDataDao
					.getDataByDate(mTodayDate, RecordItem.TYPE_WIFI);
		}

		// The baseline lastWIFI/lastGPRS is only moved to the new reading further down, after the
		// records are saved.
		realWIFI = TrafficDataDao.getRealData(realWIFI, nowWIFI, lastWIFI);
		realGPRS = TrafficDataDao.getRealData(realGPRS, nowGPRS, lastGPRS);

		RecordItem realMonthGPRS = new RecordItem(monthGPRS);
		RecordItem realMonthWIFI = new RecordItem(monthWIFI);
		RecordItem realWeekGPRS = new RecordItem(weekGPRS);
		RecordItem realWeekWIFI = new RecordItem(weekWIFI);

		// The month GPRS figure combines the stored month sum, today's record and the user
		// correction; the WIFI month figure and both week figures take no correction.
		realMonthGPRS = TrafficDataDao.getTotalData(realMonthGPRS, realGPRS,
				correctGprs);
		realMonthWIFI = TrafficDataDao.getTotalData(realMonthWIFI, realWIFI);

		realWeekGPRS = TrafficDataDao.getTotalData(realWeekGPRS, realGPRS);
		realWeekWIFI = TrafficDataDao.getTotalData(realWeekWIFI, realWIFI);

		// 通知桌面程序更新。
		handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WIFI, realWIFI));
		handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WEEK_WIFI,
				realWeekWIFI));
		handler.sendMessage(handler.obtainMessage(MainApplication.MSG_MONTH_WIFI,
				realMonthWIFI));

		handler.sendMessage(handler.obtainMessage(MainApplication.MSG_GPRS, realGPRS));
		handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WEEK_GPRS,
				realWeekGPRS));
		handler.sendMessage(handler.obtainMessage(MainApplication.MSG_MONTH_GPRS,
				realMonthGPRS));

		// Carries the month GPRS receive and transmit bytes and the plan size as long extras for
		// other receivers.
		Intent intent = new Intent(ACTION_MONTH_TRAFFICDATA_CHANGED);
		intent.putExtra(PREF_REAL_GPRS_RECEIVE,
				realMonthGPRS.getReceiveData());
		intent.putExtra(PREF_REAL_GPRS_TRANSMIT,
				realMonthGPRS.getTransmitData());
		intent.putExtra("combodata", combo_Value);
		sendBroadcast(intent);

		doAdvanced(realGPRS, realMonthGPRS);

		boolean isShowNotification = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("showNotification", false);
		if (isShowNotification) {
			showNotification(realGPRS, realMonthGPRS, combo_Value);
		}

		// A failed write is only logged; the in-memory records keep the usage, and the next tick
		// writes them again.
		try {
			trafficDataDao.updateValue(mTableName, realGPRS);
			trafficDataDao.updateValue(mTableName, realWIFI);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Storing the baseline after the delta is applied means each byte is counted once, and a
		// restart resumes from this reading.
		lastWIFI = nowWIFI;
		trafficDataDao.updateTempValue(lastWIFI);

		lastGPRS = nowGPRS;
		trafficDataDao.updateTempValue(lastGPRS);
		trafficDataDao.closeDataBase();
		// 程序在前台时只做前几次断网检测，否则直接检测网络状态
		if (isNowAppOn() && myCheckNet.checkCount < 4) {
			myCheckNet.checkNet();
		} else if (!isNowAppOn()) {
			checkNet();
		}
	}

	/**
	 * mounthTotal is the plan size in bytes, used as the denominator of the percent.
	 */
	private void showNotification(RecordItem recordItem,
			RecordItem monthRecordItem, long mounthTotal) {
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMaximumFractionDigits(2);

		// The percent uses usage capped at the plan, so it never passes 100%, while the text
		// passes the uncapped usage: 600 MB used of a 500 MB plan shows 100%.
		long combo_used = TrafficDataDao.getTotalData(monthRecordItem);
		long temp_combo_used;
		if (combo_used > mounthTotal) {
			temp_combo_used = mounthTotal;
		} else {
			temp_combo_used = combo_used;
		}
		String percent_text = "0%";

		if (mounthTotal != 0) {
			percent_text = numberFormat.format(Math.abs(((double) temp_combo_used)
					/ mounthTotal));
		}
		// The whole percent, e.g. 87.5% gives 87, picks the icon level below. It is taken from the
		// numbers, as the text has the device's separators and digits.
		int percent = mounthTotal == 0 ? 0 : (int) (temp_combo_used * 100 / mounthTotal);

		long combo_today_used = TrafficDataDao.getTotalData(recordItem);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NetCounterNotification counterNotification = new NetCounterNotification(
				this, notificationManager);

		// Icon levels by whole percent: above 90 gives icon 7, 76–90 gives 6, 61–75 gives 5, 46–60
		// gives 4, 26–45 gives 3, 2–25 gives 2, and 0–1 gives 1; for example, 50% picks
		// netcounter4.
		if (percent > 90) {
			counterNotification.sendFlowShow(R.drawable.netcounter7,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);
		} else if (percent > 75) {
			counterNotification.sendFlowShow(R.drawable.netcounter6,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);

		} else if (percent > 60) {
			counterNotification.sendFlowShow(R.drawable.netcounter5,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);

		} else if (percent > 45) {
			counterNotification.sendFlowShow(R.drawable.netcounter4,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);

		} else if (percent > 25) {
			counterNotification.sendFlowShow(R.drawable.netcounter3,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);

		} else if (percent > 1) {
			counterNotification.sendFlowShow(R.drawable.netcounter2,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);

		} else if (percent >= 0) {
			counterNotification.sendFlowShow(R.drawable.netcounter1,
					percent_text, combo_used, mounthTotal, combo_today_used,
					this);

		}
		if (mounthTotal == 0) {
			counterNotification.sendFlowShow(R.drawable.netcounter1, "0%",
					combo_used, mounthTotal, combo_today_used, this);
		}

	}

	/**
	 * 判断是否是新的一天。
	 * 
	 * @param trafficDataDao
	 * @param tempRealWIFI
	 * @param tempRealGPRS
	 */
	private void checkNewDay(TrafficDataDao trafficDataDao,
			RecordItem tempRealWIFI, RecordItem tempRealGPRS) {
		// Compares the day of the month of the fresh WIFI reading with mTodayDate's day of the
		// month (Date.getDate).
		if (tempRealWIFI.getDay() != mTodayDate.getDate()) {

			mTodayDate = new Date();

			realWIFI = new RecordItem(RecordItem.TYPE_WIFI, mTodayDate);
			trafficDataDao.insertValue(mTodayDate.getTime(), realWIFI);
			realWIFI.setId(trafficDataDao.getIdByDateAndType(mTodayDate, RecordItem.TYPE_WIFI));
			monthWIFI = trafficDataDao.getMonthLastData(mTodayDate,
					RecordItem.TYPE_WIFI);
			weekWIFI = trafficDataDao.getWeekData(RecordItem.TYPE_WIFI);

			realGPRS = new RecordItem(RecordItem.TYPE_GPRS, mTodayDate);
			weekGPRS = trafficDataDao.getWeekData(RecordItem.TYPE_GPRS);
			trafficDataDao.insertValue(mTodayDate.getTime(), realGPRS);
			realGPRS.setId(trafficDataDao.getIdByDateAndType(mTodayDate, RecordItem.TYPE_GPRS));
			monthGPRS = trafficDataDao.getMonthRealLastData(mTodayDate,
					RecordItem.TYPE_GPRS, balanceDay);

			// Keeps doTask's updateValue writing to the new month's table after a month boundary.
			mTableName = TrafficDataDao.getTableNameByDate(mTodayDate);
			// A new day may begin a new billing cycle, whose correction replaces the last one's.
			refreshData();
		}
	}

	/**
	 * Both inputs are reduced to byte totals. The month check fires at or above a set alarm (500
	 * MB set and 500 MB used fires), or, with no alarm set, when usage passes 99% of the plan.
	 */
	public void doAdvanced(RecordItem realGPRSRecordItem,
			RecordItem realGPRSMonthItem) {
		long mounthValue = TrafficDataDao.getTotalData(realGPRSMonthItem);
		if (isMonthAlarmOpen && mounthValue >= month_Alarm_Value
				&& month_Alarm_Value > 0) {
			RestrictNotification restrictNotification = new RestrictNotification(
					this);
			restrictNotification.send();
			if (isAutoStopGprs) {
				ConnectDao mConnectDao = new ConnectDao(this);
				mConnectDao.closeAPN();
			}
		} else if (isMonthAlarmOpen && month_Alarm_Value == 0
				&& combo_Value > 0) {
			// 未设置预警值时，以套餐流量的99%作为预警线
			float f = (float) mounthValue / combo_Value;
			// For example, a 1000 MB plan with 995 MB used gives 0.995, which fires; 990 MB gives
			// exactly 0.99, which does not.
			if (f > 0.99) {
				RestrictNotification restrictNotification = new RestrictNotification(
						this);
				restrictNotification.send();
				if (isAutoStopGprs) {
					ConnectDao mConnectDao = new ConnectDao(this);
					mConnectDao.closeAPN();
				}
			}
		}

		long todayflows = TrafficDataDao.getTotalData(realGPRSRecordItem);

		// Same as todayflows >= todayGPRS_MAX_Value: a 50 MB daily limit fires once today reaches
		// 50 MB, and a zero limit never fires.
		if (isTodaylimited && (todayflows - todayGPRS_MAX_Value) >= 0
				&& todayGPRS_MAX_Value > 0) {

			// 每日限量启用
			RestrictNotification restrictNotification = new RestrictNotification(
					this);
			restrictNotification.sendOneDay();

			if (isTodayAutoStopOpen) {
				ConnectDao mConnectDao = new ConnectDao(this);
				mConnectDao.closeAPN();
			}
		}
	}

	/**
	 * Timer.cancel stops future runs without interrupting a tick in progress, and it may be called
	 * from inside a tick, as checkNet does.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Rebuilds the schedule only when no timer exists or the period differs, and gives the new
	 * schedule a fresh MyCheckNet.
	 */
	private void checkTimer(long timeMill) {
		if (timer == null || mTimer_value != timeMill) {

			mTimer_value = timeMill;
			stopTimer();
			timer = new Timer();
			myCheckNet = new MyCheckNet();
			timer.scheduleAtFixedRate(new TrafficReadTask(), 0, mTimer_value);
		}
	}

	/**
	 * A new instance is made for every Timer, because a TimerTask cannot be scheduled twice.
	 */
	private class TrafficReadTask extends TimerTask {

		@Override
		public void run() {
			// A tick waits for a running clearTrafficData, which locks the binder, so it cannot
			// write back the values the clear reset.
			synchronized (mBinder) {
				TrafficDataServer.this.doTask();
			}
		}

	}

	/**
	 * 网络不可用时停止定时器
	 */
	private void checkNet() {
		// Stops sampling on the first reading with no active or connected network; sampling
		// resumes only through the screen-on receiver, onStart or clearTrafficData.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			stopTimer();
		} else if (!networkInfo.isConnected()) {
			stopTimer();
		}
	}

	/**
	 * 判断本程序是否在前台
	 */
	private boolean isNowAppOn() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns the front task; the app counts as in front when that task's
		// top activity belongs to this package.
		ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);
		return info.topActivity.getPackageName().equals(getPackageName());
	}

	/**
	 * 检测网络状态，连续三次未连接时停止定时器
	 */
	private class MyCheckNet {
		/**
		 * offlineCount is kept within 0 to 3, rising on each offline reading and falling on each
		 * online one. Off, off, on, off, off gives 1, 2, 1, 2, 3, which stops the timer and resets
		 * the count to 0.
		 */
		private int offlineCount = 0;
		/**
		 * Read by doTask to limit how many checks run while the app is in front.
		 */
		public int checkCount = 0;

		public synchronized void checkNet() {

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				++offlineCount;
			} else if (networkInfo.isConnected()) {
				--offlineCount;
			} else {
				++offlineCount;
			}
			if (offlineCount < 0) {
				offlineCount = 0;
			}
			if (offlineCount > 3) {
				offlineCount = 3;
			}
			if (offlineCount >= 3) {
				stopTimer();
				offlineCount = 0;
			}
			++checkCount;
		}
	}

}
