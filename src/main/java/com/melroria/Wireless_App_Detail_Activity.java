/*
 * Shows the apps ranked by wireless traffic, using rows read through WirelessAppDao, and lets the
 * user zero those counts. onCreate reads every row on the main thread and posts the list to the
 * handler as MSG_FINISH. The handler sorts the rows by total bytes, keeps one row per UID that has
 * traffic, sets the adapter and starts LoadIconThread. That thread fills in each item's drawable
 * in the background and posts MSG_REFRESH after each one, so the adapter redraws on the main
 * thread. The clear button opens a confirmation dialog that resets the stored values and zeroes
 * the counters in the adapter's list.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.dao.NetItemInfo;
import com.melroria.dao.WirelessAppDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Wireless_App_Detail_Activity extends Activity implements View.OnClickListener {


	/**
	 * Codes read by handler: MSG_FINISH carries the loaded ArrayList<NetItemInfo> in obj, and
	 * MSG_REFRESH carries nothing.
	 */
	private static final int MSG_FINISH  = 128;// 程序加载完毕
	private static final int MSG_REFRESH = 129;// 刷新图标
	
	private static final int ID_DIALOG_CLEARDATA = 4;//清空统计流量确认对话框
	
	// 无线流量的app排行
	private ListView listView;
	// 程序流量的适配器
	private NetItemInfoAdapter mNetInfoAdapter;
	//清除流量按钮
	private Button mButton_clear;
	
	/**
	 * Same object as this, kept so the anonymous listeners and the handler can pass the Activity
	 * as a Context.
	 */
	private Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wireless_app_detail_activity);
		setTitle(R.string.label_name);
		mActivity = this;
		//初始化View对象
		initView();
		//添加事件监听
		addEvent();
		// The result is posted rather than applied here, so the list is only filled once the main
		// looper reaches MSG_FINISH after onCreate returns.
		loadData();
	}
	
	/**
	 * Reads all rows through WirelessAppDao.findAllWirelessInfo on the calling thread and hands
	 * the list to the handler. Closing the database right after queuing the message leaves the
	 * list usable, because the message carries built NetItemInfo objects, not a cursor.
	 */
	private void loadData() {
		// 数据库加载
		WirelessAppDao.WirelessDataBaseHelper dataBaseHelper = new WirelessAppDao.WirelessDataBaseHelper(mActivity,1);
		// 数据库对象
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		// 加载数据
		ArrayList<NetItemInfo> tempList = WirelessAppDao.findAllWirelessInfo(db);
		// 发送消息
		handler.sendMessage(handler.obtainMessage(MSG_FINISH, tempList));
		dataBaseHelper.close();
		
		if(db != null){
			db.isOpen();
			db.close();
		}
	}


	/** 初始化View */
	private void initView() {
		listView = (ListView) findViewById(R.id.Wireless_App_Detail_Activity_ListView_WirelessApp);
		mButton_clear = (Button)findViewById(R.id.Wireless_App_Detail_Activity_Button_clearData);
	}


	private void addEvent() {
		mButton_clear.setOnClickListener(this);
	}

	/**
	 * 新建dailog显示项
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 清空流量确认对话框
		case ID_DIALOG_CLEARDATA: {
			// Managed dialog: the Activity calls onCreateDialog once for this id and shows the
			// same dialog again on later showDialog calls.
			dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.GLOBAL_STRING_WARN)
					.setMessage(R.string.TrafficData_Activity_cleardata_Dialog_info)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									WirelessAppDao.WirelessDataBaseHelper dataBaseHelper = new WirelessAppDao.WirelessDataBaseHelper(mActivity,1);
									SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
									WirelessAppDao.resetSoftValue(db);
									// Needs mNetInfoAdapter, which is only assigned when
									// MSG_FINISH has been handled.
									ArrayList<NetItemInfo> tempList = mNetInfoAdapter.getList();
									dataBaseHelper.close();
									if(db != null){
										db.isOpen();
										db.close();
									}
									// The items the adapter shows are zeroed in place, so every
									// row shows 0 without a reload; rows are neither removed nor
									// re-sorted.
									int size = tempList.size();
									for(int i = 0;i<size;++i){
										NetItemInfo tempInfo = tempList.get(i);
										tempInfo.receiveData = 0;//接受数据
										tempInfo.transmitData = 0;//传出数据
									}
									mNetInfoAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton(android.R.string.cancel, null).create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == mButton_clear.getId()){
			// 弹出对话框（确认操作）
			showDialog(ID_DIALOG_CLEARDATA);
		}
	}
	
	/** 线程处理图标加载 */
	private class LoadIconThread extends Thread {
		/** 参数 */
		private ArrayList<NetItemInfo> netItemInfos;


		public LoadIconThread(ArrayList<NetItemInfo> netItemInfos) {
			this.netItemInfos = netItemInfos;
		}

		/** run 方法 */
		@Override
		public void run() {
			// 参数判断
			if (netItemInfos != null) {
				// Runs off the main thread. It only writes each item's drawable field and leaves
				// view updates to MSG_REFRESH, because views may be touched only from the main
				// thread.
				int size = netItemInfos.size();
				PackageManager packageManager = Wireless_App_Detail_Activity.this.getPackageManager();
				for (int i = 0; i < size; i++) {
					NetItemInfo netItemInfo = netItemInfos.get(i);
					//加载应用程序图标
					try {
						// A package that is not installed throws NameNotFoundException. That item
						// keeps a null drawable and the loop goes on to the next one.
						PackageInfo packageInfo = packageManager.getPackageInfo(netItemInfo.packageName, 0);
						Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
						// 判断获取图标是否为空
						if (drawable == null) {
							// 图标为空获取默认图标
							drawable = packageManager.getDefaultActivityIcon();
						}
						netItemInfo.drawable = drawable;
						// One refresh per icon lets icons appear as they load; for example, 20
						// apps post 20 MSG_REFRESH messages.
						handler.sendEmptyMessage(MSG_REFRESH);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	
	/** 网络应用信息适配器 */
	public class NetItemInfoAdapter extends BaseAdapter {
		/** 上下文、LayoutInflater 与 ArrayList 对象 */
		protected Context context;
		protected LayoutInflater layoutInflater;
		/**
		 * Same list instance that MSG_FINISH built and passed to LoadIconThread, so icon writes
		 * and the dialog's zeroing show up here on notifyDataSetChanged.
		 */
		protected ArrayList<NetItemInfo> netItemInfos;
		/** 数目 */
		protected int mCount;
		/** 判断是否忙 */
		protected volatile boolean isBusy;

		/** 构造函数 */
		public NetItemInfoAdapter(Context context, ArrayList<NetItemInfo> netItemInfos) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.netItemInfos = netItemInfos;
		}
		
		/** 获取Net 对象列表 */
		private ArrayList<NetItemInfo> getList(){
			return netItemInfos;
		}

		@Override
		public int getCount() {
			return netItemInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return netItemInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses Wireless_App_Activity.ViewHolder, stored as the row's tag, to cache the row's
			// child views.
			Wireless_App_Activity.ViewHolder viewHolder;
			// 判断convertView是否为空以及是否含有tag
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new Wireless_App_Activity.ViewHolder();
				// 结合下面的tag,使用缓存机制
				convertView = layoutInflater.inflate(R.layout.netitem_info_adapter_item, null);
				// 加载appIcon 数据
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.NetInfoAdapter_item_imageView);
				// 加载appName 数据
				viewHolder.textView_Name = (TextView) convertView.findViewById(R.id.NetInfoAdapter_item_textView_Name);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.NetInfoAdapter_item_viewstub_checkbox);
				viewHolder.textView_Data = (TextView) convertView.findViewById(R.id.NetInfoAdapter_item_textView_Total);
				// The stub holding the received and sent text views is inflated only for a new
				// row; a recycled row already holds the inflated views through its ViewHolder.
				ViewStub viewStub = (ViewStub) convertView.findViewById(R.id.netitem_info_adapter_item_viewstub_id);
				View view = viewStub.inflate();
				viewHolder.textView_Rec = (TextView) view.findViewById(R.id.NetInfoAdapter_item_textView_Rec);
				viewHolder.textView_Tra = (TextView) view.findViewById(R.id.NetInfoAdapter_item_textView_Tra);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Wireless_App_Activity.ViewHolder) convertView.getTag();
			}
			// 获取项
			NetItemInfo netItemInfo = netItemInfos.get(position);
			if (netItemInfo != null) {
				// Until LoadIconThread sets the drawable, the image view keeps whatever the row
				// already shows.
				if (netItemInfo.drawable != null) {
					viewHolder.imageView.setImageDrawable(netItemInfo.drawable);
				}
				viewHolder.textView_Name.setText(netItemInfo.name);
				
				viewHolder.textView_Rec.setText(Formatter.formatFileSize(context, netItemInfo.receiveData));
				viewHolder.textView_Tra.setText(Formatter.formatFileSize(context, netItemInfo.transmitData));
				
				// The total is received plus transmitted bytes, for example 1024 + 2048 = 3072,
				// formatted by Formatter.formatFileSize.
				viewHolder.textView_Data.setText(Formatter.formatFileSize(context,netItemInfo.receiveData
								+ netItemInfo.transmitData));
			}
			// The check box in the shared row layout is always hidden in this list.
			viewHolder.checkBox.setVisibility(View.GONE);

			return convertView;
		}

		/** 清空 */
		public void clear() {
			netItemInfos.clear();
		}

		/** 添加对象 */
		public void add(NetItemInfo netItemInfo) {
			netItemInfos.add(netItemInfo);
		}

		/** 设置数目 */
		public void setCount(int count) {
			this.mCount = count;
		}
		

	}
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the main
	 * looper and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH: {
				/** 适配器设置 */
				// 从msg中获取集合并按流量排序
				@SuppressWarnings("unchecked")
				ArrayList<NetItemInfo> tempList = (ArrayList<NetItemInfo>) msg.obj;

				// Sorts by total traffic, largest first. For totals 300 and 500, compare returns
				// 1, so the 500 item goes ahead; equal totals give 0.
				Collections.sort(tempList, new Comparator<NetItemInfo>() {
					@Override
					public int compare(NetItemInfo item1,
							NetItemInfo item2) {
						return ((item2.receiveData + item2.transmitData) == (item1.receiveData + item1.transmitData)) ? 0
								: ((item2.receiveData + item2.transmitData) > (item1.receiveData + item1.transmitData)) ? 1
										: -1;
					}
				});
				// 新集合，用于保存信息
				ArrayList<NetItemInfo> tempWirelessList = new ArrayList<NetItemInfo>();
				int size = tempList.size();
				// UIDs already handled. Because the list is sorted, the first item seen for a UID
				// is its largest; for example, rows of 5 MB and 2 MB for one UID keep only the 5
				// MB row.
				ArrayList<Integer> uids = new ArrayList<Integer>();
				for (int i = 0; i < size; i++) {
					NetItemInfo tempInfo = tempList.get(i);
					if (!uids.contains(tempInfo.UID)) {
						// 过滤已经加载过Uid的,只有当接受数据或则发送数据大于0,并且不再uid里面
						if (tempInfo.receiveData > 0
								|| tempInfo.transmitData > 0) {
							tempWirelessList.add(tempInfo);
						}
						// The UID is recorded even when its first item has no traffic, so later
						// items of that UID are skipped as well.
						uids.add(tempInfo.UID);
					}
				}
				// Each MSG_FINISH builds a new adapter over the filtered list and replaces the one
				// on listView.
				mNetInfoAdapter = new NetItemInfoAdapter(mActivity,
						tempWirelessList);
				listView.setAdapter(mNetInfoAdapter);
				// 线程加载icon
				new LoadIconThread(tempWirelessList).start();
				break;
			}
			case MSG_REFRESH:{
				// Redraws the rows with whatever drawables have been set by now.
				mNetInfoAdapter.notifyDataSetChanged();
				break;
			}
			}
		}
	};
}
