/*
 * Draws a live chart of nearby Wi-Fi networks. Each scan result becomes a half-sine arc centred on
 * its 2.4 GHz channel, its height set by the signal level in dBm and its SSID printed above the
 * peak. While the activity is resumed, a Timer asks WifiManager for a scan every three seconds.
 * WifiReceiver hears the broadcasts, moves onto the main thread through mHandler, stores the list
 * in mScanResultsNaturally and invalidates the current Ui. WIFIGraph owns one Paint that every
 * drawing helper of its WIFIView shares.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.melroria.handler.WiFiSettingHandler;
import com.melroria.util.DisplayMetricsUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiGraphActivity extends Activity {

	/* Dialog ids */
	private static final int ID_OPEN_WIFI = 0;
	/**
	 * Arc and SSID colours, picked by result index modulo the array length, so with nine entries
	 * the tenth network (index 9) reuses the first colour.
	 */
	private final static int[] COLORS = new int[] { Color.RED, Color.BLUE,
			Color.CYAN, Color.GREEN, Color.YELLOW, Color.GRAY, 0xffff80ff,
			0xff8000ff, Color.WHITE };
	/**
	 * Assigned in onCreate before WIFIGraph is built; the WIFIGraph constructor reads resources
	 * through it.
	 */
	private Activity mActivity;
	/** UI stuff */
	private Ui mCurrentUi;
	/** Common data used by multiple UIs */
	private List<ScanResult> mScanResultsNaturally;
	/** Listens for WIFI messages */
	private WifiReceiver mWifiReceiver;
	private IntentFilter mWifiIntentFilter;
	private WifiManager mWifiMgr;
	/**************** UI interface, implementations, and management ****************/

	interface Ui {
		public int getMode();

		public void show();

		public void invalidate();

		public void onHide();

		public boolean onPrepareOptionsMenu(Menu menu);

		public void setKeepScreenOn(Boolean keepScreenOn);

	}

	private WIFIGraph mWIFIGraph;
	/** Triggers periodic WIFI scans while the activity is resumed */
	private Timer mScanTimer;
	/**
	 * Arc outline width in pixels, converted from 1 dip in onCreate.
	 */
	private int curveStrokeWidth;

	/**
	 * Ui with a single WIFIView; show() must run before invalidate(), because mView stays null
	 * until show() creates it.
	 */
	private class WIFIGraph implements Ui {
		private Paint mPaint = new Paint();
		private WIFIView mView;

		public WIFIGraph() {
			mPaint.setAntiAlias(true);
			// Every label on the chart uses this text size, because all helpers draw with this one
			// Paint.
			mPaint.setTextSize(mActivity.getResources().getDimension(
					R.dimen.list_secondary_text_size));
		}

		public int getMode() {
			return 0;
		}

		public void show() {
			mView = new WIFIView(mActivity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// addContentView places the chart over the layout set in onCreate rather than
			// replacing it.
			addContentView(mView, params);
		}

		public void invalidate() {
			mView.invalidate();
		}

		public void onHide() {

		}

		public boolean onPrepareOptionsMenu(Menu menu) {

			return false;
		}

		/**
		 * Custom view that paints the axes, grid and network arcs; onDraw refreshes mWidth and
		 * mHeight before any helper that reads them runs.
		 */
		class WIFIView extends View {
			private int mWidth;
			private int mHeight;
			private int paddingMore;
			private int paddingL;
			private int X_num;

			public WIFIView(Context context) {
				super(context);
				// paddingMore is the left and bottom margin that holds the axis labels; paddingL
				// is the top and right margin.
				paddingMore = DisplayMetricsUtil.dip2px(mActivity, 40);
				paddingL = DisplayMetricsUtil.dip2px(mActivity, 10);
				// Channel n is plotted at column n+1 and its arc spans two columns on each side.
				// With 17 columns, channel 1 starts at x=0 and channel 14 ends exactly at the
				// right edge of the plot box.
				X_num = 17;
			}

			/**
			 * 绘制抛物线
			 * 
			 * @param canvas
			 */
			private void drawParabolas(Canvas canvas) {
				canvas.save();
				Rect rect = new Rect(0, paddingL, mWidth, mHeight - paddingMore);
				// Clipping keeps arcs and SSID text out of the bottom margin that holds the
				// channel labels.
				canvas.clipRect(rect);
				// The origin moves to the lower-left corner of the plot box, so heights above the
				// axis are negative y values.
				canvas.translate(paddingMore, mHeight - paddingMore);
				int size = mScanResultsNaturally.size();
				int clength = COLORS.length;
				int recWidth = mWidth - paddingL - paddingMore;
				int recHeight = mHeight - paddingL - paddingMore;
				float itemWidth = (float) recWidth / X_num;
				float itemHeight = (float) recHeight / 8;

				/* 为了计算文字居中使用 */
				FontMetrics fm = mPaint.getFontMetrics();
				float uheight = (float) Math.ceil(fm.descent - fm.ascent);

				for (int i = 0; i < size; i++) {
					ScanResult scanResult = mScanResultsNaturally.get(i);
					// Example: 2437 MHz gives channel 6, plotted at column 7, so the arc runs from
					// 5 to 9 item widths. An unknown frequency gives 0, which is plotted at column
					// 1.
					int channel = getChannel(scanResult.frequency) + 1;
					int level = scanResult.level;
					int color = COLORS[i % clength];

					float left = (channel - 2) * itemWidth;
					float right = (channel + 2) * itemWidth;
					// One row is 10 dBm, measured up from -100. Example: level -50 gives a peak of
					// 5 rows, and -30 gives 7 rows, which lines up with the -30 label in the top
					// grid row.
					float top = (level + 100) * itemHeight / 10;
					float bottom = 0;

					parabola(canvas, left, top, right, bottom, color);
					// The text baseline sits a quarter of a text height above the arc's peak.
					drawSSID(canvas, scanResult.SSID, channel * itemWidth, -top
							- uheight / 4, color);
				}
				canvas.restore();
			}

			/**
			 * 根据传入的xy 方向长度 绘制正弦抛物线
			 * 
			 * @param canvas
			 * @param left
			 * @param top
			 * @param right
			 * @param bottom
			 */
			void parabola(Canvas canvas, float left, float top, float right,
					float bottom, int color) {
				// The Paint's width, alpha, colour and style are saved here and restored at the
				// end, so callers see the Paint unchanged.
				canvas.save();
				float x = 1;// x 方向步长
				float swidth = mPaint.getStrokeWidth();
				int salpha = mPaint.getAlpha();
				int sColor = mPaint.getColor();
				Style sstyle = mPaint.getStyle();

				mPaint.setColor(color);
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeWidth(curveStrokeWidth);
				Path path = new Path();
				path.moveTo(left, 0);
				// Steps one pixel at a time and clamps the last step to right, so the path ends
				// exactly at the baseline. Example: with left=0 and right=10.5, i runs 0 to 10,
				// then 11 is clamped to 10.5, and the next step of 11.5 ends the loop.
				for (float i = left; i < x + right; i += x) {
					i = (i > right ? right : i);
					path.lineTo(i, (float) (-(top * Math.sin(Math.PI * (i - left)
							/ (right - left)))));
				}
				// The same path is drawn twice: first as a coloured outline, then filled at alpha
				// 65 to tint the area under the arc.
				canvas.drawPath(path, mPaint);
				mPaint.setStrokeWidth(swidth);
				mPaint.setStyle(Style.FILL);
				mPaint.setAlpha(65);
				canvas.drawPath(path, mPaint);
				mPaint.setAlpha(salpha);
				mPaint.setStyle(sstyle);
				mPaint.setStrokeWidth(swidth);
				mPaint.setColor(sColor);
				canvas.restore();
			}

			private void drawSSID(Canvas canvas, String ssid, float x, float y,
					int color) {
				canvas.save();
				int scolor = mPaint.getColor();
				Align sAlign = mPaint.getTextAlign();
				// The style is left as FILL afterwards; only the colour and text alignment are put
				// back.
				mPaint.setStyle(Style.FILL);
				mPaint.setColor(color);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(ssid, x, y, mPaint);
				mPaint.setColor(scolor);
				mPaint.setTextAlign(sAlign);
				canvas.restore();
			}

			void drawVerticalString(Canvas canvas, String text) {

				// Null or empty text draws nothing.
				if (text == null || "".equals(text))
					return;
				/* 为了计算文字居中使用 */
				canvas.save();
				Align sAlign = mPaint.getTextAlign();
				FontMetrics fm = mPaint.getFontMetrics();
				float uheight = (float) Math.ceil(fm.descent - fm.ascent);
				float iwidth = mPaint
						.measureText(String.valueOf(text.charAt(0)));
				float pheight = mPaint.getTextScaleX();

				int size = text.length();
				// Each character takes uheight + pheight, and the stacked column is centred over
				// the whole view height.
				float center = (mHeight - (uheight + pheight) * size) / 2;
				// Shifts right by the width of the first character so centred glyphs stay clear of
				// the left edge.
				canvas.translate(iwidth, center);
				mPaint.setTextAlign(Paint.Align.CENTER);
				for (int i = 0; i < size; i++) {
					String iText = String.valueOf(text.charAt(i));
					canvas.drawText(iText, 0, i * (uheight + pheight), mPaint);
				}
				mPaint.setTextAlign(sAlign);
				canvas.restore();
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// The size is read on every draw, so a layout change takes effect on the next
				// frame.
				mWidth = getWidth();
				mHeight = getHeight();
				Rect rect = new Rect(paddingMore, paddingL, mWidth - paddingL,
						mHeight - paddingMore);
				mPaint.setStyle(Style.STROKE);
				mPaint.setColor(0xc0c0c0c0);
				canvas.drawRect(rect, mPaint);

				mPaint.setStyle(Style.FILL);
				// The box is drawn again in FILL style with the same colour, so both its border
				// and its interior get the colour.
				canvas.drawRect(rect, mPaint);

				/* 设置坐标轴颜色 */
				mPaint.setColor(Color.GRAY);

				String xString = getString(R.string.Network_opt_graphWifiChannel);
				/* 为了计算文字居中使用 */
				FontMetrics fm = mPaint.getFontMetrics();
				float uheight = (float) Math.ceil(fm.descent - fm.ascent);
				float twidth = mPaint.measureText(xString);
				// The x-axis title is centred horizontally inside the bottom margin.
				canvas.drawText(xString, (mWidth - twidth) / 2,
						(mHeight - paddingMore / 2 + uheight), mPaint);

				xString = getString(R.string.Network_opt_graphSignalStrength);
				drawVerticalString(canvas, xString);
				// 绘制通道数
				canvas.save();
				canvas.translate(paddingMore, paddingL);
				int recWidth = mWidth - paddingL - paddingMore;
				int recHeight = mHeight - paddingL - paddingMore;
				float itemWidth = (float) recWidth / X_num;
				Paint.Align sAlign = mPaint.getTextAlign();
				mPaint.setTextAlign(Paint.Align.CENTER);
				// Labels 1 to 14 sit at column i+1, the same x where drawParabolas puts the centre
				// of that channel's arc.
				for (int i = 1; i < 15; i++) {
					canvas.drawText(String.valueOf(i), (i + 1) * itemWidth,
							recHeight + uheight, mPaint);
				}
				canvas.restore();
				mPaint.setTextAlign(sAlign);
				// 绘制信号强度
				float itemHeight = (float) recHeight / 8;
				canvas.save();
				xString = "-30";
				twidth = mPaint.measureText(xString);
				// Shifts left by the width of "-30" plus 2 px, so the labels end roughly at the
				// box's left edge.
				canvas.translate(paddingMore - twidth - 2, paddingL);
				// Row i is labelled -30 - (i-1)*10, giving -30 at the first grid line down to -90
				// at the seventh.
				for (int i = 1; i < 8; i++) {
					canvas.drawText(String.valueOf(-30 - (i - 1) * 10), 0, i
							* itemHeight + uheight / 4, mPaint);
				}
				canvas.restore();

				// 绘制间隔虚线
				canvas.save();
				canvas.translate(paddingMore, paddingL);
				mPaint.setColor(0xffffffff);
				mPaint.setPathEffect(new DashPathEffect(new float[] { 1, 1, 1,
						1 }, 0.0f));
				// Seven dashed lines mark rows 1 to 7. The path effect is cleared afterwards,
				// because the Paint is shared with the arcs.
				for (int i = 1; i < 8; i++) {
					Path path = new Path();
					float nowH = i * itemHeight;
					path.moveTo(0, nowH);
					path.lineTo(recWidth, nowH);
					canvas.drawLine(0, nowH, recWidth, nowH, mPaint);
				}
				canvas.restore();
				mPaint.setPathEffect(null);

				// The list is null before the first scan result arrives, so only the axes and grid
				// are drawn until then.
				if (mScanResultsNaturally != null
						&& mScanResultsNaturally.size() > 0) {
					drawParabolas(canvas);
				}
			}
		}

		public void setKeepScreenOn(Boolean keepScreenOn) {

		}

	}

	/**
	 * Maps 2.4 GHz centre frequencies in MHz to channels 1 to 14. Any other value, including 5 GHz
	 * frequencies, returns 0.
	 */
	static int getChannel(int frequency) {
		int channel = 0;
		switch (frequency) {
		case 2412:
			channel = 1;
			break;
		case 2417:
			channel = 2;
			break;
		case 2422:
			channel = 3;
			break;
		case 2427:
			channel = 4;
			break;
		case 2432:
			channel = 5;
			break;
		case 2437:
			channel = 6;
			break;
		case 2442:
			channel = 7;
			break;
		case 2447:
			channel = 8;
			break;
		case 2452:
			channel = 9;
			break;
		case 2457:
			channel = 10;
			break;
		case 2462:
			channel = 11;
			break;
		case 2467:
			channel = 12;
			break;
		case 2472:
			channel = 13;
			break;
		case 2484:
			channel = 14;
			break;
		}
		return channel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_analysis_activity);
		mActivity = WifiGraphActivity.this;
		// Must be set before any arc is drawn, since parabola reads it.
		curveStrokeWidth = DisplayMetricsUtil.dip2px(this, 1);

		mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Create a BroadcastReceiver for WIFI
		mWifiReceiver = new WifiReceiver();
		// The receiver is only created here; it is registered in onResume and removed in onPause.
		mWifiIntentFilter = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 把网络 连接状态变为过滤器
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		mWIFIGraph = new WIFIGraph();
		// Creates the chart view and makes it the current Ui, so mCurrentUi is non-null before the
		// receiver can fire.
		showWIFIGraph();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register for Intent broadcasts about Wi-Fi changes
		registerReceiver(mWifiReceiver, mWifiIntentFilter);
		// Start timer to perform periodic scans
		mScanTimer = new Timer();
		// TimerTask runs on the Timer's own thread, starting at once and repeating every 3000 ms.
		// Results come back only through the broadcast.
		mScanTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				mWifiMgr.startScan();
			}
		}, 0, 3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop the scanner
		if (mScanTimer != null) {
			// A cancelled Timer cannot be reused, so onResume always makes a new one.
			mScanTimer.cancel();
			mScanTimer = null;
		}
		// And deregister the receiver
		unregisterReceiver(mWifiReceiver);
	}

	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Work is posted to mHandler so that the list swap and the invalidate happen on the
			// main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (intent != null) {
						String action = intent.getAction();
						if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
								.equals(action)) {
							// Replaces the whole list with the latest results, and the redraw then
							// plots only those.
							mScanResultsNaturally = mWifiMgr.getScanResults();
							mCurrentUi.invalidate();
						} else if (WifiManager.WIFI_STATE_CHANGED_ACTION
								.equals(action)) {
							int wifiStatus = intent.getIntExtra(
									WifiManager.EXTRA_WIFI_STATE,
									WifiManager.WIFI_STATE_UNKNOWN);// 此非USB连接状态。而是Wi-Fi连接状态
							// Starts a scan as soon as Wi-Fi is on, rather than waiting for the
							// next timer tick.
							if (wifiStatus == WifiManager.WIFI_STATE_ENABLED) {
								mWifiMgr.startScan();// Wi-Fi 开启后立即扫描
							}
							intent.getIntExtra(
									WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
									WifiManager.WIFI_STATE_UNKNOWN);
							mCurrentUi.invalidate();
						}
					}
				}
			});

		}
	}

	private void showWIFIGraph() {
		// show() runs only on a change of Ui, so a repeat call only invalidates and does not add a
		// second view.
		if (mCurrentUi != mWIFIGraph) {
			if (mCurrentUi != null)
				mCurrentUi.onHide();
			mCurrentUi = mWIFIGraph;
			mCurrentUi.show();
		}
		mCurrentUi.invalidate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case ID_OPEN_WIFI:
			// The OK button passes mActivity to WiFiSettingHandler.WifiApManager and calls
			// setWifiApEnabled(true); Cancel just closes the dialog.
			dialog = new AlertDialog.Builder(
					getApplicationContext().getApplicationContext())
					.setMessage(R.string.DIALOG_WIFI_INFO)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int which) {
									WiFiSettingHandler.WifiApManager wifiApManager = new WiFiSettingHandler.WifiApManager(
											mActivity);
									wifiApManager.setWifiApEnabled(true);
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Created during field initialisation of the activity, so it binds to the main thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
}
