/*
 * Shows one question with its answers in a paged list, and lets the user post an answer, reload
 * the list, and agree or disagree with an answer. Network calls run on new background threads
 * through QuestionOnlineJsonUtil. Each thread stores its results in fields (tempList,
 * mQuestionInfo, mTotal, toastMessage) and then posts a message code to the activity's Handler,
 * which updates the views on the main thread. The nested adapter renders answers, asks for the
 * next page through initNextPage when hasNextPage is set, and posts vote results back through its
 * own handler or the activity's handler. The launching Intent must carry a serializable
 * "questionInfo" extra.
 */
package com.online.melroria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroria.R;
import com.online.melroria.adapter.DaShiJunAdapter;
import com.online.melroria.model.AnswerInfo;
import com.online.melroria.model.JunListView;
import com.online.melroria.model.QuestionInfo;
import com.online.melroria.utils.AnimationUtils;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.DateUtils;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.IOSProgressDialog;
import com.online.melroria.utils.json.QuestionOnlineJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DaShiQuestionDetailActivity extends Activity implements
		OnClickListener {
	/**
	 * Message codes for the activity handler; the order in which a background thread sends them is
	 * the order in which the main thread applies them.
	 */
	private final int WHAT_LISTVIEW_NOTIFY_ADDLIST = 1;
	private final int WHAT_LISTVIEW_NOTIFY_NOTHING = 2;
	private final int WHAT_NOTIFY_UPDATE_QUESTION = 3;
	private final int WHAT_MESSAGE_TOAST = 4;
	private final int WHAT_MESSAGE_SECUESS = 5;
	private final int WHAT_LISTVIEW_NOTIFY_EMPTY = 6;
	private final int WHAT_LISTVIEW_NOTIFY_ERROR = 7;
	private JunListView mListView;
	private TextView time, info,info2;
	/**
	 * Number of master answers counted on the first page; a posted answer is inserted at this
	 * index.
	 */
	private int listOffset;
	private String toastMessage,mDeviceTips;
	private QuestionInfo mQuestionInfo;
	private List<AnswerInfo> mList;
	private DaShiAnswerAdapter adapter;
	/**
	 * Last page fetched by the background thread; it is appended to mList only when the handler
	 * runs ADDLIST.
	 */
	private List<AnswerInfo> tempList;
	/**
	 * Answer count from the server's question record, raised by one after each successful submit;
	 * paging stops once mList reaches it.
	 */
	private long mTotal;
	private IOSProgressDialog dialog;
	/**
	 * isFirstPage makes only the first fetch read the question header and count master answers;
	 * hasNextPage gates requests from the adapter.
	 */
	private boolean isFirstPage = true, hasNextPage;
	private int mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dashi_detail_layout);
		info = (TextView) findViewById(R.id.info);
		info2 = (TextView) findViewById(R.id.info2);
		time = (TextView) findViewById(R.id.time);
		mListView = (JunListView) findViewById(R.id.listview);
		// onCreate dereferences this right away, so a launch without the extra fails here.
		mQuestionInfo = (QuestionInfo) getIntent().getSerializableExtra(
				"questionInfo");
		if (!TextUtils.isEmpty(mQuestionInfo.getContent()))
			info.setText(mQuestionInfo.getContent());
		time.setText(DateUtils.parseLongByFormat("MM.dd HH:mm",
				mQuestionInfo.getTime()));
		mList = new ArrayList<AnswerInfo>();
		View loadView = getLayoutInflater().inflate(R.layout.loading_layout,
				null);
		mListView.setLoadingView(loadView);
		adapter = new DaShiAnswerAdapter(this, mList);
		mListView.setAdapter(adapter);
		// Paging stays off until the first fetch reports whether more pages exist.
		mListView.getAdapter().notifyNoMorePages();
		initNextPage();
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.reflush).setOnClickListener(this);
		findViewById(R.id.reflush).requestFocus();
	}

	/**
	 * The fetch offset is mList.size(), so each page must be appended by ADDLIST before the next
	 * request, or the same page is requested again.
	 */
	private void initNextPage() {
		new Thread(new Runnable() {
			public void run() {
				QuestionOnlineJsonUtil json = new QuestionOnlineJsonUtil(
						DaShiQuestionDetailActivity.this, GlobalUitl.did);
				try {
					tempList = json.getQuestionDetail(
							mQuestionInfo.getQid(), mList.size(), mPageSize);
					// The question record, device tips and master count are read only on this
					// first pass, because isFirstPage is cleared at the end of run().
					if (isFirstPage) {
						listOffset = 0;
						if (json.getQuestion() != null) {
							mQuestionInfo = json.getQuestion();
							mTotal = mQuestionInfo.getAnswernum();
							// Builds the device line from the model, release and root flag; the
							// handler shows it in info2 under UPDATE_QUESTION.
							mDeviceTips =getString(R.string.dashi_deviceName)+json.getDevice_model()+" ";
							mDeviceTips =mDeviceTips+ getString(R.string.dashi_deviceRelease) + json.getRelease()+" ";
							mDeviceTips = mDeviceTips+ getString(R.string.dashi_deviceRoot) + (json.isIsroot() ? getString(R.string.dashi_yes): getString(R.string.dashi_no));
							initInfoFromResult();
							
							// Only this if guards the loop; the else belongs to it, so a null page
							// sends EMPTY.
							if(tempList!=null)
							for (int i = 0; i < tempList.size(); i++) {// count master answers; new answers are inserted after them
								if(GlobalUitl.masters.get(tempList.get(i).getMid())!=null){
									String dashiName = GlobalUitl.masters.get(tempList.get(i).getMid()).getName();
									if(!TextUtils.isEmpty(dashiName)){
										listOffset++;
									}
								}
							}else{
								handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_EMPTY);
							}
						}
						// On a non-success code, ERROR is queued after the toast, and the handler
						// shows the network error view.
						if (json.getCode() != Constant.CODE_SUCCESS) {
							toastMessage = json.getMessage();
							handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
							handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_ERROR);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// mList does not yet include tempList at this point. Example with mTotal 25:
				// fetches at offsets 0 and 10 see sizes 0 and 10 and send ADDLIST. The fetch at
				// offset 20 gets 5 rows, and since 5 < 10 it sends ADDLIST and then NOTHING.
				if (mList.size() >= mTotal) {
					hasNextPage = false;
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_NOTHING);
				} else {
					// ADDLIST is queued before any NOTHING below, so the short last page is
					// appended before paging is turned off.
					handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_ADDLIST);
					hasNextPage = true;
					if (tempList != null) {
						if (tempList.size() < mPageSize) {
							hasNextPage = false;
							handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_NOTHING);
						}
					}
				}
				// Also cleared when the first fetch throws, so any later reload skips the header
				// block.
				isFirstPage = false;
			}
		}).start();
	}

	/**
	 * Posts the header refresh instead of touching views, because callers run on background
	 * threads.
	 */
	private void initInfoFromResult() {
		handler.sendEmptyMessage(WHAT_NOTIFY_UPDATE_QUESTION);
	}

	/**
	 * Runs on the thread that created the activity, so every view update happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides linearLayout1 only when a page arrived, then re-enables paging in the adapter.
			case WHAT_LISTVIEW_NOTIFY_ADDLIST:
				if (tempList != null) {
					mList.addAll(tempList);
					findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				}
				mListView.getAdapter().notifyDataSetChanged();
				mListView.getAdapter().notifyMayHaveMorePages();
				break;
			case WHAT_LISTVIEW_NOTIFY_NOTHING:
				mListView.getAdapter().notifyNoMorePages();
				mListView.getAdapter().notifyDataSetChanged();
				break;
			// Re-reads mQuestionInfo and mTotal, so a submit that raised mTotal also updates the
			// answer count in tips.
			case WHAT_NOTIFY_UPDATE_QUESTION:
				info.setText(mQuestionInfo.getContent());
				info2.setText(mDeviceTips);
				time.setText(DateUtils.parseLongByFormat("MM.dd HH:mm",
						mQuestionInfo.getTime()));
				((TextView) findViewById(R.id.tips)).setText(getString(
						R.string.dashi_answer_number, mTotal));
				findViewById(R.id.tips).setVisibility(View.VISIBLE);
				break;
			case WHAT_MESSAGE_TOAST:
				AnimationUtils.showToast(DaShiQuestionDetailActivity.this,
						toastMessage);
				break;
			case WHAT_MESSAGE_SECUESS:
				// Inserting at listOffset puts the new answer directly after the master answers
				// counted on the first page, not at the very top; a refresh may have emptied the list.
				mList.add(Math.min(listOffset, mList.size()), (AnswerInfo) msg.obj);
				mListView.getAdapter().notifyDataSetChanged();
				((EditText) findViewById(R.id.edit)).setText("");
				findViewById(R.id.errorView).setVisibility(View.GONE);
				findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				break;
			// ERROR and EMPTY share errorView and differ only in the text set into errorText.
			case WHAT_LISTVIEW_NOTIFY_ERROR:
				((TextView) findViewById(R.id.errorText)).setText(getString(R.string.dashi_network_error));
				findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				break;
			case WHAT_LISTVIEW_NOTIFY_EMPTY:
				((TextView) findViewById(R.id.errorText)).setText(getString(R.string.dashi_noAnswer));
				findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the submit button and the reload control.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			final String answer = ((EditText) findViewById(R.id.edit))
					.getText().toString();
			// The answer must have at least five characters; shorter text only shows a toast and
			// starts no thread.
			if (answer.length() <= 4) {
				toastMessage = getString(R.string.dashi_questitonError_short);
				handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
				return;
			}
			dialog = new IOSProgressDialog(this);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					QuestionOnlineJsonUtil json = new QuestionOnlineJsonUtil(
							DaShiQuestionDetailActivity.this, GlobalUitl.did);
					try {
						json.submitAnswer(mQuestionInfo.getQid(), answer);
						toastMessage = json.getMessage();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// On success, SECUESS carries the server's AnswerInfo to be inserted, then the
					// header is refreshed with the raised total.
					if (json.getCode() == Constant.CODE_SUCCESS) {
						mTotal++;
						handler.obtainMessage(WHAT_MESSAGE_SECUESS, json.getAnswerInfo()).sendToTarget();
						initInfoFromResult();
					}
					// A toast is posted whatever the outcome, with the server message or the
					// previous toastMessage if parsing threw.
					handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
					dialog.dismiss();
				}
			}).start();
			break;
		// Empties the list and restarts paging from offset 0. Because isFirstPage is already
		// false, the question header and listOffset keep their first-load values.
		case R.id.reflush:
			mList.clear();
			handler.sendEmptyMessage(WHAT_LISTVIEW_NOTIFY_NOTHING);
			hasNextPage=true;
			initNextPage();
			break;
		}
	}

	/**
	 * Binds mList (the activity's list object) into answer rows and handles per-row votes; the
	 * pinned-section hooks from DaShiJunAdapter are given empty or fixed results.
	 */
	private class DaShiAnswerAdapter extends DaShiJunAdapter {
		private List<AnswerInfo> mList;
		private LayoutInflater mInflater;
		private Context mConctext;
		private QuestionOnlineJsonUtil json;
		private AnswerInfo mAnswer;
		private IOSProgressDialog dialog;
		private final int WHAT_MESSAGE_SETCHANGE = 1;
		private final int WHAT_MESSAGE_POPTIPS = 2;
		/**
		 * Created with the adapter, so it handles messages on the main thread and redraws the list
		 * after a vote updates the counts.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_MESSAGE_SETCHANGE:
					DaShiAnswerAdapter.this.notifyDataSetChanged();
					break;
				}
			}
		};

		public DaShiAnswerAdapter(Context context, List<AnswerInfo> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
			dialog = new IOSProgressDialog(context);
			mConctext = context;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Row position doubles as the id, so ids shift when SECUESS inserts an answer above a row.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Page requests are dropped while hasNextPage is false, which is the state after a short
		 * or final page.
		 */
		protected void onNextPageRequested(int page) {
			if (hasNextPage) {
				initNextPage();
			}
		}

		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
		}

		/**
		 * Reuses convertView through the Holder tag. A row gets the master label and icon only
		 * when GlobalUitl.masters has an entry with a non-empty name for the answer's mid. Other
		 * rows get the "other" or "mine" prefix, chosen by comparing the answer's did with
		 * GlobalUitl.did.
		 */
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.dashi_answers_item,
						null);
				holder.dashi_tips = ((TextView) convertView
						.findViewById(R.id.tips));
				holder.dashi_icon = ((ImageView) convertView
						.findViewById(R.id.dashi_icon));
				holder.info = ((TextView) convertView.findViewById(R.id.info));
				holder.time = ((TextView) convertView.findViewById(R.id.time));
				holder.up = ((TextView) convertView.findViewById(R.id.up));
				holder.down = ((TextView) convertView.findViewById(R.id.down));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// mAnswer is shared across calls, so the click handlers below read mList.get(position)
			// rather than this field.
			mAnswer = mList.get(position);
			String temp;
			if(GlobalUitl.masters.get(mAnswer.getMid())!=null){
				String dashiName = GlobalUitl.masters.get(mAnswer.getMid()).getName();
				if(!TextUtils.isEmpty(dashiName)){
					holder.dashi_tips.setVisibility(View.VISIBLE);
					holder.dashi_icon.setVisibility(View.VISIBLE);
					holder.dashi_tips.setText(mConctext.getString(R.string.dashi_answer_dashi, dashiName));
					// Master answers show only the HTML-stripped content, with no prefix.
					temp = "" + Html.fromHtml(mAnswer.getContent());
					
				}else{
					// A masters entry with an empty name falls back to the same rendering as an
					// answer with no entry.
					holder.dashi_tips.setVisibility(View.GONE);
					holder.dashi_icon.setVisibility(View.GONE);
					if (mList.get(position).getDid() != GlobalUitl.did) {
						temp = mConctext.getString(R.string.dashi_answeritem_other)
								+ Html.fromHtml(mAnswer.getContent());
					} else {
						temp = mConctext.getString(R.string.dashi_answeritem_mine)
								+ Html.fromHtml(mAnswer.getContent());
					}
				}
			}else{
				holder.dashi_tips.setVisibility(View.GONE);
				holder.dashi_icon.setVisibility(View.GONE);
				if (mList.get(position).getDid() != GlobalUitl.did) {
					temp = mConctext.getString(R.string.dashi_answeritem_other)
							+ Html.fromHtml(mAnswer.getContent());
				} else {
					temp = mConctext.getString(R.string.dashi_answeritem_mine)
							+ Html.fromHtml(mAnswer.getContent());
				}
			}
			
			// The vote counts and time are set on every bind, because a reused view still holds
			// the previous row's values.
			holder.info.setText(temp);
			holder.up.setText(mAnswer.getAgreeCount() + "");
			holder.down.setText(mAnswer.getDisAgreeCount() + "");
			holder.time.setText(DateUtils.parseLongByFormat("MM.dd HH:mm",
					mAnswer.getTime()));
			// The user cannot vote on their own answer; it is caught by the did check and answered
			// with a toast, without a request.
			convertView.findViewById(R.id.agree).setOnClickListener(
					new OnClickListener() {
						public void onClick(View arg0) {
							if (mList.get(position).getDid() != GlobalUitl.did) {
								dialog.show();
								new Thread(new Runnable() {
									public void run() {
										json = new QuestionOnlineJsonUtil(
												mConctext, GlobalUitl.did);
										try {
											json.submitAgreeOrNot(
													mQuestionInfo.getQid(),
													mList.get(position)
															.getAid(), Constant.TYPE_AGREE);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// On success, the row is updated in place and redrawn
										// through the adapter's handler. A 202 code toasts the
										// repeat message through the activity's handler instead.
										if (json.getCode() == Constant.CODE_SUCCESS) {
											mList.get(position).setAgreeCount(
													mList.get(position)
															.getAgreeCount() + 1);
											if (mList.get(position).isAgreed())
												mList.get(position).setDisAgreeCount(mList.get(position).getDisAgreeCount() - 1);
											mList.get(position).setAgreed(true);
											handler.sendEmptyMessage(WHAT_MESSAGE_SETCHANGE);
										} else if (json.getCode() == 202) {
											toastMessage = getString(R.string.dashi_senddes_repeat);
											DaShiQuestionDetailActivity.this.handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
										}
										dialog.dismiss();
									}
								}).start();
							} else {
								toastMessage = getString(R.string.dashi_cannot_agree);
								DaShiQuestionDetailActivity.this.handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
							}
						}
					});
			// Mirrors the agree listener with TYPE_DISAGREE and the counts swapped.
			convertView.findViewById(R.id.disAgree).setOnClickListener(
					new OnClickListener() {
						public void onClick(View arg0) {
							if (mList.get(position).getDid() != GlobalUitl.did) {
								dialog.show();
								new Thread(new Runnable() {
									public void run() {
										json = new QuestionOnlineJsonUtil(
												mConctext, GlobalUitl.did);
										try {
											json.submitAgreeOrNot(
													mQuestionInfo.getQid(),
													mList.get(position)
															.getAid(), Constant.TYPE_DISAGREE);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (json.getCode() == Constant.CODE_SUCCESS) {
											mList.get(position)
													.setDisAgreeCount(
															mList.get(position)
																	.getDisAgreeCount() + 1);
											if (mList.get(position).isAgreed())
												mList.get(position).setAgreeCount(mList.get(position).getAgreeCount() - 1);
											mList.get(position).setAgreed(true);
											handler.sendEmptyMessage(WHAT_MESSAGE_SETCHANGE);
										} else if (json.getCode() == 202) {
											toastMessage = getString(R.string.dashi_senddes_repeat);
											DaShiQuestionDetailActivity.this.handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
										}
										dialog.dismiss();
									}
								}).start();
							} else {
								toastMessage = getString(R.string.dashi_cannot_agree);
								DaShiQuestionDetailActivity.this.handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
							}
						}
					});
			return convertView;
		}

		/**
		 * This list uses no sections: the header hook is empty, the position and section lookups
		 * always return 0, and there is no section array.
		 */
		public void configurePinnedHeader(View header, int position, int alpha) {
		}

		public int getPositionForSection(int section) {
			return 0;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return null;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		private class Holder {
			private TextView info, time, up, down,dashi_tips;
			private ImageView dashi_icon;
		}
	}

}
