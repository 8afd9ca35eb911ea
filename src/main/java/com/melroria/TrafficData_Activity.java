/*
 * Shows this device's mobile-data and Wi-Fi usage for today, this week and this month as two drawn
 * tables, plus a progress bar for the month's mobile use against a monthly plan size read from
 * preferences. In onCreate the activity binds to the traffic service. Once connected, it registers
 * the client stub, whose callbacks arrive off the main thread and are turned into messages for the
 * handler. The handler copies each record into the shared fields, updates the percentage and
 * progress bar, and invalidates both table views, whose onDraw reads those fields. A menu dialog
 * asks the service to clear stored traffic, zeroes a stored correction value, and restarts the
 * service.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;
import com.melroria.service.ITrafficDataClient;
import com.melroria.service.ITrafficDataServer;
import com.melroria.service.TrafficDataServer;
import com.melroria.util.Jprint;
import com.melroria.util.MenuOptionTool;
import com.melroria.util.SizeTool;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用程序的主界面，以表格的形式显示今天、本周和本月的流量记录。
 */

public class TrafficData_Activity extends Activity implements View.OnClickListener {

    // 定义各个菜单的id号
    private static final int ID_MENU_CLEAR = Menu.FIRST;
    private static final int ID_MENU_REFRESH = Menu.FIRST + 1;
    private static final int ID_MENU_MYHOME = Menu.FIRST + 2;
    private static final int ID_MENU_SHARE = Menu.FIRST + 3;
    private static final int ID_MENU_FEEDBACK = Menu.FIRST + 4;
    private static final int ID_MENU_ABOUT = Menu.FIRST + 5;
	
	/**
	 * Dialog id passed to showDialog from the menu and matched in onCreateDialog; the Activity
	 * creates this managed dialog once and reuses it.
	 */
	private static final int ID_DIALOG_CLEARDATA = 4;

    /**
     * Tapping either "today" title opens a pie-chart dialog for that day's record.
     */
    private TextView mTextView_GPRS_Today, mTextView_WIFI_Today;
    private LinearLayout mLinearLayout_month_GPRSView, mLinearLayout_month_WIFI_View;
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * Custom table views built in initView and hosted by the two layout containers; the handler
     * and onResume call invalidate on them to repaint with the latest fields.
     */
    private GPRSView mGPRSView;
    private WIFIView mWIFIView;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Label that receives the localized month-use percentage formatted in the handler.
     */
    private TextView textView_progressValue;
    private ProgressBar progressBar;
    private ImageView mImageView_WIFIDetail;
    private ImageView mImageView_GPRSDetail;
    private SharedPreferences sharedPreferences;// 获取应用首选项对象

    /**
     * When true, the day-detail dialog uses fixed pixel sizes instead of sizes derived from the
     * screen.
     */
    protected boolean isQVGA;
    protected int mMyHeight;// 我的绘图区域的高度
    protected int mHeight;// 当前屏幕高度
    protected int mWidth;// 当前屏幕宽度
    /**
     * Held so inner classes and listeners can pass the activity as a Context.
     */
    protected Activity mActivity;

    // 以下变量总流量--单位为byte
    protected long mGPRS_used_value;
    protected long mWIFI_used_value;
    protected long mGPRS_WEEK_used_value;
    protected long mWIFI_WEEK_used_value;
    protected long mGPRS_Month_used_value;
    protected long mWIFI_Month_used_value;

    // 以下变量流量套餐大小--单位为 byte
    protected long combo_value_Month;
    /**
     * Daily allowance in bytes. Shown in the GPRS table's "remain" cell for today only when
     * isDayLimit is set.
     */
    protected long combo_value_Day;

    // 套餐月-日-在界面上的显示值--单位为MB
    private String combo_text_Month;
    private String combo_text_Today;
    
    /**
     * Monthly plan minus this month's mobile use, clamped at 0 in the handler. Shown in the month
     * column and, without a day limit, in the today column.
     */
    protected long comboRemained;
    /**
     * Monthly plan minus this week's mobile use, clamped at 0; the week column's "remain" cell.
     */
    protected long comboWeekRemained;
    /**
     * Recomputed on every GPRS table draw from combo_value_Day and today's mobile use.
     */
    private long today_remain = 0;

    protected boolean isDayLimit;// 是否计算天流量限制

