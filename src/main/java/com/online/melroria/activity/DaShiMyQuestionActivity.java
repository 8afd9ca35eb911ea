/*
 * Shows the questions the current user has asked, in a paging JunListView with a loading footer.
 * initList fetches the first page on a worker thread, at offset 0 with mPageSize items, passing
 * DaShiActivity.netState, and stores the result in tempList. The main-thread handler then appends
 * tempList to mAskList and refreshes the adapter, or tells the adapter there are no more pages.
 * Tapping a checked question opens its detail.
 */
package com.online.melroria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.melroria.R;
import com.online.melroria.adapter.DashiMyQuestionAdapter;
import com.online.melroria.model.AnswerInfo;
import com.online.melroria.model.JunListView;
import com.online.melroria.model.QuestionInfo;
import com.online.melroria.utils.AnimationUtils;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.IntentUtils;
import com.online.melroria.utils.json.QuestionOnlineJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 答疑问答聚合页面.
 * 
 */
public class DaShiMyQuestionActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private DashiMyQuestionAdapter mAskAdapter;

	private JunListView mAskListView;
	private List<QuestionInfo> mAskList;
	/**
	 * Filled by the worker thread and read by the handler; it stays null when the request throws
	 * before returning.
	 */
	private List<QuestionInfo> tempList;

	private JunListView mAnswerListView;
	private List<AnswerInfo> mAnswerList;
	private List<AnswerInfo> tempAnswerList;

	/**
	 * Total reported by the server, compared with the first page's size to decide whether paging
	 * stays open.
	 */
	private long mQuestionTotal;
	private final int WHAT_LISTVIEW_NOTIFY_ADDLIST = 1;
	private final int WHAT_LISTVIEW_NOTIFY_ADDANSWER = 2;
	private final int WHAT_LISTVIEW_NOTIFY_NOTHING = 3;
	private final int WHAT_ANSWERVIEW_NOTIFY_NOTHING = 4;
	private final int WHAT_LISTVIEW_NOTIFY_TOAST = 5;

	/**
	 * Page length for the first request: a total of 12 fits in one page, while a total of 45
	 * leaves more.
	 */
	private int mPageSize = 20;
	private String mToastString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashi_myquestion);
		mAskListView = (JunListView) findViewById(R.id.listview);
		mAskList = new ArrayList<QuestionInfo>();
		 mAnswerList = new ArrayList<AnswerInfo>();
		View loadView = this.getLayoutInflater().inflate(
				R.layout.loading_layout, null);
		mAskAdapter = new DashiMyQuestionAdapter(this, mAskList);
		mAskListView.setLoadingView(loadView);
		mAskListView.setAdapter(mAskAdapter);
		mAskListView.setOnItemClickListener(this);
		// Marks the list as possibly having more pages before anything loads; the handler later
		// calls notifyNoMorePages when the total is reached, the list is null or the request
		// fails.
		mAskListView.getAdapter().notifyMayHaveMorePages();
		initList();
		findViewById(R.id.button1).setOnClickListener(this);
	}

	/**
	 * 获取用户所提问过的问题
	 */
	private void initList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				QuestionOnlineJsonUtil json = new QuestionOnlineJsonUtil(
						DaShiMyQuestionActivity.this, GlobalUitl.did);
				try {
					tempList = json.getMyquestions(DaShiActivity.netState, 0,
							mPageSize);

					mQuestionTotal = json.getTotal();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sends the network toast when DaShiActivity last found no IP, but the result is
				// still handled below.
				if (DaShiActivity.netState == 0) {
					mToastString = getString(R.string.dashi_network_error);
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_TOAST);
				}
				if (json.getCode() == Constant.CODE_SUCCESS) {
					if (tempList != null) {
						// With a total of 12 and 12 items, no-more-pages is sent; with 45 and 20,
						// paging stays open. The no-more message is queued before the add message,
						// and the handler runs them in that order.
						if (tempList.size() == mQuestionTotal) {
							handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_NOTHING);
						}
						handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_ADDLIST);
					} else {
						handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_NOTHING);
					}

				} else {
					// On a failed code the server message is shown and paging is closed, so the
					// footer stops loading.
					mToastString = json.getMessage();
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_TOAST);
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_NOTHING);
				}

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// Positions at or past the list size belong to the loading footer, and a question opens
		// only when its status equals Constant.CHECKED.
		case R.id.listview:// 提问列表点击事件
			// 忽略底部加载条目
			if (position < mAskList.size()
					&& mAskList.get(position).getStatus() == Constant.CHECKED) {
				IntentUtils.jumpToQuestionDetail(this, mAskList.get(position));
			}
			break;
		// Only the question id is copied into a new QuestionInfo before the detail screen opens.
		case R.id.listview2:// 回答列表点击事件
			// 忽略底部加载条目
			if (position < mAnswerList.size()) {
				QuestionInfo info = new QuestionInfo();
				info.setQid(mAnswerList.get(position).getQid());
				IntentUtils.jumpToQuestionDetail(this, info);
			}
			break;
		}
	}

	/**
	 * handler用于处理请求到的数据.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case reads fields the worker thread set: ADDLIST appends tempList, the NOTHING
			// cases close paging, and TOAST shows mToastString.
			switch (msg.what) {
			case WHAT_LISTVIEW_NOTIFY_ADDLIST:
				if (tempList != null) {
					mAskList.addAll(tempList);
					mAskListView.getAdapter().notifyDataSetChanged();
				}
				break;
			case WHAT_LISTVIEW_NOTIFY_ADDANSWER:
				if (tempAnswerList != null) {
					mAnswerList.addAll(tempAnswerList);
					mAnswerListView.getAdapter().notifyDataSetChanged();
				}
				break;
			case WHAT_LISTVIEW_NOTIFY_NOTHING:
				mAskListView.getAdapter().notifyNoMorePages();
				break;
			case WHAT_ANSWERVIEW_NOTIFY_NOTHING:
				mAnswerListView.getAdapter().notifyNoMorePages();
				break;
			case WHAT_LISTVIEW_NOTIFY_TOAST:
				AnimationUtils.showToast(DaShiMyQuestionActivity.this,
						mToastString);
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			IntentUtils.jumpToAsk(DaShiMyQuestionActivity.this,"提问", Constant.TYPE_SOFTWARE_QUESTIONS,
					"com.melroria", Constant.PKG_CODE);
			break;
		}
	}
}
