/*
 * Shows a month's traffic chart for one of two record types, 0 and 1, whose labels in refresh are
 * GPRS and WIFI. Loading goes through a bound ITrafficDataServer: a call for the month table of
 * date and the type nowType posts MSG_SHOW, and the handler stores the list and redraws it in
 * showView. The type button toggles nowType. The date button posts the service's table names as
 * MSG_DATE, whose handler opens a year and month dialog. Its OK button replaces date and reloads.
 * The fields date, nowType, trafficDatas and iTrafficServer are shared by these paths, and the
 * data calls only run once the service is connected.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;
import com.melroria.service.ITrafficDataServer;
import com.melroria.util.DateUtil;
import com.melroria.view.TrafficDataMonthView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 月视图
 *
 */
public class TrafficData_MothDetail_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Message code whose obj is the List of RecordItem for the chosen month and type.
	 */
	private static final int MSG_SHOW = 128;

	/**
	 * Message code whose obj is the List of table name strings used to build the month picker.
	 */
	private static final int MSG_DATE = 129;
	/**
	 * Set on connect and cleared on disconnect; the click paths that need data return early while
	 * it is null.
	 */
	private ITrafficDataServer iTrafficServer;

	private Button btn_Detail, btn_Other;

	private ImageButton btn_selectDate;
	private Spinner spinnerYear, spinnerMonth;
	private TextView textView_titleDate;
	private TextView textView_title;

	private TextView monthTotalView, monthMaxView, correctView,correctViewTitle;

	private List<RecordItem> trafficDatas;

	private LinearLayout linearLayout;

	private Activity activity;

	/** 当前类型*/
	private int nowType = 0;

	/**
	 * Month being shown, starting as the current time and replaced by the picker's OK button; its
	 * table name selects which records are loaded.
	 */
	private Date date;

	/** 所有表的信息*/
	private List<String> tableList;

	/**
	 * Created during activity construction, so messages are handled on the UI thread, where the
	 * views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW:
				trafficDatas = (List<RecordItem>) msg.obj;
				// A null reply leaves the previous list's chart on screen, but trafficDatas has
				// still been overwritten with null.
				if (trafficDatas != null) {
					showView(nowType, date);
				}
				break;
			case MSG_DATE:
				tableList = (List<String>) msg.obj;
				buildSpinner();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Connection callbacks for the binding made in onCreate; connecting triggers the first chart
	 * load.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iTrafficServer = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the generated AIDL proxy so later calls go through the
			// interface.
			iTrafficServer = ITrafficDataServer.Stub.asInterface(service);
			try {
				List<RecordItem> temptrafficDatas = iTrafficServer
						.getTrafficDatasByMonthAndType(TrafficDataDao
								.getTableNameByDate(date), nowType);
				// The list goes through the handler rather than straight to showView, so every
				// load path shares the same MSG_SHOW handling.
				handler
						.sendMessage(handler.obtainMessage(MSG_SHOW,
								temptrafficDatas));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficdata_monthdetail_acvitity);
		setTitle(R.string.label_name);

		activity = this;

		date = new Date();

		// The starting type arrives in the EXTRA_UID extra and defaults to 0 when absent.
		nowType = getIntent().getIntExtra(Intent.EXTRA_UID, 0);

		initView();

		// Binds by an implicit Intent whose action is the interface's class name; BIND_AUTO_CREATE
		// starts the service if needed, and onDestroy releases this binding.
		bindService(new Intent(ITrafficDataServer.class.getName()),
				serviceConnection, Context.BIND_AUTO_CREATE);

		addEvent();

	}

	private void addEvent() {
		btn_Other.setOnClickListener(this);
		btn_Detail.setOnClickListener(this);
		btn_selectDate.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Looks up all views before refresh runs, because refresh writes to textView_title, the
	 * correction views and btn_Other.
	 */
	private void initView() {
		linearLayout = (LinearLayout) findViewById(R.id.TrafficData_MothDetail_Activity_mapView);
		textView_titleDate = (TextView) findViewById(R.id.TrafficData_MothDetail_Activity_textView_title_date);
		textView_title = (TextView) findViewById(R.id.TrafficData_MothDetail_Activity_mapView_title);
		monthTotalView = (TextView) findViewById(R.id.TrafficData_MothDetail_Activity_month_total);
		monthMaxView = (TextView) findViewById(R.id.TrafficData_MothDetail_Activity_month_max);
		
		correctViewTitle=(TextView) findViewById(R.id.TrafficData_MothDetail_Activity_correct_title);
		correctView = (TextView) findViewById(R.id.TrafficData_MothDetail_Activity_correct);

		btn_Other = (Button) findViewById(R.id.TrafficData_MothDetail_Activity_button_other);
		btn_Detail = (Button) findViewById(R.id.TrafficData_MothDetail_Activity_button_detail);
		btn_selectDate = (ImageButton) findViewById(R.id.TrafficData_MothDetail_Activity_button_date);

		refresh();
		textView_titleDate.setText(getString(
				R.string.TrafficData_MothDetail_Activity_current_Month_title_month,
				DateUtil.getTitleMonthToString(date)));
	}

	/**
	 * Groups the table names by year, listing each month once per year, then shows a dialog with a
	 * year spinner and a dependent month spinner.
	 */
	private void buildSpinner() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.trafficdata_monthdetail_acvitity_dialog, null);
		spinnerYear = (Spinner) view
				.findViewById(R.id.trafficdata_monthdetail_acvitity_dialog_year);
		spinnerMonth = (Spinner) view
				.findViewById(R.id.trafficdata_monthdetail_acvitity_dialog_month);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		int i = 0;
		int size = tableList.size();
		Date tableDate;
		String yearTemp, monthTemp;
		List<String> monthList = null;
		List<String> yearList = new ArrayList<String>();
		HashMap<String, List<String>> yearMap = new HashMap<String, List<String>>();
		for (; i < size; i++) {
			// Each table name is turned back into a Date so its year and month strings can be read
			// off.
			tableDate = TrafficDataDao.getDateByTableName(tableList.get(i));

			yearTemp = DateUtil.getRealYearToString(tableDate);
			monthTemp = DateUtil.getRealMonthToString(tableDate);

			monthList = yearMap.get(yearTemp);
			if (monthList == null) {
				monthList = new ArrayList<String>();
			}
			// Months keep the order in which their tables appear in tableList; a duplicate table
			// for the same month is skipped.
			if (!monthList.contains(monthTemp)) {
				monthList.add(monthTemp);
			}
			yearMap.put(yearTemp, monthList);
		}

		for (Map.Entry<String, List<String>> temp : yearMap.entrySet()) {
			yearList.add(temp.getKey());
		}

		// Sorts years newest first by numeric value, so every year string must parse as an
		// integer. For example, a list holding a year and the year after it ends up with the later
		// year at position 0.
		Collections.sort(yearList, new Comparator<String>() {

			@Override
			public int compare(String object1, String object2) {
				return Integer.valueOf(object2) - Integer.valueOf(object1);
			}
		});

		final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item, yearList);

		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerYear.setAdapter(yearAdapter);
		spinnerYear.setSelection(0);

		// The month spinner starts with the months of the first, newest year.
		List<String> tempList = yearMap.get(yearAdapter.getItem(0));
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, tempList);
		monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Preselects the month matching the month currently shown, looked up by its string.
		int index = monthAdapter.getPosition(DateUtil
				.getRealMonthToString(date));
		spinnerMonth.setAdapter(monthAdapter);
		spinnerMonth.setSelection(index, true);

		// Changing the year swaps in that year's month list and again tries to select the shown
		// month.
		spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				String year = yearAdapter.getItem(position);
				ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(
						activity, android.R.layout.simple_spinner_item, yearMap
								.get(year));

				int index = monthAdapter.getPosition(DateUtil
						.getRealMonthToString(date));
				spinnerMonth.setAdapter(monthAdapter);

				spinnerMonth.setSelection(index, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ab
				.setTitle(
						R.string.TrafficData_MothDetail_Activity_current_Month_select_month)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String month = (String) spinnerMonth
										.getAdapter().getItem(
												spinnerMonth
														.getSelectedItemPosition());
								String year = yearAdapter
										.getItem(spinnerYear
												.getSelectedItemPosition());
								// Joins the picked year and month with an underscore and parses
								// that as a table name, so the spinner strings must form a name
								// getDateByTableName accepts.
								date = TrafficDataDao
										.getDateByTableName(year + "_" + month);
								textView_titleDate
										.setText(getString(
												R.string.TrafficData_MothDetail_Activity_current_Month_title_month,
												DateUtil
														.getTitleMonthToString(date)));
								// Without the service the picked month is loaded when it
								// connects.
								if (iTrafficServer == null) {
									return;
								}
								try {
									List<RecordItem> temptrafficDatas = iTrafficServer
											.getTrafficDatasByMonthAndType(
													TrafficDataDao
															.getTableNameByDate(date),
													nowType);
									handler
											.sendMessage(handler
													.obtainMessage(
															MSG_SHOW,
															temptrafficDatas));
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(android.R.string.cancel, null)

				.setView(view).show();

	}

	/**
	 * 显示操作
	 * @param type 类型
	 * @param nowDate 当前日期
	 */
	private void showView(int type, Date nowDate) {
		// Resets the title, the type button text and the correction value for nowType before the
		// chart is redrawn.
		refresh();
		// Sorts every list shown (first load, other type, picked month) by transmit plus receive,
		// largest first, so element 0 is the month's biggest entry. Long.compare avoids the
		// overflow that subtracting two long sums could cause.
		Collections.sort(trafficDatas,
				new Comparator<RecordItem>() {

					@Override
					public int compare(RecordItem object1,
							RecordItem object2) {
						// 按收发总流量降序
						return Long.compare(object2.getTransmitData()+object2.getReceiveData(), object1.getTransmitData()+object1.getReceiveData());
					}
				});
		// The total covers every record in the list, while the max is the total of element 0,
		// which is the largest after the sort. An empty list shows zero for the max.
		String total = Formatter.formatFileSize(activity, TrafficDataDao
				.getListTotalData(trafficDatas));
		String max = null;
		if (trafficDatas.size() > 0) {
			max = Formatter.formatFileSize(activity, TrafficDataDao
					.getTotalData(trafficDatas.get(0)));
		} else {
			max = Formatter.formatFileSize(activity, 0);
		}
		monthTotalView.setText(total);
		monthMaxView.setText(max);
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		LinearLayout.LayoutParams layoutParams = null;
		// A 240 by 320 screen gets a fixed 240 by 150 chart; otherwise the chart is full width and
		// half the height plus 20, so an 800 pixel tall screen gets 420.
		if (dm.widthPixels == 240 && dm.heightPixels == 320) {
			layoutParams = new LinearLayout.LayoutParams(240, 150);
		} else {
			layoutParams = new LinearLayout.LayoutParams(dm.widthPixels,
					dm.heightPixels / 2 + 20);
		}

		// Clears the old chart so only one month view is in the container.
		linearLayout.removeAllViews();
		linearLayout.addView(new TrafficDataMonthView(activity, trafficDatas,
				nowDate), 0, layoutParams);

	}

	/**
	 * 刷新.
	 * 刷新标题、校正值
	 * 
	 */
	private void refresh() {

		// Uses the real current time rather than date, so the correction value follows the present
		// billing period whatever month is on screen.
		Calendar calendar = Calendar.getInstance();
		Calendar cloCalendar = (Calendar) calendar.clone();
		// add keeps the day within a shorter month (31 March gives 28 February) and rolls January
		// back to December of the previous year.
		cloCalendar.add(Calendar.MONTH, -1);

		String tableName = TrafficDataDao.getTableNameByDate(calendar
				.getTimeInMillis());
		String lastMonthTableName = TrafficDataDao.getTableNameByDate(cloCalendar
				.getTimeInMillis());

		SharedPreferences sharedPreferences = ((MainApplication) getApplication())
				.getSharedPreferences();

		// The billing day is stored as a string under flowDate and defaults to 1.
		int balanceDay = Integer.parseInt(sharedPreferences.getString(
				"flowDate", "1"));

		long correct_data = 0;

		// On or after the billing day, the correction comes from this month's NetData key, and
		// before it from last month's. With a billing day of 15, the 10th of a month reads last
		// month's key. The stored sign is dropped by abs.
		if (calendar.get(Calendar.DAY_OF_MONTH) >= balanceDay) {
			correct_data = Math
					.abs(sharedPreferences.getLong("NetData_" + tableName, 0));
		} else {
			correct_data = Math.abs(sharedPreferences.getLong("NetData_"
					+ lastMonthTableName, 0));
		}

		// For type 1 the correction row is hidden but keeps its space (INVISIBLE), and the other
		// button is labelled with the type it switches to.
		if (nowType == 1) {
			textView_title
					.setText(R.string.TrafficData_MothDetail_Activity_current_Month_map_WIFI_title);
			correctViewTitle.setVisibility(View.INVISIBLE);
			correctView.setVisibility(View.INVISIBLE);
			btn_Other.setText(getString(R.string.GLOBAL_STRING_2G3G));
		} else if (nowType == 0) {
			textView_title
					.setText(R.string.TrafficData_MothDetail_Activity_current_Month_map_GPRS_title);
			btn_Other.setText(getString(R.string.GLOBAL_STRING_WIFI));

			correctView.setText(Formatter.formatFileSize(activity, correct_data));
			correctViewTitle.setVisibility(View.VISIBLE);
			correctView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btn_Detail.getId()) {
			Intent intent = new Intent(activity,
					TrafficDataDetails_Activity.class);
			// Passes the shown month as epoch milliseconds together with the current type to the
			// details screen.
			intent.putExtra(TrafficDataDetails_Activity.INTENT_DATA_TIME, date.getTime());
			intent.putExtra(TrafficDataDetails_Activity.INTENT_DATA_TYPE, nowType);
			startActivity(intent);
		} else if (v.getId() == btn_Other.getId()) {
			// Toggles between the two types: 0 goes to 1 and 1 goes to 0.
			nowType--;
			nowType = nowType < 0 ? 1 : nowType;
			// Without the service the chart of this type is loaded when it connects.
			if (iTrafficServer == null) {
				return;
			}
			try {
				List<RecordItem> temptrafficDatas = iTrafficServer
						.getTrafficDatasByMonthAndType(TrafficDataDao
								.getTableNameByDate(date), nowType);
				handler.sendMessage(handler.obtainMessage(MSG_SHOW,
						temptrafficDatas));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == btn_selectDate.getId()) {
			// The table list can only come from the service, so without a connection the click
			// does nothing.
			if (iTrafficServer == null) {
				return;
			}
			try {
				List<String> tablelist = iTrafficServer.getTrafficDatasAllTable();

				// Posting MSG_DATE makes the handler store the list as tableList and open the
				// picker dialog.
				handler.sendMessage(handler.obtainMessage(MSG_DATE,
						tablelist));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
