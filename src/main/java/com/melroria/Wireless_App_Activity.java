/*
 * Shows the running apps that hold the INTERNET permission and lets the user stop them, either one
 * at a time or as a checked batch. Each onStart launches a background scan, basic or advanced
 * depending on the application's access flag. The scan posts every app it finds to wirelessHandler
 * as MSG_UPDATE and ends with MSG_FINISH, both handled on the UI thread. Updates feed both the
 * shared NetItemInfoCache and the adapter's own list, and the finish step rebuilds the adapter
 * list from the cache, sorted by traffic. The aborted flag and the message removal in onPause cut
 * a scan short when the screen leaves the foreground.
 */
package com.melroria;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.droidwall.MainActivity;
import com.melroria.dao.NetItemInfo;
import com.melroria.dao.WirelessAppDao;
import com.melroria.dao.WirelessAppDao.WirelessDataBaseHelper;
import com.melroria.service.WirelessAppServer;
import com.melroria.util.MenuOptionTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 无线联网应用程序界面
 */
public class Wireless_App_Activity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Message codes for wirelessHandler; MSG_FINISH and MSG_UPDATE work out to 128 and 129.
	 */
	private static final int MSG_PRIVATE = 127;
	private static final int MSG_FINISH = MSG_PRIVATE + 1;
	private static final int MSG_UPDATE = MSG_PRIVATE + 2;

	/**
	 * Id passed to onCreateDialog for the help notice.
	 */
	private static final int ID_DIALOG_HELP = 131;

	private Activity mActivity;
	private WirelessAppAdapter mWirelessAppAdapter;

	private ListView mListView;
	private Button btn_killSelected;
	private Button btn_fireWall;
	private CheckBox mCheckBox;
	private LinearLayout mLinearLayout_progress;
	private ImageView mImageView_Detail;
	private TextView mTextView_Detail;
	/**
	 * Filled through update calls from the handler and read under its own lock when the list is
	 * rebuilt; onCreate creates it only if it is still null.
	 */
	public NetItemInfoCache netItemInfoCache;

	/**
	 * Volatile because onPause and onResume write it on the UI thread while the advanced scan
	 * thread reads it between processes.
	 */
	private volatile boolean aborted = false;

	/**
	 * Created on the main thread during field setup, so its messages run on the UI thread; scan
	 * threads post here instead of touching views themselves.
	 */
	private Handler wirelessHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH: {
				// The adapter list is emptied and refilled from the cache, so the rows added one
				// by one during the scan are replaced by the final sorted set.
				mWirelessAppAdapter.clear();
				ArrayList<NetItemInfo> tempList = netItemInfoCache.netItemInfoList;
				final int size = tempList.size();
				Collections.sort(tempList, new Comparator<NetItemInfo>() {
					public int compare(NetItemInfo item1, NetItemInfo item2) {
						// Sorts by total bytes, largest first: with item1 at 100 and item2 at 500
						// the result is 1, which puts item2 ahead; equal totals give 0.
						return (item2.receiveData + item2.transmitData == item1.receiveData
								+ item1.transmitData) ? 0
								: (item2.receiveData + item2.transmitData > item1.receiveData
										+ item1.transmitData) ? 1 : -1;
					}
				});

				// Holding the cache lock keeps its synchronized updates out while the list is
				// walked; only running, network-capable apps that are not on the white list reach
				// the adapter.
				synchronized (netItemInfoCache) {
					for (int i = 0; i < size; i++) {
						NetItemInfo tempInfo = tempList.get(i);
						if (tempInfo.isRunning && tempInfo.isWirelessAble
								&& !MainApplication.isAppInWhiteList(tempInfo.packageName))
							mWirelessAppAdapter.add(tempInfo);
					}
				}

				// The scan is over, so the progress bar is hidden and the header box and kill
				// button that MSG_UPDATE disabled are enabled again. The header box is then set
				// from whether every row is checked.
				mLinearLayout_progress.setVisibility(View.GONE);
				mCheckBox.setEnabled(true);
				btn_killSelected.setEnabled(true);
				mCheckBox.setChecked(mWirelessAppAdapter.isChecked());

				mWirelessAppAdapter.notifyDataSetChanged();
			}
				break;
			case MSG_UPDATE: {
				// One app from a scan goes into the cache first, and onto the screen only if it is
				// running, with the controls locked until MSG_FINISH.
				NetItemInfo tempInfo = (NetItemInfo) msg.obj;
				if (tempInfo.isWirelessAble) {
					if(!MainApplication.isAppInWhiteList(tempInfo.packageName)){
						netItemInfoCache.update(tempInfo);

						if (tempInfo.isRunning) {
							mWirelessAppAdapter.add(tempInfo);
							if (mLinearLayout_progress.getVisibility() != View.VISIBLE)
								mLinearLayout_progress.setVisibility(View.VISIBLE);
							if (mCheckBox.isEnabled())
								mCheckBox.setEnabled(false);

							if (btn_killSelected.isEnabled()) {
								btn_killSelected.setEnabled(false);
							}
							mWirelessAppAdapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wireless_app_activity);
		mActivity = Wireless_App_Activity.this;

		if (netItemInfoCache == null)
			netItemInfoCache = new NetItemInfoCache();

		initView();
		addEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag and the cache are cleared before each load, so the new scan alone fills the
		// cache. Every onStart starts a new scanning thread.
		aborted = false;
		netItemInfoCache.clear();
		if (((MainApplication) getApplication()).isAccessToAdvanced())
			loadAdvancedApps();
		else
			loadApps();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the advanced scan loop to stop and drops queued results, so no stale rows arrive
		// while the screen is paused.
		aborted = true;
		wirelessHandler.removeMessages(MSG_UPDATE);
		wirelessHandler.removeMessages(MSG_FINISH);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the stop flag; onResume itself starts no scan, which is left to onStart.
		aborted = false;

		if (mWirelessAppAdapter != null)
			mWirelessAppAdapter.notifyDataSetChanged();
		// 只有全部选择，选择键才为真
		mCheckBox.setChecked(mWirelessAppAdapter.isChecked());
	}

	/**
	 * Menu item ids counted up from Menu.FIRST; every item is added with order 0, so items appear
	 * in the order of the add calls, not of these ids.
	 */
	private static final int ID_SelectAll = Menu.FIRST;
	private static final int ID_MENU_REFRESH = Menu.FIRST + 1;
	private static final int ID_Feedback = Menu.FIRST + 2;
	private static final int ID_About = Menu.FIRST + 3;
	private static final int ID_MENU_MYHOME = Menu.FIRST + 4;
	private static final int ID_MENU_SHARE =Menu.FIRST + 5;
	
	// 添加菜单选项
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ID_SelectAll, 0, R.string.GLOBAL_STRING_SEL_DES_ALL);
		menu.add(0, ID_MENU_REFRESH, 0, R.string.GLOBAL_STRING_SOFT_UPDATE);
		menu.add(0, ID_MENU_MYHOME, 0, R.string.GLOBAL_STRING_MY_HOME);
		menu.add(0, ID_MENU_SHARE, 0, R.string.GLOBAL_STRING_SHARESOFTWARE);
		menu.add(0, ID_Feedback, 0,
				R.string.Wireless_App_Activity_menu_feedback);
		menu.add(0, ID_About, 0, R.string.Wireless_App_Activity_menu_about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_SelectAll:
			// Same toggle as the header box: a full selection is cleared, and any other state
			// selects every row.
			if (mWirelessAppAdapter.isChecked()) {
				mWirelessAppAdapter.deselectAll();
				mCheckBox.setChecked(false);
			} else {
				mWirelessAppAdapter.selectAll();
				mCheckBox.setChecked(true);
			}

			mWirelessAppAdapter.notifyDataSetChanged();
			break;
		case ID_MENU_REFRESH:
			MenuOptionTool.refreshNetManager(mActivity);
			break;
		case ID_Feedback:
			MenuOptionTool.feedBack(mActivity);
			break;
		case ID_About:
			MenuOptionTool.showAbout(mActivity);
			break;
		case ID_MENU_MYHOME:
			MenuOptionTool.goHome(mActivity, "http://www.app-home.example");
			break;
		case ID_MENU_SHARE:
			MenuOptionTool.sharedMyAPP(mActivity);
			break;
		}
		// Every branch falls through to the superclass, whose return value becomes the result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds scan results twice: netItemInfoList keeps the order used for display and sorting, and
	 * netItemLookUpMap finds an earlier entry by package name. Every method is synchronized on the
	 * instance, the same lock the finish step takes.
	 */
	public static class NetItemInfoCache {

		public ArrayList<NetItemInfo> netItemInfoList;
		public HashMap<String, NetItemInfo> netItemLookUpMap;

		public NetItemInfoCache() {
			netItemInfoList = new ArrayList<NetItemInfo>();
			netItemLookUpMap = new HashMap<String, NetItemInfo>();
		}

		synchronized void clear() {
			netItemInfoList.clear();
			netItemLookUpMap.clear();
		}

		/**
		 * Returns a new list holding the current entries, taken under the lock, so the caller can
		 * walk it while scans keep changing the cache.
		 */
		public synchronized List<NetItemInfo> generateLocalList() {
			List<NetItemInfo> tempList = new ArrayList<NetItemInfo>();
			tempList.addAll(netItemInfoList);
			return tempList;
		}

		/**
		 * Same merge as the single-item update below, applied to each element in order.
		 */
		public synchronized void update(List<NetItemInfo> netItemInfos) {
			netItemInfoList.contains(netItemInfos);
			for (int i = 0; i < netItemInfos.size(); i++) {
				NetItemInfo netItemInfo = netItemInfos.get(i);
				NetItemInfo lasttNetItemInfo = netItemLookUpMap
						.get(netItemInfo.packageName);
				if (lasttNetItemInfo == null) {
					netItemLookUpMap.put(
							String.valueOf(netItemInfo.packageName),
							netItemInfo);
				} else {
					// A known package keeps its first object, and the new values are copied onto
					// it so views already holding that object show them; packageName is not copied
					// because it is the key.
					lasttNetItemInfo.busy = netItemInfo.busy;
					lasttNetItemInfo.drawable = netItemInfo.drawable;
					lasttNetItemInfo.isChecked = netItemInfo.isChecked;
					lasttNetItemInfo.isRunning = netItemInfo.isRunning;
					lasttNetItemInfo.isWirelessAble = netItemInfo.isWirelessAble;
					lasttNetItemInfo.name = netItemInfo.name;
					lasttNetItemInfo.UID = netItemInfo.UID;
					lasttNetItemInfo.PID = netItemInfo.PID;
					lasttNetItemInfo.receiveData = netItemInfo.receiveData;
					lasttNetItemInfo.transmitData = netItemInfo.transmitData;
				}

				if (!netItemInfoList.contains(netItemInfo))
					netItemInfoList.add(netItemInfo);
			}
		}

		/**
		 * Merges one scan result: a package name not yet in the map is stored under String.valueOf
		 * of that name, and a known one has its fields overwritten in place.
		 */
		public synchronized void update(NetItemInfo netItemInfo) {
			NetItemInfo lasttNetItemInfo = netItemLookUpMap
					.get(netItemInfo.packageName);
			if (lasttNetItemInfo == null) {
				netItemLookUpMap.put(String.valueOf(netItemInfo.packageName),
						netItemInfo);
			} else {
				lasttNetItemInfo.busy = netItemInfo.busy;
				lasttNetItemInfo.drawable = netItemInfo.drawable;
				lasttNetItemInfo.isChecked = netItemInfo.isChecked;
				lasttNetItemInfo.isRunning = netItemInfo.isRunning;
				lasttNetItemInfo.isWirelessAble = netItemInfo.isWirelessAble;
				lasttNetItemInfo.name = netItemInfo.name;
				lasttNetItemInfo.UID = netItemInfo.UID;
				lasttNetItemInfo.PID = netItemInfo.PID;
				lasttNetItemInfo.receiveData = netItemInfo.receiveData;
				lasttNetItemInfo.transmitData = netItemInfo.transmitData;
			}

			// The list check uses contains, so the argument is appended unless the list already
			// holds an equal object.
			if (!netItemInfoList.contains(netItemInfo))
				netItemInfoList.add(netItemInfo);
		}
	}

	/**
	 * Advanced scan on a thread named "MainUpdater". For each running process it looks up the
	 * stored row for that process UID in the wireless database. It keeps the row only when the
	 * row's package still exists, is enabled and holds INTERNET.
	 */
	protected void loadAdvancedApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager = getPackageManager();
				ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				WirelessDataBaseHelper wirelessDataBaseHelper = new WirelessDataBaseHelper(
						mActivity, 1);
				// The database stays open for the whole loop and is closed in the finally block,
				// even when a lookup throws.
				SQLiteDatabase db = wirelessDataBaseHelper.getReadableDatabase();
				List<RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
				try {

						final ArrayList<NetItemInfo> dataList = new ArrayList<NetItemInfo>();
						for (RunningAppProcessInfo processInfo : runningProcesses) {
							// Checked once per process, so a pause stops the scan at the next
							// process; MSG_FINISH is still sent after the break.
							if (aborted)
								break;
							int runUid = processInfo.uid;
							NetItemInfo netItemInfo = WirelessAppDao
									.findWirelessInfoByUID(db,runUid);

							if (netItemInfo != null) {
								// Keeps only a row whose stored UID matches the one asked for; the
								// PID is taken from the live process.
								if (runUid == netItemInfo.UID) {
									netItemInfo.PID = processInfo.pid;
									PackageInfo packageInfo;
									try {
										packageInfo = packageManager.getPackageInfo(netItemInfo.packageName, 0);
									} catch (NameNotFoundException e) {
										// a stored row whose package is gone: skip it, the scan goes on
										continue;
									}
									if (packageInfo.applicationInfo.enabled) {
										int result = packageManager
												.checkPermission(
														Manifest.permission.INTERNET,
														packageInfo.packageName);
										if (result == PackageManager.PERMISSION_GRANTED) {
											netItemInfo.isWirelessAble = true;
											netItemInfo.isRunning = true;
											Drawable drawable = packageInfo.applicationInfo
													.loadIcon(packageManager);
											// Apps without an icon get the system default activity
											// icon, so the row never shows an empty image.
											if (drawable == null) {
												drawable = packageManager
														.getDefaultActivityIcon();
											}
											netItemInfo.drawable = drawable;
											// The icon and flags are already set on the row object
											// before this check, but a row with no label is
											// neither listed nor posted.
											if (netItemInfo.name == null
													|| netItemInfo.name
															.equals(""))
												continue;
											dataList.add(netItemInfo);

											// Posting each item as soon as it is found lets the
											// list fill while the scan runs.
											wirelessHandler.sendMessage(wirelessHandler
													.obtainMessage(MSG_UPDATE,
															netItemInfo));
										}
									}
								}
							}
						}
						// Sent after the loop whether it ran to the end or broke; the handler then
						// rebuilds the rows from the cache.
						wirelessHandler.sendMessage(wirelessHandler
								.obtainMessage(MSG_FINISH, dataList));
				} finally {
					// Closing the helper closes the database it handed out; the second check
					// closes db only if it is still open.
					if (wirelessDataBaseHelper != null)
						wirelessDataBaseHelper.close();
					if (db != null && db.isOpen())
						db.close();
				}
			}
		}, "MainUpdater").start();
	}

	/**
	 * Basic scan: resolves each running process's UID to a package through WirelessAppServer and
	 * builds a fresh NetItemInfo from the package's label and icon. No database is read, and the
	 * traffic fields keep whatever the new object starts with.
	 */
	private void loadApps() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
				final PackageManager packageManager = getPackageManager();
				final int size = runningProcesses.size();
				final ArrayList<NetItemInfo> dataList = new ArrayList<NetItemInfo>();
				// Unlike the advanced scan, this loop does not read aborted and walks every
				// process.
				for (int i = 0; i < size; i++) {
					RunningAppProcessInfo processInfo = runningProcesses.get(i);
					int uid = processInfo.uid;
					//如果系统没有找到对应UID的应用信息，则返回的是一个null值
					PackageInfo packageInfo = WirelessAppServer.getWirelessPackageByUID(packageManager, uid);
					if (packageInfo != null) {
						if (packageInfo.applicationInfo.enabled) {
							//根据包名检查是否拥有网络权限
							int result = packageManager
									.checkPermission(
											Manifest.permission.INTERNET,
											packageInfo.packageName);
							if (result == PackageManager.PERMISSION_GRANTED) {
								NetItemInfo netItemInfo = new NetItemInfo();
								netItemInfo.name = packageInfo.applicationInfo
										.loadLabel(packageManager).toString();
								// Apps with an empty label are skipped before anything is posted
								// for them.
								if (netItemInfo.name.equals(""))
									continue;
								Drawable drawable = packageInfo.applicationInfo
										.loadIcon(packageManager);
								if (drawable == null) {
									drawable = packageManager
											.getDefaultActivityIcon();
								}
								netItemInfo.packageName = packageInfo.packageName;
								// The PID is kept so the kill actions can end this process later.
								netItemInfo.PID = processInfo.pid;
								netItemInfo.drawable = drawable;
								netItemInfo.isRunning = true;
								netItemInfo.isWirelessAble = true;
								dataList.add(netItemInfo);
								wirelessHandler.sendMessage(wirelessHandler
										.obtainMessage(MSG_UPDATE, netItemInfo));
							}
						}
					}
				}
				// Ends the scan; the handler then builds the sorted list.
				wirelessHandler.sendMessage(wirelessHandler.obtainMessage(
						MSG_FINISH, dataList));
			}
		}).start();
	}

	/**
	 * Views of one list row, stored as the row's tag so a recycled row skips findViewById. The two
	 * traffic fields are set only when the row was inflated in advanced mode and stay null
	 * otherwise.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView_Name;
		TextView textView_Rec;
		TextView textView_Tra;
		CheckBox checkBox;
		TextView textView_Data;
	}

	/**
	 * List adapter backed directly by the list given to its constructor. add, clear and removeItem
	 * change that list, and the caller must then call notifyDataSetChanged or
	 * notifyDataSetInvalidated.
	 */
	public class WirelessAppAdapter extends BaseAdapter {
		protected List<NetItemInfo> netItemInfos;
		protected LayoutInflater layoutInflater;
		protected Context context;

		@Override
		public int getCount() {
			return netItemInfos.size();
		}

		public WirelessAppAdapter(Context context,
				List<NetItemInfo> netItemInfos) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.netItemInfos = netItemInfos;
		}

		@Override
		public Object getItem(int position) {
			return netItemInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when rows are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A new row is built only when there is nothing to recycle; the view stub with the
			// traffic fields is inflated once, and only in advanced mode.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.netitem_info_adapter_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.NetInfoAdapter_item_imageView);
				viewHolder.textView_Name = (TextView) convertView
						.findViewById(R.id.NetInfoAdapter_item_textView_Name);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.NetInfoAdapter_item_viewstub_checkbox);
				viewHolder.textView_Data = (TextView) convertView
						.findViewById(R.id.NetInfoAdapter_item_textView_Total);

				if (((MainApplication) getApplication())
						.isAccessToAdvanced()) {
					ViewStub stub = (ViewStub) convertView
							.findViewById(R.id.netitem_info_adapter_item_viewstub_id);
					View parentView = stub.inflate();
					viewHolder.textView_Rec = (TextView) parentView
							.findViewById(R.id.NetInfoAdapter_item_textView_Rec);
					viewHolder.textView_Tra = (TextView) parentView
							.findViewById(R.id.NetInfoAdapter_item_textView_Tra);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Binding runs for fresh and recycled rows alike, so every visible field and the
			// checkbox state are set on each call.
			final NetItemInfo netItemInfo = netItemInfos.get(position);
			if (netItemInfo != null) {
				viewHolder.imageView.setImageDrawable(netItemInfo.drawable);
				viewHolder.textView_Name.setText(netItemInfo.name);
				if (((MainApplication) getApplication())
						.isAccessToAdvanced()) {
					viewHolder.textView_Rec.setVisibility(View.VISIBLE);
					viewHolder.textView_Tra.setVisibility(View.VISIBLE);
					viewHolder.textView_Data.setVisibility(View.VISIBLE);
					viewHolder.textView_Rec
							.setText(Formatter.formatFileSize(context,
									netItemInfo.receiveData));
					viewHolder.textView_Tra
							.setText(Formatter.formatFileSize(context,
									netItemInfo.transmitData));
					viewHolder.textView_Data.setText(Formatter.formatFileSize(
							context, (netItemInfo.receiveData + netItemInfo.transmitData)));
				} else {
					// Rows inflated in basic mode have no traffic views, hence the null checks.
					if (viewHolder.textView_Rec != null)
						viewHolder.textView_Rec.setVisibility(View.GONE);
					if (viewHolder.textView_Tra != null)
						viewHolder.textView_Tra.setVisibility(View.GONE);
					viewHolder.textView_Data.setVisibility(View.GONE);
				}
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(netItemInfo.isChecked);
				// A new listener is set on each bind, so a recycled checkbox toggles the item now
				// at this position, not the one it showed before.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netItemInfo.isChecked = !netItemInfo.isChecked;
						WirelessAppAdapter.this.notifyDataSetChanged();
					}
				});

				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public void selectAll() {
			for (int i = 0; i < netItemInfos.size(); i++) {
				netItemInfos.get(i).isChecked = true;
			}
		}

		public void deselectAll() {
			for (int i = 0; i < netItemInfos.size(); i++) {
				netItemInfos.get(i).isChecked = false;
			}
		}

		/**
		 * True only for a non-empty list whose rows are all checked: three rows with one unchecked
		 * give false, and an empty list also gives false.
		 */
		public boolean isChecked() {
			if (netItemInfos.size() > 0) {
				for (int i = 0; i < netItemInfos.size(); i++) {
					NetItemInfo tempInfo = netItemInfos.get(i);
					if (tempInfo.isChecked) {
						continue;
					} else {
						return false;
					}
				}
			} else
				return false;
			return true;
		}

		public List<NetItemInfo> getList() {
			return netItemInfos;
		}

		public void removeItem(NetItemInfo netItemInfo) {
			netItemInfos.remove(netItemInfo);
		}

		/**
		 * Empties the adapter's own list; the cache list is a different object and is not touched.
		 */
		public void clear() {
			netItemInfos.clear();
		}

		public void add(NetItemInfo netItemInfo) {
			netItemInfos.add(netItemInfo);
		}
	}

	/**
	 * Looks up the views and starts with the header box checked. It builds the adapter over a copy
	 * of the current cache contents, so later adapter changes leave the cache list alone.
	 */
	private void initView() {
		btn_killSelected = (Button) findViewById(R.id.Wireless_App_Activity_btn_killSelected);
		btn_fireWall = (Button) findViewById(R.id.Wireless_App_Activity_fireWall);
		mListView = (ListView) findViewById(R.id.Wireless_App_Activity_ListView_WirelessApp);
		mLinearLayout_progress = (LinearLayout) findViewById(R.id.Wireless_App_Activity__progressbar);
		mCheckBox = (CheckBox) findViewById(R.id.Wireless_App_Activity_CheckBox);
		mImageView_Detail = (ImageView) findViewById(R.id.Wireless_app_Activity_ImageView_detail);
		mTextView_Detail = (TextView) findViewById(R.id.Wireless_app_Activity_TextView_detail);
		mCheckBox.setChecked(true);

		final List<NetItemInfo> tempWirelessList = new ArrayList<NetItemInfo>();// 无线APP列表
		tempWirelessList.addAll(netItemInfoCache.netItemInfoList);
		mWirelessAppAdapter = new WirelessAppAdapter(mActivity,
				tempWirelessList);
		mListView.setAdapter(mWirelessAppAdapter);
	}

	/**
	 * Item clicks ask for confirmation before stopping one app; all other controls go to onClick.
	 */
	private void addEvent() {
		btn_killSelected.setOnClickListener(this);
		btn_fireWall.setOnClickListener(this);
		mCheckBox.setOnClickListener(this);
		mImageView_Detail.setOnClickListener(this);
		mTextView_Detail.setOnClickListener(this);

		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						final NetItemInfo netItemInfo = (NetItemInfo) mWirelessAppAdapter
								.getItem(position);

						if (netItemInfo != null) {
							new AlertDialog.Builder(mActivity)
									.setTitle(android.R.string.dialog_alert_title)
									.setMessage(
											getString(
													R.string.Wireless_App_Activity_stop_app_dialog_info,
													netItemInfo.name))
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Calls restartPackage on the package, then
													// killProcess on the PID the scan recorded; the row
													// is then removed and the list redrawn.
													ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
													mActivityManager
															.restartPackage(netItemInfo.packageName);
													Process.killProcess(netItemInfo.PID);
													mWirelessAppAdapter
															.removeItem(netItemInfo);
													mWirelessAppAdapter
															.notifyDataSetInvalidated();
												}
											})
									.setNegativeButton(android.R.string.cancel,
											null).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btn_killSelected.getId()) {
			// The kill runs when any row is checked, whatever the header box shows: toggling a
			// single row does not update the header box. Only checked rows are killed.
			boolean anyChecked = false;
			for (NetItemInfo netItemInfo : mWirelessAppAdapter.getList())
				anyChecked |= netItemInfo.isChecked;
			if (anyChecked) {
				killedSelected();
				// After the kill only unchecked rows remain, so the header box ends unchecked:
				// with 4 rows and 2 checked, the 2 rows left are unchecked.
				mCheckBox.setChecked(mWirelessAppAdapter.isChecked());
				Toast.makeText(mActivity,
						R.string.Wireless_App_Activity_stop_app_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(mActivity,
						R.string.Wireless_App_Activity_stop_no_select, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == btn_fireWall.getId()) {
			// Opens the firewall screen from the droidwall package.
			startActivity(new Intent(mActivity, MainActivity.class));
		} else if (id == mImageView_Detail.getId()
				|| id == mTextView_Detail.getId()) {
			// The detail screen opens only with advanced access; otherwise an alert is shown
			// instead.
			if (((MainApplication) getApplication())
					.isAccessToAdvanced())
				startActivity(new Intent(mActivity,
						Wireless_App_Detail_Activity.class));
			else
				new AlertDialog.Builder(mActivity)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(
								R.string.Wireless_App_Detail_Activity_alert)
						.show();
		} else if (id == mCheckBox.getId()) {
			// 选择和非选择
			if (mWirelessAppAdapter.isChecked()) {
				mWirelessAppAdapter.deselectAll();
				mCheckBox.setChecked(false);
			} else {
				mWirelessAppAdapter.selectAll();
				mCheckBox.setChecked(true);
			}
			mWirelessAppAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ID_DIALOG_HELP is built here; any other id goes to the superclass.
		Dialog dialog = null;
		if (id == ID_DIALOG_HELP)
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.GLOBAL_STRING_NOTICE)
					.setMessage(
							R.string.Wireless_App_Activity_filpper_dialog_info)
					.setPositiveButton(android.R.string.ok, null).create();
		else
			dialog = super.onCreateDialog(id);

		return dialog;
	}

	/**
	 * Walks a copy of the adapter list because removeItem shrinks the real one. With rows A and B
	 * both checked, removing A from the live list would move B to index 0, and the loop at index 1
	 * would miss it.
	 */
	public void killedSelected() {
		List<NetItemInfo> tempList = new ArrayList<NetItemInfo>();
		tempList.addAll(mWirelessAppAdapter.getList());
		final int size = tempList.size();
		for (int i = 0; i < size; i++) {
			NetItemInfo netItemInfo = tempList.get(i);
			if (netItemInfo.isChecked) {
				ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				mActivityManager.restartPackage(netItemInfo.packageName);
				Process.killProcess(netItemInfo.PID);
				mWirelessAppAdapter.removeItem(netItemInfo);
				// Marks the item as not running; MSG_FINISH adds only items whose running flag is
				// set.
				netItemInfo.isRunning=false;
			}
		}
		// Redraws once, after all removals.
		mWirelessAppAdapter.notifyDataSetInvalidated();
	}
}
