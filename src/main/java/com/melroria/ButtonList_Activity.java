/*
 * Shows three setting entries and routes taps to the advanced monitor screen, a traffic-correction
 * dialog or an access-point tool dialog. onCreate binds to the traffic data service and onDestroy
 * unbinds it. The connection callbacks keep iTrafficServer set only while the service is
 * connected, and the correction dialog reads this month's usage through it. Each resume activates
 * the handlers of the application's set beans and each pause deactivates them, so the two steps
 * stay paired. It also serves the options menu, and on an ad callback it requests exchange data
 * and may add a banner that the Back key closes first.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.valrerix.opdatools.OpdaTools;
import cn.com.valrerix.opdatools.main.ADNotifier;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.ExchangeViewManager;
import com.melroria.adapter.SetListAdapter;
import com.melroria.dao.ApnSetDao;
import com.melroria.dao.CarrierDao;
import com.melroria.dao.ConnectDao;
import com.melroria.dao.TrafficDataDao;
import com.melroria.handler.GPRSViewHandler;
import com.melroria.model.ListButtonLayout;
import com.melroria.model.SetBean;
import com.melroria.notification.NetCounterNotification;
import com.melroria.service.ITrafficDataServer;
import com.melroria.service.SetBeanFactory;
import com.melroria.service.TrafficDataServer;
import com.melroria.use.ViewHandler;
import com.melroria.util.MenuOptionTool;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class ButtonList_Activity extends Activity implements ADNotifier {

	
    /**
     * Default preferences: the correction dialog reads the "flowDate" balance day from them and
     * writes the per-month "NetData_" offsets to them.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Remote traffic service proxy; null until onServiceConnected and again after
     * onServiceDisconnected, so each use must check it first.
     */
    private ITrafficDataServer iTrafficServer;
	private ListView setbuttonlist;
	private MainApplication mApp;
	private ListButtonLayout mListButtonLayout;
	
	/**
	 * Always this activity; the anonymous listeners and the handler use it as their context.
	 */
	private Activity activity;	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the correction and
	 * no-input dialogs remove and reopen each other by these ids.
	 */
	private static final int ID_DIALOG_SETACCESS = 128;
	private static final int ID_DIALOG_CORRECT = 129;
	private static final int ID_DIALOG_NOINPUT = 130;
	/**
	 * Menu ids are consecutive offsets from Menu.FIRST, added in onCreateOptionsMenu and matched
	 * in onOptionsItemSelected.
	 */
	private static final int ID_MENU_GUIDE = Menu.FIRST;
	private static final int ID_MENU_REFRESH = Menu.FIRST+1;
	private static final int ID_MENU_FEEDBACK = Menu.FIRST+2;
	private static final int ID_MENU_ABOUT = Menu.FIRST+3;
	private static final int ID_MENU_MYHOME = Menu.FIRST+4;
	private static final int ID_MENU_SHARE = Menu.FIRST+5;
	/**
	 * These two ids build notice dialogs that have only an OK button.
	 */
	private static final int ID_DIALOG_FLIPPER_NETCONTROL = 131;
	private static final int ID_DIALOG_FLIPPER_OTHERCONTROL = 132;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MainApplication) getApplication(); 
		setContentView(R.layout.buttonlist_activity);
		activity=this;
		// Passes this activity both as the context and as the ADNotifier that receives onShowAD,
		// with MINSDK (3) as the last argument.
		OpdaTools.onUpdate(this, "http://update.example/AndroidApp/netCounter/netCounter.xml", this.getPackageName(), this, MINSDK);
		sharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());
	
		
		// 绑定服务
		getApplicationContext().bindService(
				new Intent(ITrafficDataServer.class.getName()),
				serviceConnection, Context.BIND_AUTO_CREATE);

		
		// The bind above completes asynchronously, so iTrafficServer can still be null when the
		// user first opens the correction dialog.
		mListButtonLayout = new ListButtonLayout(findViewById(R.id.ButtonListActivity_layout), mApp);

		
		// initView must run before addEvent, because addEvent sets the click listener on the
		// ListView that initView looks up.
		initView();
		addEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 创建设置项的Handler
		createHandlers();
		
		// The layout is refreshed after the handlers are activated, on every resume, not only on
		// creation.
		mListButtonLayout.updateView(this);
	}

	/**
	 * For every bean in the application's shared list, takes its assigned handler or else one from
	 * SetBeanFactory and activates it with this activity. A bean whose activation throws is
	 * removed from that shared list, so it is gone for onPause and for later resumes. A bean for
	 * which neither source gives a handler is kept and left inactive.
	 */
	private void createHandlers() {
		final List<SetBean> setBeans = mApp.getSetBeans();
		final Iterator<SetBean> setBeanIterator = setBeans.iterator();
		while (setBeanIterator.hasNext()) {
			final SetBean setBean = setBeanIterator.next();
			final int id = setBean.id;
			ViewHandler handler = setBean.getAssignedHandler();
			if (handler == null) {
				handler = SetBeanFactory.createSettingHandler(setBean);
			}
			// 有些Button没有handler,是一个静态按钮：关闭
			if (handler != null) {
				try {
					handler.activate(this);
				} catch (Throwable e) {
					Log.e(TAG_DEBUG, "cannot activate: " + id, e);
					// Removing through the iterator rather than the list keeps the loop from
					// failing with ConcurrentModificationException.
					setBeanIterator.remove();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds through the application context, the same context that bound the service in
		// onCreate.
		getApplicationContext().unbindService(serviceConnection);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening to GPRS changes.
		this.gprsHandler.removeMessages(GPRSViewHandler.MSG_STATE_CHANGED);
		final List<SetBean> setBeans = mApp.getSetBeans();
		// Every bean is deactivated. Any exception from deactivate, including one from a missing
		// handler, is printed and the loop continues.
		for (int i = 0, size = setBeans.size(); i < size; i++) {
			final SetBean setBean = setBeans.get(i);
			try {
				setBean.getAssignedHandler().deactivate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG_DEBUG, "deactivate: " + setBean.id);
		}
	}
	
	
    /**
     * Created while the activity is constructed, so messages are handled on that thread.
     * GPRSViewHandler.MSG_STATE_CHANGED is turned into a GPRS state broadcast.
     */
    public Handler gprsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Only MSG_STATE_CHANGED is acted on; any other message is ignored.
			switch (msg.what) {
			case GPRSViewHandler.MSG_STATE_CHANGED: {
				Intent intent = new Intent(
						"com.cn.android.sampleuser.netbutton.handler.GPRS_STATE_CHANGED");
				// The broadcast carries no extras, so receivers learn only that the GPRS state
				// changed.
				activity.sendBroadcast(intent);
				break;
			}
			}
		}
	};
	
	/**
	 * Adds the entries in display order monitor (id 2), correct (id 1), net tool (id 3). addEvent
	 * dispatches by row position, not by bean id, so reordering these adds changes which action
	 * each row starts.
	 */
	private void initView() {
		setbuttonlist = (ListView) findViewById(R.id.setbuttonlist);	
		List<SetBean> caches = new ArrayList<SetBean>();
		SetBean correctBean = new SetBean(1,R.drawable.jiaozheng,R.string.ButtonList_Activitity_trafficdata_correct,"");    //流量校正
		SetBean monitorSetBean = new SetBean(2,R.drawable.jiankongset,R.string.ButtonList_Activitity_monitor_set,"");   //自定义流量监控
		SetBean netToolBean = new SetBean(3,R.drawable.jierudian,R.string.ButtonList_Activitity_net_tool,"");
		caches.add(monitorSetBean);
		caches.add(correctBean);
		caches.add(netToolBean);
		
		SetListAdapter adapter = new SetListAdapter(this);
		adapter.SetList(caches);			
		setbuttonlist.setAdapter(adapter);

		
		
	}
	
	
	/**
	 * Row 0 opens the advanced monitor settings, row 1 the correction dialog, row 2 the
	 * access-point chooser; other positions do nothing.
	 */
	private void addEvent() { 
		setbuttonlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				if(position==0){
					startActivity(new Intent(ButtonList_Activity.this,
							TrafficData_Advanced_Set_Activity.class));
					
				}else if (position==1) {
					showDialog(ID_DIALOG_CORRECT);
				}	
				else if(position==2){
					// 3 表示没有可用的SIM卡
					if(CarrierDao.getNowCarrier(activity)!=3)
					showDialog(ID_DIALOG_SETACCESS);
					else
						Toast.makeText(getApplicationContext(), R.string.MAINTABACTIVITY_SYSTEM_no_avaliable_point, Toast.LENGTH_LONG)
						.show();
				}
			}

		});
	}
	
	/**
	 * showDialog calls this once per id and caches the result; removeDialog drops the cache so the
	 * next showDialog rebuilds the dialog, which gives the correction dialog a new, empty
	 * EditText. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case ID_DIALOG_FLIPPER_NETCONTROL:
			dialog=new AlertDialog.Builder(activity)
			.setTitle(R.string.GLOBAL_STRING_NOTICE)
			.setPositiveButton(android.R.string.ok, null)
			.setMessage(R.string.ButtonList_Activitity_filpper_shortCut_switch_info)
			.create();
			break;
		case ID_DIALOG_FLIPPER_OTHERCONTROL:
			dialog=new AlertDialog.Builder(activity)
			.setTitle(R.string.GLOBAL_STRING_NOTICE)
			.setPositiveButton(android.R.string.ok, null)
			.setMessage(R.string.ButtonList_Activitity_flipper_short_set_info)
			.create();
			break;
		// The items come from the carrier-type array: indexes 0 to 2 replace the access-point list
		// with one carrier's set after a confirmation, 3 backs the list up and 4 restores it; any
		// later index does nothing.
		case ID_DIALOG_SETACCESS:
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.ButtonList_Activitity_net_tool_dialog_title))
					.setItems(R.array.ButtonList_Activitity_carrier_type,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								// The chooser is removed, not just dismissed, so it is built again
								// the next time it is shown.
								removeDialog(ID_DIALOG_SETACCESS);
								// Both DAOs are created on every choice, although each branch uses
								// only one of them.
								final ConnectDao apnService=new ConnectDao(ButtonList_Activity.this);
								final ApnSetDao as=new ApnSetDao(ButtonList_Activity.this);
								if(which==0){
									AlertDialog.Builder builder = new AlertDialog.Builder(ButtonList_Activity.this);
		                             builder.setTitle(R.string.GLOBAL_STRING_NOTICE).setMessage(R.string.ButtonList_Activitity_net_tool_dialog_Notice_Message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											// The access points are replaced only on OK. Cancel
											// leaves the list as it was.
											apnService.deleteAPNList();
											apnService.addChinaMobile_Access();
											Toast.makeText(ButtonList_Activity.this, R.string.ButtonList_Activitity_add_apnsuccess, Toast.LENGTH_SHORT).show();
										}
		                            	 
		                             }).setNegativeButton(android.R.string.cancel, null).show();
									
								}else if(which==1){
									// Same confirm-then-replace flow as index 0, differing only in
									// the access set added after deleteAPNList.
									AlertDialog.Builder builder = new AlertDialog.Builder(ButtonList_Activity.this);
		                             builder.setTitle(R.string.GLOBAL_STRING_NOTICE).setMessage(R.string.ButtonList_Activitity_net_tool_dialog_Notice_Message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											apnService.deleteAPNList();
											apnService.addChinaUnion_Access();
											Toast.makeText(ButtonList_Activity.this, R.string.ButtonList_Activitity_add_apnsuccess, Toast.LENGTH_SHORT).show();
										}
		                            	 
		                             }).setNegativeButton(android.R.string.cancel, null).show();
								}else if(which==2){
									AlertDialog.Builder builder = new AlertDialog.Builder(ButtonList_Activity.this);
		                             builder.setTitle(R.string.GLOBAL_STRING_NOTICE).setMessage(R.string.ButtonList_Activitity_net_tool_dialog_Notice_Message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											apnService.deleteAPNList();
											apnService.addChinaTele_Access();
											Toast.makeText(ButtonList_Activity.this, R.string.ButtonList_Activitity_add_apnsuccess, Toast.LENGTH_SHORT).show();
										}
		                            	 
		                             }).setNegativeButton(android.R.string.cancel, null).show();
									
								}else if(which==3){
								// Backup and restore run at once, with no confirmation step.
								as.saveApnList();
								Toast.makeText(ButtonList_Activity.this,
										getResources().getString(R.string.ButtonList_Activitity_backup_success), Toast.LENGTH_SHORT)
										.show();
								}else if(which==4){
								as.resumeApn();
								Toast.makeText(ButtonList_Activity.this,
										getResources().getString(R.string.ButtonList_Activitity_reduction_success), Toast.LENGTH_SHORT)
								.show();	
								}
							}
							
						}).create();
			break;
		// Reached when the correction input is empty or not a number; OK reopens a newly built
		// correction dialog.
		case ID_DIALOG_NOINPUT:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.GLOBAL_STRING_NOTICE)
					.setMessage(
							R.string.ButtonList_Activitity_net_tool_dialog_no_input
									)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(ID_DIALOG_NOINPUT);
									showDialog(ID_DIALOG_CORRECT);
								}
							}).create();
			break;
		case ID_DIALOG_CORRECT:
			{
				
				// The notification is cancelled only while the dialog is being built; when a
				// cached correction dialog is shown again, this step does not run.
				final NotificationManager nMgt = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				NetCounterNotification note = new NetCounterNotification(this,
						nMgt);
				note.cancel();
				
				View editview = LayoutInflater
				.from(this)
				.inflate(
						R.layout.buttonlist_activity_trafficdata_correct,
						null);
				final EditText editText = (EditText) editview
						.findViewById(R.id.buttonlist_activity_editText_correctData);
				dialog = new AlertDialog.Builder(this).setTitle(
			
						R.string.ButtonList_Activitity_trafficdata_correct)
						.setView(editview).setPositiveButton(
								android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String correctData_text = editText
												.getText().toString();
										// An empty field goes to the no-input notice without
										// touching the service or the preferences.
										if (correctData_text != null
												&& correctData_text
														.equals("")) {
											removeDialog(ID_DIALOG_CORRECT);
											showDialog(ID_DIALOG_NOINPUT);
										} else if (iTrafficServer == null) {
											// The traffic service is not connected: this month's count is
											// unknown, so nothing is stored.
											Toast.makeText(ButtonList_Activity.this, R.string.GLOBAL_STRING_TRY_LATER, Toast.LENGTH_SHORT).show();
										} else {
											try {
												long nowMonthValue=iTrafficServer.getMonthGPRSData();
												// The input is scaled by 1024*1024 and the fraction
												// is cut off by the long cast: "50" gives 52428800,
												// "1.5" gives 1572864.
												long correctOffset=(long) (Float.parseFloat(correctData_text)*1024*1024);
												// The stored offset is input minus the service's
												// month count: with 52428800 entered and 20971520
												// reported, 31457280 is saved. An input below the
												// current count gives a negative offset.
												correctOffset-=nowMonthValue; //记录需要增加的流量数据
												
												//先判断下，校正日是不是本月。默认是1号校正。
												Calendar calendar=Calendar.getInstance();
												Calendar cloCalendar=(Calendar) calendar.clone();
												// add keeps the day within a shorter month (31
												// March gives 28 February) and rolls January back
												// to December of the previous year.
												cloCalendar.add(Calendar.MONTH, -1);
												
												String tableName = TrafficDataDao.getTableNameByDate(calendar.getTimeInMillis());
												String lastMonthTableName = TrafficDataDao.getTableNameByDate(cloCalendar.getTimeInMillis()); 
												// The balance day defaults to "1"; a stored value
												// that is not an integer throws
												// NumberFormatException, which the catch below
												// answers with the no-input notice.
												int balanceDay=Integer.parseInt(sharedPreferences.getString("flowDate", "1"));
												
												// On or after the balance day the period belongs to
												// this month's table; before it, to last month's.
												// For example, with balance day 15 on the 10th, the
												// key uses last month's table name.
												if (calendar.get(Calendar.DAY_OF_MONTH) >= balanceDay)
													sharedPreferences.edit()
															.putLong("NetData_"
																	+ tableName, correctOffset)
															.commit();
												else 
													sharedPreferences.edit()
													.putLong("NetData_"
															+ lastMonthTableName, correctOffset)
													.commit();		
												
												// Starts TrafficDataServer explicitly once the
												// offset is committed, in addition to the binding
												// made in onCreate.
												Intent intent = new Intent(ButtonList_Activity.this,
														TrafficDataServer.class);
												startService(intent);
											} catch (RemoteException e) {
												e.printStackTrace();
												Toast.makeText(ButtonList_Activity.this, R.string.GLOBAL_STRING_TRY_LATER, Toast.LENGTH_SHORT).show();
											} catch (NumberFormatException e) {
												// Not a number, e.g. only ".": the notice asks for the
												// used traffic again.
												removeDialog(ID_DIALOG_CORRECT);
												showDialog(ID_DIALOG_NOINPUT);
											}
											
										}
									}
								}).setNegativeButton(android.R.string.no, null)
						.create();

			}
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	
	
	
	
	/**
	 * Items appear in the order they are added here, not in id order.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(0,ID_MENU_GUIDE,0, R.string.TrafficData_Activity_menu_guide); 
		menu.add(0, ID_MENU_REFRESH, 0, R.string.GLOBAL_STRING_SOFT_UPDATE);
		menu.add(0, ID_MENU_MYHOME, 0, R.string.GLOBAL_STRING_MY_HOME);
		menu.add(0, ID_MENU_SHARE, 0, R.string.GLOBAL_STRING_SHARESOFTWARE);
		menu.add(0, ID_MENU_FEEDBACK, 0, R.string.Wireless_App_Activity_menu_feedback);
		menu.add(0, ID_MENU_ABOUT, 0, R.string.Wireless_App_Activity_menu_about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch(item.getItemId()){
		case ID_MENU_GUIDE:
		  Intent intentGuide=new Intent(activity,Guide_Frist_Acvitity.class);
		  startActivity(intentGuide);
		  // The guide opens and this activity finishes, so Back from the guide does not come back
		  // here.
		  finish();
		  break;
		case ID_MENU_REFRESH:
			MenuOptionTool.refreshNetManager(activity);
			break;
		case ID_MENU_MYHOME:
			MenuOptionTool.goHome(activity,"http://www.home.example" );

			break;
		case ID_MENU_FEEDBACK:
			MenuOptionTool.feedBack(activity);
			break;
		case ID_MENU_ABOUT:
			MenuOptionTool.showAbout(activity);
			break;
		case ID_MENU_SHARE:
			MenuOptionTool.sharedMyAPP(activity);

			break;
		}
			
		// Every item, handled or not, ends by returning the value of the superclass call.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A safer alternative to Context.startActivity(Intent), wraps startActivity
	 * into a try catch and attempts to start several Intents in a successive
	 * order, failing silently if all attempts throw exceptions
	 * 
	 * 
	 * 一种更安全的创建的选择Context.startActivity（意图）包裹startActivity
	 * 到一个try catch，并试图开始的意图在某次命令中
	 * 静默失败，如果所有的尝试都抛出了异常
	 * 
	 * 
	 * @param intents
	 *            the intents in the order of precedence
	 * @return true if one of the intents was started
	 */
	public boolean startActivitiesSafely(Intent... intents) {
		boolean started = false;
		for (int size = intents.length, i = 0; i < size; i++) {
			try {
				final Intent intent = intents[i];
				startActivity(intent);
				started = true;
				break;
			} catch (Exception e) {
				// Only the last failure is logged; failures of earlier intents pass silently to
				// the next intent.
				if (i + 1 == size) {
					Log.e(TAG_DEBUG, "cannot launch activity", e);
				}
			}
		}
		return started;
	}

	/** 流量数据服务的ServiceConnection */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect so the correction dialog falls back to the try-later toast.
			iTrafficServer = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the binder into the AIDL interface used for getMonthGPRSData.
			iTrafficServer = ITrafficDataServer.Stub.asInterface(service);
		}
	};
	/**广告视图管理*/
	private ExchangeViewManager exchangeViewManager = null;
	
	@Override
	public void onShowAD(int type) {
		switch (type) {
		case 1:
			try {
				getExchangeBanner(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				getExchangeBanner(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * The request is asynchronous; on each response the view manager is created if it does not
	 * exist yet. For any nonzero status it sets both static flags and adds the exchange view to
	 * the main layout with the requested type.
	 */
	private void getExchangeBanner(int type) {
		ExchangeDataService.requestDataAsyn(this,
				new ExchangeDataRequestListener() {
					@Override
					public void dataReceived(int statusCode) {
						if (exchangeViewManager == null)
							exchangeViewManager = new ExchangeViewManager();
						
						if (statusCode != 0) {
							ExchangeConstants.blur_switcher = true;
							MobclickAgent.LOCATION_OPEN=false;
							RelativeLayout MainLayout = (RelativeLayout) findViewById(R.id.gridview_main_layout);
							exchangeViewManager.addView(ButtonList_Activity.this,
									MainLayout, type);
						}
					}
				});
	}
	
	/**
	 * The first Back press, not a repeat, while the exchange view is open toggles that view and
	 * consumes the event; all other key events take normal dispatch, so the next Back leaves the
	 * screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		/**当前显示悬浮广告，按返回的时候先主动关闭广告 再次按返回才界面*/
		boolean isPop = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (exchangeViewManager != null 
					&& exchangeViewManager.isOpen()) {
				exchangeViewManager.toggle();
				isPop = true;
			}
		}
		return isPop?isPop:super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * Log tag used by createHandlers, onPause and startActivitiesSafely.
	 */
	private static final String TAG_DEBUG = "test";
	private boolean doubleClickExit = false;
	/**
	 * Passed to OpdaTools.onUpdate in onCreate.
	 */
	private int MINSDK=3;
	
	
	
}