    /**
     * recordItemAtTime holds the last record the handler received. The other six are copies kept
     * per period and network type, and each stays null until its first message arrives, which
     * keeps the tables showing the placeholder text.
     */
    protected RecordItem recordItemAtTime, todayGPRS, todayWIFI;
    protected RecordItem monthGPRS, monthWIFI;
    protected RecordItem weekGPRS, weekWIFI;


    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up the views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafficdata_activity);
       
        mActivity = this;
        
        // Screen size comes from the application object. Each table gets a quarter of the screen
        // height, so an 800 px tall screen gives 200 px tables.
        mWidth = ((MainApplication) getApplication()).getWidth();
        mHeight = ((MainApplication) getApplication()).getHeight();
        mMyHeight = mHeight / 4;
        
        isQVGA = ((MainApplication) getApplication()).isQVGA();
        sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();
        // Both plan sizes are stored as text in megabytes with default "0". A non-numeric value
        // makes the parse below throw.
        combo_text_Month = sharedPreferences.getString("combodata", "0");
        combo_text_Today = sharedPreferences.getString("todayFlowVlue", "0");
        isDayLimit = sharedPreferences.getBoolean("todayFlowStop_key", false);

        mDisplayMetrics = getResources().getDisplayMetrics();

        // An empty month value means no plan (0 bytes). Otherwise the int MB count is multiplied
        // by long factors, so the product is computed in long. For example, 3000 MB gives
        // 3,145,728,000 bytes, beyond the int range.
        if (combo_text_Month.equals("")) {
            combo_value_Month = 0;
        } else {
            // 1M = 1024*1024 in Byte
            combo_value_Month = Integer
                    .parseInt(combo_text_Month) * 1024L * 1024L;
        }
        
        // An empty daily value falls back to the whole monthly plan. A number may have a fraction,
        // such as "1.5", which gives 1,572,864 bytes.
        if (combo_text_Today.equals("")) {
            combo_value_Day = combo_value_Month;
        } else {
            combo_value_Day = (long) (Float
                    .parseFloat(combo_text_Today) * 1024L * 1024L);
        }
        
        // Views must exist and listeners must be attached before binding. The service can call
        // back soon after binding, and the handler then touches the progress views and tables.
        initView();
        addEvent();
        
        // Binding through the application context ties the connection to the application, so
        // onDestroy unbinds through the same context. BIND_AUTO_CREATE starts the service if
        // needed, and registration happens in onServiceConnected.
        getApplicationContext().bindService(new Intent(ITrafficDataServer.class.getName()), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
	protected void onResume() {
    	// Re-reads the plan settings on every return to the screen, here from the default
    	// preferences, so changes made elsewhere show without a new message from the service.
    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	 combo_text_Month = sharedPreferences.getString("combodata", "0");
         combo_text_Today = sharedPreferences.getString("todayFlowVlue", "0");
         isDayLimit = sharedPreferences.getBoolean("todayFlowStop_key", false);
         
         // Same conversion as in onCreate: megabytes to bytes, with an empty month value meaning 0
         // and an empty day value falling back to the month.
         if (combo_text_Month.equals("")) {
             combo_value_Month = 0;
         } else {
             // 1M = 1024*1024 in Byte
             combo_value_Month = Integer
                     .parseInt(combo_text_Month) * 1024L * 1024L;
         }
         
         if (combo_text_Today.equals("")) {
             combo_value_Day = combo_value_Month;
         } else {
             combo_value_Day = (long) (Float
                     .parseFloat(combo_text_Today) * 1024L * 1024L);
         }
    	// Repaints both tables so the "remain" cells use the new plan sizes right away. Values the
    	// handler derived earlier, such as comboRemained, are kept until the next message.
    	mGPRSView.invalidate();
    	 mWIFIView.invalidate();
		super.onResume();
	}
    
    @Override
	protected void onDestroy() {
		// The callback is removed only if a connection was made. A RemoteException here is
		// printed, and unbinding still runs.
		try {
			if (iTrafficServer != null) {
				iTrafficServer.unregisterCallback(client);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Unbinds the connection made in onCreate; the field is nulled only if the service
		// disconnects by itself.
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}
    
    /**
     * 创建层次布局管理器对象并进行一些初始化操作，如设置按钮监听器等
     */
    private void initView() {
        // 获取TextView 当前流量和总流量 视图
        textView_progressValue = (TextView) findViewById(R.id.TrafficData_Activity_textView_progress);// 显示当前使用是套餐百分比
        progressBar = (ProgressBar) findViewById(R.id.TrafficData_Activity_progressBar);// 使用情况进度条

        mImageView_WIFIDetail = (ImageView) findViewById(R.id.TrafficData_Activity_WIFI_ImageView_day);
        mImageView_GPRSDetail = (ImageView) findViewById(R.id.TrafficData_Activity_2G3G_ImageView_month);
        mTextView_GPRS_Today = (TextView) findViewById(R.id.TrafficData_Activity_TextView_GPRS_title);
        mTextView_WIFI_Today = (TextView) findViewById(R.id.TrafficData_Activity_TextView_WIFI_title);

        mLinearLayout_month_GPRSView = (LinearLayout) findViewById(R.id.TrafficData_Activity_month_GPRS_View);
        mLinearLayout_month_WIFI_View = (LinearLayout) findViewById(R.id.TrafficData_Activity_month_WIFI_View);

        // Both tables are created in code and added with full width and the quarter-screen height,
        // which matches the cell arithmetic in their onDraw.
        mGPRSView = new GPRSView(mActivity);
        mWIFIView = new WIFIView(mActivity);
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                mMyHeight);
        mLinearLayout_month_GPRSView.addView(mGPRSView, mLayoutParams);
        mLinearLayout_month_WIFI_View.addView(mWIFIView, mLayoutParams);

        // With a max of 100, the handler's progress value is a whole percent, and values above 100
        // are clamped.
        progressBar.setMax(100);// 设置进度条最大值，单位是%
    }

    /**
     * 为项目中所需要 的组件添加无参事件
     */
    private void addEvent() {

        // All six clickable views share this activity as listener; onClick tells them apart by id.
        mImageView_WIFIDetail.setOnClickListener(this);
        mImageView_GPRSDetail.setOnClickListener(this);
        mTextView_GPRS_Today.setOnClickListener(this);
        mTextView_WIFI_Today.setOnClickListener(this);

        findViewById(R.id.TrafficData_Activity_TextView_GPRS_detail)
                .setOnClickListener(this);
        findViewById(R.id.TrafficData_Activity_TextView_WIFI_detail)
                .setOnClickListener(this);
    }

    /**
     * 
     * @param tempRecordItem
     *            : the record whose detail is shown
     */
    public void showTodayDetail(RecordItem tempRecordItem) {
        // A null record, as when a "today" title is tapped before the service has sent that day's
        // data, shows nothing.
        if (tempRecordItem != null) {

            LayoutInflater layoutInflater = LayoutInflater
                    .from(getApplicationContext());
            View view = layoutInflater.inflate(R.layout.trafficdata_dayview,
                    null);

            TextView transmitView = (TextView) view
                    .findViewById(R.id.trafficdata_dayview_dialog_cmda);
            TextView receiveView = (TextView) view
                    .findViewById(R.id.trafficdata_dayview_dialog_wifi);
            TextView totalView = (TextView) view
                    .findViewById(R.id.trafficdata_dayview_dialog_total);

            LinearLayout linearLayout = (LinearLayout) view
                    .findViewById(R.id.trafficdata_dayview_layout_TrafficDataView);

            LinearLayout.LayoutParams params = null;
            // The pie container is either a fixed 200 by 120 px or the screen width minus 20 by
            // half of the height minus 80. TrafficDayView centres its circle using the same
            // screen-based figures.
            if (isQVGA) {
                params = new LinearLayout.LayoutParams(200, 120);
            } else {
                params = new LinearLayout.LayoutParams(mWidth - 20, (mHeight - 80) / 2);
            }
            // Index 0 puts the pie view before the layout's existing children.
            linearLayout.addView(new TrafficDayView(mActivity, tempRecordItem), 0,
                    params);

            long transmitData = tempRecordItem.getTransmitData();
            long receiveData = tempRecordItem.getReceiveData();
            // Counters are written only when both are non-negative; otherwise the three labels
            // keep their layout text.
            if (transmitData >= 0 && receiveData >= 0) {
                transmitView.setText(Formatter.formatFileSize(mActivity, transmitData));
                receiveView.setText(Formatter.formatFileSize(mActivity, receiveData));
                totalView.setText(Formatter.formatFileSize(mActivity, TrafficDataDao
                        .getTotalData(tempRecordItem)));
            }

            // A fresh dialog is built on each tap and is not managed by onCreateDialog.
            new AlertDialog.Builder(this).setView(view).setPositiveButton(
                    android.R.string.ok, null).show();
        }
    }

    /**
     * 跳转到包名为packageName，且类名为className的应用程序，跳转方式为启动activity
     */
    public void sendIntent(String packageName, String className) {
        // Builds a launcher-style main intent aimed at the exact component named by the two
        // arguments.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        // A new task is requested so the target app starts in its own task stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 开始新的任务栈
        startActivity(intent);
    }

    /**
     * 实现接口OnClickListener 中的方法，对所有组件指定单击事件
     */
    @Override
    public void onClick(View v) {
        // Both detail launches open the same month-detail activity. The EXTRA_UID value tells them
        // apart: 1 for the Wi-Fi image or text, 0 for the GPRS ones.
        int id = v.getId();
        if (id == mImageView_WIFIDetail.getId()
                || id == R.id.TrafficData_Activity_TextView_WIFI_detail) {
            Intent intent = new Intent(TrafficData_Activity.this,
                    TrafficData_MothDetail_Activity.class);
            intent.putExtra(Intent.EXTRA_UID, 1);
            startActivity(intent);
        } else if (id == mImageView_GPRSDetail.getId()
                || id == R.id.TrafficData_Activity_TextView_GPRS_detail) {
            Intent intent = new Intent(TrafficData_Activity.this,
                    TrafficData_MothDetail_Activity.class);
            intent.putExtra(Intent.EXTRA_UID, 0);
            startActivity(intent);
        } else if (id == mTextView_GPRS_Today.getId()) {
            // todayGPRS and todayWIFI may still be null here; showTodayDetail then does nothing.
            showTodayDetail(todayGPRS);
        } else if (id == mTextView_WIFI_Today.getId()) {
            showTodayDetail(todayWIFI);
        }
    }

    // ********************************************************************************
    // Android 菜单的处理 由OnCreateOptionsMenu 和 onOptionsItemSelected
    // 共同完成
    // ********************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 在这里添加菜单选项
        super.onCreateOptionsMenu(menu);
		// Adds six items whose ids run consecutively from Menu.FIRST, in display order. Each id is
		// handled in onOptionsItemSelected.
		menu.add(Menu.NONE, ID_MENU_CLEAR, Menu.NONE,
				R.string.TrafficData_Activity_menu_clear);
		menu.add(Menu.NONE, ID_MENU_REFRESH, Menu.NONE,
				R.string.GLOBAL_STRING_SOFT_UPDATE);
		menu.add(Menu.NONE, ID_MENU_MYHOME, Menu.NONE,
				R.string.GLOBAL_STRING_MY_HOME);
		menu.add(Menu.NONE, ID_MENU_SHARE, Menu.NONE,
				R.string.GLOBAL_STRING_SHARESOFTWARE);
		menu.add(Menu.NONE, ID_MENU_FEEDBACK, Menu.NONE,
				R.string.Wireless_App_Activity_menu_feedback);
		menu.add(Menu.NONE, ID_MENU_ABOUT, Menu.NONE,
				R.string.Wireless_App_Activity_menu_about);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item delegates to a MenuOptionTool helper, except the clear item, which opens the
        // confirmation dialog.
        switch (item.getItemId()) {
		case ID_MENU_ABOUT:
			MenuOptionTool.showAbout(mActivity);
			break;
		case ID_MENU_FEEDBACK:
			MenuOptionTool.feedBack(mActivity);
			break;
		case ID_MENU_MYHOME:
			MenuOptionTool.goHome(mActivity, "http://www.homepage.example");
			break;
		case ID_MENU_SHARE:
			MenuOptionTool.sharedMyAPP(mActivity);
			break;
		case ID_MENU_REFRESH:
			MenuOptionTool.refreshNetManager(mActivity);
			break;
		case ID_MENU_CLEAR: {
			showDialog(ID_DIALOG_CLEARDATA);

		}
			break;
		default:
			break;
		}
        // The superclass result is returned for every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the clear-data id gets a dialog; any other id falls through to the superclass.
        switch (id) {
		case ID_DIALOG_CLEARDATA:
			return new AlertDialog.Builder(mActivity)
					.setTitle(R.string.GLOBAL_STRING_WARN)
					.setMessage(R.string.TrafficData_Activity_cleardata_Dialog_info)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// Clears the service's stored traffic up to the current
										// time. If the service is not bound, iTrafficServer is
										// null and the resulting exception skips every step below.
										iTrafficServer.clearTrafficData((new Date())
												.getTime());
										Calendar cl = Calendar.getInstance();
										Calendar cloCalendar = (Calendar) cl
												.clone();
										// add keeps the day within a shorter month (31 March gives
										// 28 February) and gives December of the year before in
										// January.
										cloCalendar
												.add(Calendar.MONTH, -1);
										// Table names for this month and last month are derived
										// from the two timestamps by TrafficDataDao.
										String tableName = TrafficDataDao
												.getTableNameByDate(cl
														.getTimeInMillis());
										String lastMonthTableName = TrafficDataDao
												.getTableNameByDate(cloCalendar
														.getTimeInMillis());
										// The billing start day is stored as text with default
										// "1", so by default the current month is always chosen.
										int balanceDay = Integer
												.parseInt(sharedPreferences
														.getString("flowDate",
																"1"));
										// Before the billing day, the current period still belongs
										// to last month's table. With a billing day of 15 and
										// today being the 10th, last month's key is zeroed; on the
										// 15th or later, this month's key is.
										if (cl.get(Calendar.DAY_OF_MONTH) >= balanceDay) {
											Jprint.print( "设置本月的校正流量为0");
											// 设置本月的校正流量为0
											sharedPreferences.edit()
													.putLong(
															"NetData_" + tableName,
															0).commit();
										} else {
											Jprint.print( "----------------设置上月的校正流量为0");
											// 设置上月的校正流量为0
											sharedPreferences
													.edit()
													.putLong(
															"NetData_"
																	+ lastMonthTableName,
															0).commit();
										}
										// Starting the service after the reset lets it run with
										// the cleared data. A RemoteException earlier skips both
										// the preference reset and this restart.
										startService(new Intent(mActivity,
												TrafficDataServer.class));
									} catch (RemoteException e) {
										e.printStackTrace();
									} catch (Exception e) {
										// E.g. the service not connected: nothing was cleared.
										Toast.makeText(mActivity, R.string.GLOBAL_STRING_TRY_LATER, Toast.LENGTH_SHORT).show();
									}

								}
							}).setNegativeButton(android.R.string.cancel,
							null).create();

		default:
			break;
		}
        return super.onCreateDialog(id);
    }

    // ********************************************************************************

    /**
     * GPRS 数据总流量表格的View
     * 
     */
    public class GPRSView extends View {
        /**
         * The two-argument constructor supports layout inflation; the activity itself uses the
         * one-argument form.
         */
        public GPRSView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GPRSView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawColor(Color.TRANSPARENT);
            // The table is a 4 by 5 grid: column 0 holds row labels, columns 1 to 3 hold today,
            // week and month. Row 0 is the header, and rows 1 to 4 hold transmit, receive, used
            // and remain. A 480 by 800 screen gives cells of 120 by 40.
            float item_X = mWidth / 4.0f;// 每个格子的宽度
            float item_Y = mMyHeight / 5.0f;// 每个格子的长度
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setStyle(Paint.Style.FILL);// 填充样式 将要画的图形内部全部填充
            paint.setTextSize(new TextView(mActivity).getTextSize());
            // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so this is 4 px
            // and dp1 below is 1 px.
            float paintWidth = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_PX, 4,
                    mDisplayMetrics);
            paint.setColor(Color.parseColor("#ff4A4A4A"));
            float dp1 = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_PX, 1,
                    mDisplayMetrics);
            paint.setStrokeWidth(dp1);
            Paint paint2 = new Paint(paint);
            paint2.setColor(Color.WHITE);// 高亮度线条

            // 画表格横线
            for (int i = 1; i < 5; i++) {
                canvas.drawLine(0, i * item_Y - 5, mWidth, i * item_Y - 5,
                        paint);
                canvas.drawLine(0, i * item_Y - 5 + dp1, mWidth, i * item_Y
                        - 5 + dp1, paint2);
            }

            // 画表头下面的矩形
            paint.setColor(Color.parseColor("#ff6C9808"));
            // Header boxes fill columns 1 to 3 of row 0, inset by 2 px on each side and ending at
            // four fifths of the row height.
            for (int i = 1; i < 4; i++) {// 画表头上部的矩形
                canvas.drawRect(2 + i * item_X, paintWidth, (i + 1) * item_X - 2,
                        item_Y * 4 / 5, paint);
            }
            paint.setColor(Color.parseColor("#ff4A4A4A"));
            // Label boxes fill column 0 of rows 1 to 4, starting 3 px above each row boundary.
            for (int i = 1; i < 5; i++) {// 画表头左边的矩形
                canvas.drawRect(2, i * item_Y - 3, item_X - 2, (i + 1) * item_Y
                        - item_Y / 4, paint);
            }

            // 写各个格子的文本信息
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);// 选取颜色
            // Text is centre-aligned, so x is a column midpoint, such as item_X * 1.5 for the
            // today column. y is half a row down, so the text baseline sits mid-cell.
            canvas.drawText(getString(R.string.GLOBAL_STRING_TODAY),
                    item_X / 2 + item_X, item_Y / 2 + paintWidth, paint);
            canvas.drawText(getString(R.string.GLOBAL_STRING_CURRENT_WEEK),
                    item_X * 2 + item_X / 2, item_Y / 2 + paintWidth, paint);
            canvas.drawText(getString(R.string.GLOBAL_STRING_CURRENT_MONTH),
                    item_X * 3 + item_X / 2, item_Y / 2 + paintWidth, paint);
            canvas.drawText(
                    getString(R.string.TrafficDataDetails_Activity_trasmit),
                    item_X / 2, item_Y / 2 + item_Y, paint);
            canvas.drawText(
                    getString(R.string.TrafficDataDetails_Activity_receive),
                    item_X / 2, item_Y * 2 + item_Y / 2, paint);
            canvas.drawText(getString(R.string.GLOBAL_STRING_ALREADY_USE),
                    item_X / 2, item_Y * 3 + item_Y / 2, paint);
            canvas.drawText(getString(R.string.GLOBAL_STRING_REMAIN),
                    item_X / 2, item_Y * 4 + item_Y / 2, paint);

            paint.setColor(Color.BLACK);
            // Until all three GPRS period records and a first message have arrived, the twelve
            // data cells show the placeholder string.
            if (recordItemAtTime == null || todayGPRS == null || monthGPRS == null || weekGPRS == null) {
                // 避免在服务没有启动和服务没有往该activity传输数据之前就开始绘图的问题
                for (int i = 1; i < 4; i++) {
                    for (int j = 1; j < 5; j++) {
                        canvas
                                .drawText(
                 getString(R.string.GLOBAL_STRING_CALCULATE),
                                        i * item_X + item_X / 2, j * item_Y
                                                + item_Y / 2, paint);
                    }
                }
            } else {
                
                // The daily remain is recomputed here on each draw rather than in the handler. A 2
                // MB daily limit with 2.5 MB used gives −0.5 MB, clamped to 0.
                today_remain = combo_value_Day - mGPRS_used_value;
                
                today_remain = today_remain < 0 ? 0 : today_remain;
                
                // 以下为各种已使用和剩余进行绘图
                // -------------------------------------CMDA-------------------------------------
                canvas.drawText(SizeTool.formatFileSize(todayGPRS
                        .getTransmitData()), item_X / 2 + item_X, item_Y / 2
                        + item_Y, paint);
                canvas.drawText(SizeTool.formatFileSize(todayGPRS
                        .getReceiveData()), item_X / 2 + item_X, item_Y * 2
                        + item_Y / 2, paint);
                canvas.drawText(SizeTool
                        .formatFileSize(mGPRS_used_value), item_X / 2
                        + item_X, item_Y * 3 + item_Y / 2, paint);
                // With the day limit on, today's remain is the daily allowance left; otherwise it
                // repeats the monthly remainder.
                if (isDayLimit) {
                    canvas.drawText(SizeTool
                            .formatFileSize(today_remain), item_X / 2
                            + item_X, item_Y * 4 + item_Y / 2, paint);
                } else {
                    canvas.drawText(SizeTool
                            .formatFileSize(comboRemained), item_X / 2
                            + item_X, item_Y * 4 + item_Y / 2, paint);
                }
                // -------------------------------------CMDA-------------------------------------
                canvas.drawText(SizeTool.formatFileSize(weekGPRS
                        .getTransmitData()), item_X * 2 + item_X / 2, item_Y
                        / 2 + item_Y, paint);
                canvas.drawText(SizeTool.formatFileSize(weekGPRS
                        .getReceiveData()), item_X * 2 + item_X / 2, item_Y * 2
                        + item_Y / 2, paint);
                canvas.drawText(SizeTool
                        .formatFileSize(mGPRS_WEEK_used_value), item_X * 2
                        + item_X / 2, item_Y * 3 + item_Y / 2, paint);
                canvas.drawText(SizeTool
                        .formatFileSize(comboWeekRemained), item_X * 2
                        + item_X / 2, item_Y * 4 + item_Y / 2, paint);
                // -------------------------------------CMDA-------------------------------------
                canvas.drawText(SizeTool.formatFileSize(monthGPRS
                        .getTransmitData()), item_X * 3 + item_X / 2, item_Y
                        / 2 + item_Y, paint);
                canvas.drawText(SizeTool.formatFileSize(monthGPRS
                        .getReceiveData()), item_X * 3 + item_X / 2, item_Y * 2
                        + item_Y / 2, paint);
                canvas.drawText(SizeTool
                        .formatFileSize(mGPRS_Month_used_value), item_X * 3
                        + item_X / 2, item_Y * 3 + item_Y / 2, paint);
                // The month column's remain is the same comboRemained that the handler derived
                // from month use.
                canvas.drawText(SizeTool
                        .formatFileSize(comboRemained), item_X * 3
                        + item_X / 2, item_Y * 4 + item_Y / 2, paint);
            }
            canvas.save();
        }
    }

    /**
     * WIFI 数据总流量表格的View
     * 
     */
    public class WIFIView extends View {
        public WIFIView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WIFIView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);

            // Same grid as GPRSView, but with only transmit, receive and used rows. There is no
            // remain row, since no plan applies to Wi-Fi.
            float item_X = mWidth / 4.0f;// 每个格子的宽度
            float item_Y = mMyHeight / 5.0f;// 每个格子的长度
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setStyle(Paint.Style.FILL);// 填充样式 将要画的图形内部全部填充
            paint.setTextSize(new TextView(mActivity).getTextSize());
            float paintWidth = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_PX, 4,
                            mDisplayMetrics);
            paint.setColor(Color.parseColor("#ff4A4A4A"));
            float dp1 = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_PX, 1,
                            mDisplayMetrics);
            paint.setStrokeWidth(dp1);
            Paint paint2 = new Paint(paint);
            paint2.setColor(Color.WHITE);// 高亮度线条
            // 画表格横线
            for (int i = 1; i < 5; i++) {
                canvas.drawLine(0, i * item_Y - 5, mWidth, i * item_Y - 5,
                        paint);
                canvas.drawLine(0, i * item_Y - 5 + dp1, mWidth, i * item_Y
                        - 5 + dp1, paint2);
            }

            // 画表头下面的矩形
            paint.setColor(Color.parseColor("#ff6C9808"));
            for (int i = 1; i < 4; i++) {// 画表头上部的矩形
                canvas.drawRect(
                        2 + i * item_X,
                        paintWidth,
                        (i + 1) * item_X - 2,
                        item_Y * 4 / 5, paint);
            }

            paint.setColor(Color.parseColor("#ff4A4A4A"));
            // Left label boxes are drawn for rows 1 to 3 only, matching the three Wi-Fi label
            // rows.
            for (int i = 1; i < 4; i++) {// 画表头左边的矩形
                canvas.drawRect(
                        2,
                        i * item_Y - 3,
                        item_X - 2,
                        (i + 1) * item_Y
                                - item_Y / 4,
                        paint);
            }

            // 写各个格子的文本信息
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);// 选取颜色
            canvas.drawText(getString(R.string.GLOBAL_STRING_TODAY),
                    item_X / 2 + item_X, (item_Y / 2 + paintWidth), paint);
            canvas.drawText(
                    getString(R.string.GLOBAL_STRING_CURRENT_WEEK),
                    item_X * 2 + item_X / 2, (item_Y / 2 + paintWidth), paint);
            canvas.drawText(
                    getString(R.string.GLOBAL_STRING_CURRENT_MONTH),
                    item_X * 3 + item_X / 2, (item_Y / 2 + paintWidth), paint);

            canvas.drawText(
                    getString(R.string.TrafficDataDetails_Activity_trasmit),
                    item_X / 2, (item_Y / 2 + item_Y), paint);
            canvas.drawText(
                    getString(R.string.TrafficDataDetails_Activity_receive),
                    item_X / 2, (item_Y * 2 + item_Y / 2), paint);
            canvas.drawText(getString(R.string.GLOBAL_STRING_ALREADY_USE),
                    item_X / 2, (item_Y * 3 + item_Y / 2), paint);

            paint.setColor(Color.BLACK);
            // The placeholder fills the 3 by 3 data cells until the Wi-Fi records and a first
            // message exist.
            if (recordItemAtTime == null || todayWIFI == null || monthWIFI == null || weekWIFI == null) {
                // 避免在服务没有启动和服务没有往该activity传输数据之前就开始绘图的问题
                for (int i = 1; i < 4; i++) {
                    for (int j = 1; j < 4; j++) {
                        canvas.drawText(
                                getString(R.string.GLOBAL_STRING_CALCULATE),
                                i * item_X + item_X / 2, j * item_Y + item_Y / 2,
                                paint);
                    }
                }
            } else {
                // 以下为各种已使用流量进行绘图
                // -------------------------------------WIFI-------------------------------------
                canvas.drawText(SizeTool.formatFileSize(todayWIFI
                        .getTransmitData()), item_X / 2 + item_X, item_Y / 2
                        + item_Y, paint);
                canvas.drawText(SizeTool.formatFileSize(todayWIFI
                        .getReceiveData()), item_X / 2 + item_X, item_Y * 2
                        + item_Y / 2, paint);
                // The "used" cells take the byte totals stored by the handler, not values re-read
                // from the records.
                canvas.drawText(SizeTool.formatFileSize(mWIFI_used_value),
                        item_X / 2 + item_X, item_Y * 3 + item_Y / 2, paint);
                // -------------------------------------WIFI-------------------------------------
                canvas.drawText(SizeTool.formatFileSize(weekWIFI
                        .getTransmitData()), item_X * 2 + item_X / 2, item_Y / 2
                        + item_Y, paint);
                canvas.drawText(SizeTool.formatFileSize(weekWIFI
                        .getReceiveData()), item_X * 2 + item_X / 2, item_Y * 2
                        + item_Y / 2, paint);
                canvas.drawText(
                        SizeTool.formatFileSize(mWIFI_WEEK_used_value),
                        item_X * 2 + item_X / 2, item_Y * 3 + item_Y / 2, paint);
                // -------------------------------------WIFI-------------------------------------
                canvas.drawText(SizeTool.formatFileSize(monthWIFI
                        .getTransmitData()), item_X * 3 + item_X / 2, item_Y / 2
                        + item_Y, paint);
                canvas.drawText(SizeTool.formatFileSize(monthWIFI
                        .getReceiveData()), item_X * 3 + item_X / 2, item_Y * 2
                        + item_Y / 2, paint);
                canvas.drawText(SizeTool.formatFileSize(mWIFI_Month_used_value),
                        item_X * 3 + item_X / 2, item_Y * 3 + item_Y / 2, paint);
            }
            canvas.save();
        }
    }

    /**
     * Pie chart for one day's record: red for the transmitted share, blue for the rest, or a white
     * disc when nothing was recorded.
     */
    public class TrafficDayView extends View {
        /**
         * Set only through the record constructor; with the inflation constructor it stays null
         * and nothing is drawn.
         */
        private RecordItem recordItem;

        public TrafficDayView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TrafficDayView(Context context, RecordItem tempRecordItem) {
            super(context);
            recordItem = tempRecordItem;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (recordItem != null) {
                super.onDraw(canvas);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAntiAlias(true);// 设置画笔的锯齿效果
                paint.setStyle(Paint.Style.FILL);// 填充样式 将要画的图形内部全部填充

                // 根据使用的流量，算出角度和点的坐标
                float r = (mWidth - 20) * 2.0f / 3.0f;
                // The circle's diameter is two thirds of the width minus 20, centred horizontally
                // and at a quarter of the height minus 80. That is half the container height set
                // in showTodayDetail. A 480 by 800 screen gives a 306.7 px circle centred at (240,
                // 180).
                float o_x = (mWidth / 2.0f);
                float o_y = ((mHeight - 80) / 4.0f);
                RectF oval;
                // On QVGA, a fixed 120 px circle sits inside the fixed 200 by 120 container.
                if (isQVGA) {
                    oval = new RectF(45, 0, 165, 120);
                } else {
                    oval = new RectF(o_x - r / 2.0f, o_y - r / 2.0f, r / 2.0f
                            + o_x, r / 2.0f + o_y);
                }

                // The share is computed before the zero check. When both counters are 0 it is not
                // used, because the white branch runs instead.
                long transmitData = recordItem.getTransmitData();
                long receiveData = recordItem.getReceiveData();
                // 发送流量占总流量的比例
                float transmitShare = (float) transmitData / (transmitData + receiveData);
                // 归零处理
                if (transmitData <= 0 && receiveData <= 0) {
                    // With no traffic, the disc is plain white instead of a split chart.
                    paint.setColor(Color.WHITE);
                    canvas.drawArc(oval, 0, 360, true, paint);
                } else {
                    // Blue fills the whole disc first, and red is painted over it from 0 degrees
                    // clockwise. So 1 MB sent and 3 MB received gives a share of 0.25 and a 90
                    // degree red slice.
                    paint.setColor(Color.BLUE);
                    canvas.drawArc(oval, 0, 360, true, paint);
                    paint.setColor(Color.RED);
                    canvas.drawArc(oval, 0, transmitShare * (360), true, paint);
                }
                canvas.save();
            }
        }
    }

    /**
     * 接受服务端发过来的数据，并进行刷新,注意，这里面的流量单位是byte
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Every message is stored in recordItemAtTime before being dispatched. A null obj
            // returns without repainting.
            recordItemAtTime = (RecordItem) msg.obj;
            if (recordItemAtTime == null) {
                return;
            }
            long tempReceive = recordItemAtTime.getReceiveData();
            long tempTransmit = recordItemAtTime.getTransmitData();
			// A record with a negative counter skips the switch, leaving all derived fields
			// unchanged, but still reaches the repaint at the end.
			if (tempReceive >= 0 && tempTransmit >= 0) {

                // 动态计算百分比：(本月已用流量)/(本地套餐大小)
                NumberFormat numberFormat = NumberFormat.getPercentInstance();
                numberFormat.setMaximumFractionDigits(2); // 设置保留两位小数
                // msg.what is the code set by the client stub method that received the record, so
                // each case updates only its own period and network fields.
                switch (msg.what) {
                case MainApplication.MSG_GPRS: {
                    mGPRS_used_value = TrafficDataDao
                            .getTotalData(recordItemAtTime);
                    // The record is copied rather than kept, so later messages that replace
                    // recordItemAtTime do not alter the stored period data.
                    todayGPRS = new RecordItem(recordItemAtTime);
                }
                    break;
                case MainApplication.MSG_WIFI: {
                	mWIFI_used_value = TrafficDataDao
                			.getTotalData(recordItemAtTime);
                	todayWIFI = new RecordItem(recordItemAtTime);
                }
                	break;
                // Only the monthly mobile message drives the progress text and bar, because the
                // plan applies to monthly mobile use.
                case MainApplication.MSG_MONTH_GPRS: {
                    monthGPRS = new RecordItem(recordItemAtTime);
                    mGPRS_Month_used_value = TrafficDataDao
                            .getTotalData(recordItemAtTime);
                    // A 1024 MB plan with 1100 MB used gives −76 MB, stored as 0.
                    comboRemained = combo_value_Month
                            - mGPRS_Month_used_value;
    				comboRemained = comboRemained > 0 ? comboRemained : 0;
                    // With no plan set, the display shows full. The early return also skips the
                    // table repaint below for this message.
                    if (combo_value_Month == 0) {
                    	String progressText = numberFormat.format(1L);
                    	textView_progressValue.setText(progressText);
                    	// The bar is set from the fraction, not from the text, whose form follows the
                    	// locale ("100 %" in German): full.
                    	progressBar.setProgress(100);
                    	return;
                    } else {
                    	// The fraction is used divided by limit. 512 MB used of 1024 MB gives 0.5,
                    	// formatted as "50%". 1/3 formats as "33.33%" and sets the bar to 33. Anything
                    	// over the limit gives more than 100; ProgressBar clamps it to its max of
                    	// 100.
                    	String progressText = numberFormat.format(Math
                                .abs((double) mGPRS_Month_used_value/ combo_value_Month));
                    	textView_progressValue.setText(progressText);
                        // The whole percent comes from the numbers, not from the text, whose form
                        // follows the locale ("33,33 %" in German).
                        progressBar.setProgress((int) (Math.abs(mGPRS_Month_used_value) * 100
                                / combo_value_Month));
                	}
                }
                    break;
                // Wi-Fi totals are stored without any plan arithmetic.
                case MainApplication.MSG_MONTH_WIFI: {
                	mWIFI_Month_used_value = TrafficDataDao
                            .getTotalData(recordItemAtTime);
                	monthWIFI = new RecordItem(recordItemAtTime);
                }
                	break;
                case MainApplication.MSG_WEEK_GPRS: {
                    mGPRS_WEEK_used_value = TrafficDataDao
                            .getTotalData(recordItemAtTime);
                    // The week's remainder is measured against the monthly plan size, with 0 as
                    // the floor.
                    comboWeekRemained = combo_value_Month
                            - mGPRS_WEEK_used_value;
                    
                    comboWeekRemained = comboWeekRemained > 0 ? comboWeekRemained : 0;
                    
    				weekGPRS = new RecordItem(recordItemAtTime);

    			}
                    break;
                case MainApplication.MSG_WEEK_WIFI: {
    				mWIFI_WEEK_used_value = TrafficDataDao
    						.getTotalData(recordItemAtTime);

    				weekWIFI = new RecordItem(recordItemAtTime);
    			}
    				break;
    			}
			}

            // 可以立即更新各视图
            mGPRSView.invalidate();
            // Repainting here lets the tables show whichever fields this message changed, together
            // with the values kept from earlier messages.
            mWIFIView.invalidate();
        }
    };

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. onDestroy and the
     * clear dialog depend on this.
     */
    private ITrafficDataServer iTrafficServer;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
		public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes onDestroy skip unregistering, and makes the clear
            // dialog fail into its toast branch.
            iTrafficServer = null;
        }

        @Override
		public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the generated proxy. The client is then registered so the
            // service can push records.
            iTrafficServer = ITrafficDataServer.Stub.asInterface(service);
            try {
                // If registration fails, the exception is printed and the tables keep showing
                // placeholders.
                iTrafficServer.registerCallback(client);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binder callbacks run on binder threads. Each method only posts its record to the handler,
     * which was created on the main thread, so all field and view updates happen there.
     */
    private ITrafficDataClient.Stub client = new ITrafficDataClient.Stub() {

        @Override
		public void setGPRSData(RecordItem recordItem) throws RemoteException {
            // The message code tells handleMessage which period and network the record belongs to.
            handler.sendMessage(handler.obtainMessage(MainApplication.MSG_GPRS, recordItem));
        }

        @Override
		public void setWIFIData(RecordItem recordItem) throws RemoteException {
            handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WIFI, recordItem));
        }

        @Override
		public void setMonthGPRSData(RecordItem recordItem) throws RemoteException {
            handler.sendMessage(handler.obtainMessage(MainApplication.MSG_MONTH_GPRS, recordItem));

        }

        @Override
		public void setMonthWIFIData(RecordItem recordItem) throws RemoteException {
            handler.sendMessage(handler.obtainMessage(MainApplication.MSG_MONTH_WIFI, recordItem));

        }

        @Override
		public void setWeekGPRSData(RecordItem recordItem) throws RemoteException {
            handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WEEK_GPRS, recordItem));
        }

		@Override
		public void setWeekWIFIData(RecordItem recordItem)
				throws RemoteException {
			handler.sendMessage(handler.obtainMessage(MainApplication.MSG_WEEK_WIFI, recordItem));
		}
    };

}
