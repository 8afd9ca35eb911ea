/*
 * Shows a paged list of questions for a tag, for an "other" category, or for the app's own
 * package, and lets the user post a new question. onCreate reads the question type and tag or app
 * info from the launching intent, builds the adapter and calls initList, which fetches the first
 * page on a worker thread. Worker threads store results in shared fields (tempList,
 * tempQuestionInfo, mToastString, total) and then post message codes. The handler applies those
 * fields to the list and views on the main thread. Posting a question follows the same pattern and
 * ends with the new question inserted at the top of the list.
 */
package com.online.melroria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.melroria.R;
import com.online.melroria.adapter.DashiQuestionListsAdapter;
import com.online.melroria.model.AppInfo;
import com.online.melroria.model.JunListView;
import com.online.melroria.model.QTagInfo;
import com.online.melroria.model.QuestionInfo;
import com.online.melroria.utils.AnimationUtils;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.IOSProgressDialog;
import com.online.melroria.utils.IntentUtils;
import com.online.melroria.utils.LogUtil;
import com.online.melroria.utils.json.QuestionOnlineJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DaShiQuestionListActivity extends Activity implements
		OnItemClickListener, OnClickListener {

	/**
	 * Message codes sent by worker threads and by onCreate; each code selects one UI update in the
	 * handler below.
	 */
	private final int WHAT_NOTIFY_MAYHAVE = 1;
	private final int WHAT_NOTIFY_NOTHING = 2;
	private final int WHAT_NOTIFY_ADDLIST = 3;
	private final int WHAT_UPDATE_TITLE = 4;
	private final int WHAT_LISTVIEW_NOTIFY_TOAST = 5;
	private final int WHAT_NOTIFY_EMPTY = 6;
	private final int WHAT_MESSAGE_SECUESS = 7;
	private final int WHAT_MESSAGE_UPDATE_NUMBER = 8;
	/**
	 * Set just before posting WHAT_LISTVIEW_NOTIFY_TOAST, so the handler shows whatever text was
	 * written last.
	 */
	private String mToastString;
	private List<QuestionInfo> mList;
	private DashiQuestionListsAdapter adapter;
	private JunListView mListView;
	private int questionType;
	/**
	 * Page returned by the most recent fetch, written by the worker thread and merged into mList
	 * by the handler.
	 */
	private List<QuestionInfo> tempList;
	private QuestionInfo tempQuestionInfo;
	private String questionFlag; // pkg
	private String mTitle;
	private QTagInfo mTagInfo;
	private AppInfo mAppInfo;
	private int versionCode;
	/**
	 * Server-reported question count; compared with the size of the first page to decide whether
	 * paging should stop.
	 */
	private long total = 0;
	private long askNum;
	private long answerNum;
	/**
	 * Only the first page is requested here, at offset 0 with 20 items.
	 */
	private int mPageSize = 20;
	private int mTagId = 0;

	private IOSProgressDialog dialog;

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * touching views is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_NOTIFY_MAYHAVE:
				mListView.getAdapter().notifyMayHaveMorePages();
				break;
			case WHAT_NOTIFY_NOTHING:
				mListView.getAdapter().notifyNoMorePages();
				break;
			case WHAT_NOTIFY_ADDLIST:
				// tempList may be null after a failed parse; the list is then left unchanged.
				if (tempList != null) {
					mList.addAll(tempList);
					mListView.getAdapter().notifyDataSetChanged();
				}
				break;
			case WHAT_UPDATE_TITLE:
				((TextView)findViewById(R.id.title)).setText(getString(R.string.dashi_questionAbout, mTitle));
				break;
			case WHAT_LISTVIEW_NOTIFY_TOAST:
				AnimationUtils.showToast(DaShiQuestionListActivity.this, mToastString);
				break;
			case WHAT_NOTIFY_EMPTY:
				((TextView)findViewById(R.id.errorText)).setText(getString(R.string.dashi_noQuesiton));
				findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				break;
			// Puts the submitted question first and raises total and askNum by one each, so an
			// unsolved count of 3 is shown as 4.
			case WHAT_MESSAGE_SECUESS:
				mList.add(0,tempQuestionInfo);
				total++;
				askNum++;
				mListView.getAdapter().notifyDataSetChanged();
				((EditText)findViewById(R.id.edit)).setText("");
				findViewById(R.id.errorView).setVisibility(View.GONE);
				// Queued rather than called directly, so the counter text is refreshed after this
				// case finishes.
				handler.sendEmptyMessage(WHAT_MESSAGE_UPDATE_NUMBER);
				break;
			case WHAT_MESSAGE_UPDATE_NUMBER:
				((TextView)findViewById(R.id.info1)).setText(getString(R.string.dashi_unSolvedNum) + askNum +getString(R.string.dashi_NumEnd));
				((TextView)findViewById(R.id.info2)).setText(getString(R.string.dashi_answerNum) + answerNum + getString(R.string.dashi_NumEnd));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashi_questionlist_layout);
		mList = new ArrayList<QuestionInfo>();

		// Without a "tag" extra, the screen falls back to the software-question mode.
		questionType = getIntent().getIntExtra("tag", Constant.TYPE_SOFTWARE_QUESTIONS);
		mTagInfo = (QTagInfo) getIntent().getSerializableExtra("taginfo");
		mAppInfo = (AppInfo)getIntent().getSerializableExtra("appInfo");
		// Both tag-based modes read the name, id and counters from the QTagInfo extra, so it must
		// be present for them.
		if (questionType == Constant.TYPE_TAG_QUESTIONS || questionType == Constant.TYPE_OTHER_QUESTIONS) {
			questionFlag = mTagInfo.getTagId() + "";
			mTitle = mTagInfo.getName();
			mTagId = mTagInfo.getTagId();
			versionCode = 0;
			askNum = mTagInfo.getQuestionnum();
			answerNum = mTagInfo.getAnswernum();
			adapter = new DashiQuestionListsAdapter(this, mList, mTagId, questionType, null);
			// Only the tag mode shows the ask and answer counters; the "other" mode hides both
			// views.
			if(questionType == Constant.TYPE_TAG_QUESTIONS) {
				handler.sendEmptyMessage(WHAT_MESSAGE_UPDATE_NUMBER);
			} else if(questionType == Constant.TYPE_OTHER_QUESTIONS) {
				findViewById(R.id.info1).setVisibility(View.GONE);
				findViewById(R.id.info2).setVisibility(View.GONE);
				
			}
		} else if (questionType == Constant.TYPE_SOFTWARE_QUESTIONS) {
			questionFlag = "com.melroria";
			mTitle = "\u4e0a\u7f51\u7ba1\u5bb6";
			versionCode = Constant.PKG_CODE;
			adapter = new DashiQuestionListsAdapter(this, mList, 0, questionType, questionFlag);
		}
		// The title is set through the handler, like every other view update, using mTitle chosen
		// above.
		handler.sendEmptyMessage(WHAT_UPDATE_TITLE);
		mListView = (JunListView) findViewById(R.id.listview);
		View loadView = getLayoutInflater().inflate(R.layout.loading_layout,null);
		mListView.setLoadingView(loadView);
		mListView.setAdapter(adapter);
		// Puts the list in the "may have more" state until the first fetch reports otherwise.
		mListView.getAdapter().notifyMayHaveMorePages();

		mListView.setOnItemClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		initList();
	}

	/**
	 * The switch picks the query key: a fixed package name for "other" and software questions, or
	 * the tag id as text for tag questions.
	 */
	private void initList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.print("dashi_lyh",".--->"+ questionType);
				QuestionOnlineJsonUtil json = new QuestionOnlineJsonUtil(
						DaShiQuestionListActivity.this, GlobalUitl.did);
				try {
					switch (questionType) {
					case Constant.TYPE_OTHER_QUESTIONS: 
						LogUtil.print("dashi_lyh",".--->\u5bf9\u4e86 ");
						tempList = json.getQuestionList(questionType,
								"com.melroria", 0, mPageSize);			
						break;
					case Constant.TYPE_SOFTWARE_QUESTIONS:
						tempList = json.getQuestionList(questionType,
								questionFlag, 0, mPageSize);
						break;
					case Constant.TYPE_TAG_QUESTIONS:
						tempList = json.getQuestionList(questionType,
								mTagId + "", 0, mPageSize);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Read even when parsing threw, so total reflects whatever the helper recorded.
				total = json.getTotal();
				// Only adds a toast about the network; the response code is still checked below.
				if(DaShiActivity.netState == 0){
					mToastString = getString(R.string.dashi_network_error);
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_TOAST);
				}
				if (json.getCode() == Constant.CODE_SUCCESS) {
					if (tempList != null) {
						// Example: with total 20 and 20 items returned, paging stops, and the page
						// is still added by the next message.
						if (tempList.size() == total) {
							handler.sendEmptyMessage(WHAT_NOTIFY_NOTHING);
						}
						handler.sendEmptyMessage(WHAT_NOTIFY_ADDLIST);
					} else {
						// A successful reply with no list both stops paging and shows the
						// empty-state view.
						handler.sendEmptyMessage(WHAT_NOTIFY_NOTHING);
						handler.sendEmptyMessage(WHAT_NOTIFY_EMPTY);
					}
				} else {
					mToastString = json.getMessage();
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_TOAST);
					handler.sendEmptyMessage(WHAT_NOTIFY_NOTHING);
				}

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the end of mList, such as the loading row, are ignored.
		if (position < mList.size()) {
			IntentUtils.jumpToQuestionDetail(this, mList.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendQuestion:
			if (questionType == Constant.TYPE_TAG_QUESTIONS) {
				IntentUtils.jumpToAsk(this, mTitle, questionType,
						questionFlag, 0);
			} else if (questionType == Constant.TYPE_SOFTWARE_QUESTIONS) {
				IntentUtils.jumpToAsk(this, mTitle, questionType, questionFlag, mAppInfo.getVersion_code());
			} else if(questionType == Constant.TYPE_OTHER_QUESTIONS) {
				IntentUtils.jumpToAsk(this, mTitle, questionType, questionFlag, 0);
			}
			break;
		case R.id.button1:
			// Read on the main thread and made final so the worker thread can capture it.
			final String question = ((EditText)findViewById(R.id.edit)).getText().toString();
			// Text of four characters or fewer is rejected with a toast; five or more is sent.
			if(question.length() <= 4) { 
				mToastString = getString(R.string.dashi_questitonError_short);
				handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_TOAST);
				break;
			} 
				// submit the new question in the background
				dialog = new IOSProgressDialog(this);
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						QuestionOnlineJsonUtil json = new QuestionOnlineJsonUtil(
								DaShiQuestionListActivity.this, GlobalUitl.did);
						try {
							json.submitNewQuestion(questionType, questionFlag, question, versionCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The question is added to the list only on success, while the server
						// message is shown in both outcomes.
						if(json.getCode() == Constant.CODE_SUCCESS) {
							tempQuestionInfo = json.getQuestion();
							handler.sendEmptyMessage(WHAT_MESSAGE_SECUESS);
						}
						mToastString = json.getMessage();
						handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_TOAST);
						dialog.dismiss();
					}
				}).start();
			
			break;
		}
		
	}

}
