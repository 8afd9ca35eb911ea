/*
 * Shows one period's traffic records as a three-part table: a header row, a scrolling body with
 * one row per record, and a footer row of summed totals. onCreate reads the date and type from the
 * launching intent, loads the matching records from TrafficDataDao in one query, and closes the
 * database before any view is built. initView then adds three custom views that draw straight onto
 * the canvas. They share the activity's screen width, text sizes and record list. Each view splits
 * the width into four equal columns: date, transmitted, received and total.
 */
package com.melroria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;
import com.melroria.util.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TrafficDataDetails_Activity extends Activity {

	private TextView mText_View_title;
	private ScrollView mScrollView;
	private LinearLayout mLinearLayout_titleView,mLinearLayout_BottomView;
	private Activity mActivity;
	
	private DisplayMetrics mDisplayMetrics;
	private int mHeight;
	private int mWidth;
	private int mMyHeight;
	//text size
	private float mLargeTextSize;
	private float mNormalTextSize;
	
	private List<RecordItem> mRecordItems;
	private TrafficDataDao mTrafficDataDao;
	
	private int mNowType;
	
	private Date mDate;
	
	/**
	 * Intent extra keys: "time" carries epoch milliseconds as a long, and "type" carries an int
	 * record type.
	 */
	public static final String INTENT_DATA_TIME="time";
	public static final String INTENT_DATA_TYPE="type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficdatadetails_activity);
		mActivity=this;
		setTitle(R.string.label_name);
		
		//初始化显示数据
		MainApplication application=(MainApplication)this.getApplication();
		this.mDisplayMetrics=application.getDisplayMetrics();
		this.mWidth=application.getWidth();
		this.mHeight=application.getHeight();
		// One quarter of the application-reported height.
		mMyHeight=mHeight/4;
		
		mLargeTextSize=TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, mDisplayMetrics);
		mNormalTextSize=TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mDisplayMetrics);
		
		Intent intent=getIntent();
		//获取需要查看的日期
		long dateTime=intent.getLongExtra(INTENT_DATA_TIME, new Date().getTime());
		// The type defaults to 0. Only 0 and 1 get a title in initView; any other value keeps
		// whatever text the layout resource gives the title view.
		this.mNowType=intent.getIntExtra(INTENT_DATA_TYPE, 0);
		this.mDate=new Date(dateTime);
		
		//初始化显示数据
		this.mTrafficDataDao=TrafficDataDao.getDefaultDao(mActivity);
		mRecordItems=mTrafficDataDao.getAllTrafficDatasByTime(mDate,mNowType);
		// The database is closed as soon as the list is loaded, so the views below draw only from
		// mRecordItems in memory.
		mTrafficDataDao.closeDataBase();
		// 初始化UI
		initView();
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		// 初始化标题
		mText_View_title = (TextView) findViewById(R.id.TrafficDataDetails_Activity_title);
		// Date.getMonth() is zero-based, so the +1 makes January appear as 1 in the formatted
		// title.
		if (mNowType == 0) {
			mText_View_title.setText(getString(
					R.string.TrafficDataDetails_Activity_title, mDate.getMonth()+1,
					getString(R.string.GLOBAL_STRING_2G3G)));
		}
		else if (mNowType == 1) {
			mText_View_title.setText(getString(
					R.string.TrafficDataDetails_Activity_title,  mDate.getMonth()+1,
					getString(R.string.GLOBAL_STRING_WIFI)));
		}
		// 初始化数据区域
		mScrollView = (ScrollView) findViewById(R.id.TrafficDataDetails_Activity_ScrollView);

		mLinearLayout_titleView=(LinearLayout) findViewById(R.id.TrafficDataDetails_Activity_layout_title);
		mLinearLayout_BottomView=(LinearLayout) findViewById(R.id.TrafficDataDetails_Activity_layout_bottom);
		
		// The body view sorts mRecordItems in place. That is the same list object the footer later
		// totals.
		TrafficDataDetailView detailView=new TrafficDataDetailView(mActivity,mRecordItems);
		TrafficDataDetailTitleView titleView=new TrafficDataDetailTitleView(mActivity);
		TrafficDataDetailBottomView bottomView=new TrafficDataDetailBottomView(mActivity);
		
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mScrollView.addView(detailView,params);
		mLinearLayout_titleView.addView(titleView,params);
		mLinearLayout_BottomView.addView(bottomView,params);
		
	}

	/**
	 * Header row: four filled cells with centered column labels, and a separator line across the
	 * bottom edge.
	 */
	private class TrafficDataDetailTitleView extends View {

		public TrafficDataDetailTitleView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TrafficDataDetailTitleView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width=mWidth;
			
			// The height is the large text size plus 8 px. item_Y in onDraw is 2 px smaller, so
			// the separator line sits just inside the view.
			int height= (int) (mLargeTextSize+8);
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.TRANSPARENT);
			
			// Each column is a quarter of the screen width. For example, a width of 1080 gives
			// item_X = 270.
			final float item_X = mWidth/4f;
			final float item_Y = mLargeTextSize+6f;
			Paint paint=new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
			
			String dateTitle=getString(R.string.TrafficDataDetails_Activity_date);
			String transmitTitle=getString(R.string.TrafficDataDetails_Activity_trasmit);
			String receiveTitle=getString(R.string.TrafficDataDetails_Activity_receive);
			String totalTitle=getString(R.string.TrafficDataDetails_Activity_total);
			
			paint.setTextSize(mLargeTextSize);
			
			float w=TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, 
							mDisplayMetrics);
			
			paint.setStrokeWidth(w);
			paint.setColor(Color.parseColor("#ff6C9808"));
			canvas.drawLine(0, item_Y, mWidth, item_Y, paint);
			
			
			paint.setColor(Color.GRAY);
			paint.setColor(Color.parseColor("#ff6C9808"));
			
			
			// Each cell is inset 2 px from its column edges and from the top and bottom. For width
			// 1080, the second cell runs from x = 272 to 538, which leaves a 4 px gap between
			// neighbours.
			for (int i = 0; i < 4; i++) {
				canvas.drawRect(i*item_X+2, 2, (i+1)*item_X-2, item_Y-2, paint);
			}
			
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.BLACK);
			// Labels are centered at item_X/2 plus a whole number of column widths, so with item_X
			// = 270 the centers are 135, 405, 675 and 945.
			canvas.drawText(dateTitle, item_X/2, item_Y/2+8, paint);
			
			canvas.drawText(transmitTitle, item_X/2+item_X, item_Y/2+8, paint);
			canvas.drawText(receiveTitle, item_X/2+2*item_X, item_Y/2+8, paint);
			canvas.drawText(totalTitle, item_X/2+3*item_X, item_Y/2+8, paint);
			
			canvas.save();
		}

	}
	
	/**
	 * Footer row: same cell layout as the header, with a "sum" label in the first column and, when
	 * a total exists, the summed values in the other three.
	 */
	private class TrafficDataDetailBottomView extends View {

		public TrafficDataDetailBottomView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TrafficDataDetailBottomView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width=mWidth;
			
			int height= (int) (mLargeTextSize+8);
			setMeasuredDimension(width,height);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.TRANSPARENT);
			
			final float item_X = mWidth/4f;
			final float item_Y = mLargeTextSize+6f;
			Paint paint=new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
			
			paint.setTextSize(mLargeTextSize);
			
			float w=TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, 
							mDisplayMetrics);
			
			paint.setStrokeWidth(w);
			paint.setColor(Color.parseColor("#ff6C9808"));
			// Unlike the header, the separator is drawn along the top edge (y = 0), so it divides
			// the footer from the body above.
			canvas.drawLine(0, 0, mWidth, 0, paint);
			
			
			paint.setColor(Color.GRAY);
			paint.setColor(Color.parseColor("#ff6C9808"));
			
			for (int i = 0; i < 4; i++) {
				canvas.drawRect(i*item_X+2, 2, (i+1)*item_X-2, item_Y-2, paint);
			}
			
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.BLACK);
			canvas.drawText(getString(R.string.TrafficDataDetails_Activity_sum), item_X/2, item_Y/2+8, paint);
			
			RecordItem totalRecordItem=null;
			// The totals are computed from the in-memory list at every draw. If the result is
			// null, only the label column is drawn.
			totalRecordItem=TrafficDataDao.getListTotalRecordItem(mRecordItems);
			
			if (totalRecordItem!=null) {
				paint.setTextSize(mNormalTextSize);
				paint.setTextAlign(Paint.Align.RIGHT);
				// Values are right-aligned to end one eighth of a column before each column
				// boundary. With item_X = 270, the transmit value ends at 540 - 33.75 = 506.25.
				canvas.drawText(Formatter.formatFileSize(mActivity, totalRecordItem.getTransmitData()), item_X*2-item_X/8, item_Y/2+8, paint);
				canvas.drawText(Formatter.formatFileSize(mActivity,totalRecordItem.getReceiveData()), item_X*3-item_X/8, item_Y/2+8, paint);
				canvas.drawText(Formatter.formatFileSize(mActivity,TrafficDataDao.getTotalData(totalRecordItem)), item_X*4-item_X/8, item_Y/2+8, paint);
			}
			
			canvas.save();
		}

	}
	
	/**
	 * Scrollable body: one row of height item_Y per record, ordered by day, with a gray line above
	 * each row.
	 */
	private class TrafficDataDetailView extends View {

		private List<RecordItem> recordItems;
		
		private final float item_Y;
		private final float item_X;
		/**
		 * Row count, refreshed in both onMeasure and onDraw from the current list size.
		 */
		private int size;
		
		public TrafficDataDetailView(Context context, AttributeSet attrs) {
			super(context, attrs);
			item_X=mWidth/4f;
			item_Y=mNormalTextSize+6f;
		}

		public TrafficDataDetailView(Context context,List<RecordItem> tempRecordItems) {
			super(context);
			
			item_X=mWidth/4f;
			item_Y=mNormalTextSize+6f;
			
			this.recordItems=tempRecordItems;
			
			// The comparator subtracts day numbers, giving ascending day order: records for days
			// 3, 1, 2 end up as 1, 2, 3.
			Collections.sort(recordItems,new Comparator<RecordItem>() {

				@Override
				public int compare(RecordItem lhs, RecordItem rhs) {
					return lhs.getDay()-rhs.getDay();
				}
			});
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (recordItems!=null) {
				size=recordItems.size();
				
				// The height is the row count times the row height plus 4 px. For example, 30
				// records with a 48 px normal text size give item_Y = 54 and a height of 30*54+4 =
				// 1624.
				int height=(int) (size*item_Y+4);
				setMeasuredDimension(mWidth, height);
			}
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			this.scrollBy(l-oldl, t-oldt);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (recordItems!=null) {
				
				size=recordItems.size();
				canvas.drawColor(Color.TRANSPARENT);
				Paint paint=new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				
				RecordItem item;
				
				paint.setTextSize(mNormalTextSize);
				paint.setStrokeWidth(0.5f);
				
				for (int i = 0; i < size; i++) {
					paint.setTextAlign(Paint.Align.RIGHT);
					item=recordItems.get(i);
					
					paint.setColor(Color.GRAY);
					// Row i's separator is at y = i*item_Y, so the first line sits at the very top
					// of the view.
					canvas.drawLine(0, i*item_Y, mWidth, i*item_Y, paint);
					
					paint.setColor(Color.BLACK);
					// The date is right-aligned 4 px past the first column boundary. The baseline
					// is at item_Y/2+6 inside the row.
					canvas.drawText(DateUtil.convertDateToString(new Date(item.getDateTime())), item_X+4, i*item_Y+item_Y/2+6, paint);
					canvas.drawText(Formatter.formatFileSize(mActivity, item.getTransmitData()), item_X*2-item_X/8, i*item_Y+item_Y/2+6, paint);
					canvas.drawText(Formatter.formatFileSize(mActivity, item.getReceiveData()), item_X*3-item_X/8, i*item_Y+item_Y/2+6, paint);
					// Each row's total comes from TrafficDataDao.getTotalData, the same helper the
					// footer uses for its summed item.
					canvas.drawText(Formatter.formatFileSize(mActivity, TrafficDataDao.getTotalData(item)), item_X*4-item_X/8, i*item_Y+item_Y/2+6, paint);
				}
				canvas.save();
			}
		}

	}
}
