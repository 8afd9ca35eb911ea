/*
 * Loads further questions by offset. onNextPageRequested fetches mPageSize questions on a new
 * thread, starting at the current list size, and passes them to the handler through tempList. The
 * handler appends them and tells the base class whether another page may follow. A full page means
 * more may exist; a short, empty or failed page ends paging.
 */
package com.online.melroria.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroria.R;
import com.online.melroria.model.QuestionInfo;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.DateUtils;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.json.QuestionOnlineJsonUtil;

import java.util.List;

import org.json.JSONException;

/**
 * 问题列表，到底部时取下一页（每页20条）。
 */
public class DashiQuestionListsAdapter extends DaShiJunAdapter {
	private Context mContext;
	private List<QuestionInfo> mList;
	private LayoutInflater mInflater;
	private int mType;
	private String mContentFlag;
	/**
	 * Written by the worker thread and read by the handler; only one fetch runs at a time, because
	 * the base class blocks requests until a notify call.
	 */
	private List<QuestionInfo> tempList;
	private int mPageSize = 20;

	/**
	 * A Handler made without a Looper uses the creating thread's, so the adapter must be built on
	 * the main thread for the list to change there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (tempList != null) {
				mList.addAll(tempList);
			}
			// Example: 20 questions returned means more may exist; 7 or null ends paging. An exact
			// 20 when the server has no more costs one extra fetch that comes back empty.
			if (tempList != null && tempList.size() == mPageSize) {
				notifyMayHaveMorePages();
			} else {
				notifyNoMorePages();
			}
		}
	};

	public DashiQuestionListsAdapter(Context context, List<QuestionInfo> list, int tagId, int type, String flag) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mType = type;
		// The same content the list screen sends for its first page.
		mContentFlag = type == Constant.TYPE_TAG_QUESTIONS ? tagId + "" : (flag != null ? flag : Constant.PKG);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
		// The offset is read on the main thread before the worker starts; with 40 rows loaded, the
		// request asks for rows 40 to 59.
		final int offset = mList.size();
		new Thread(new Runnable() {
			public void run() {
				QuestionOnlineJsonUtil json = new QuestionOnlineJsonUtil(mContext, GlobalUitl.did);
				List<QuestionInfo> list = null;
				try {
					list = json.getQuestionList(mType, mContentFlag, offset, mPageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tempList = list;
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dashi_questionlist_item, null);
		}
		QuestionInfo info = mList.get(position);
		((TextView) convertView.findViewById(R.id.info)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.parseLongByFormat(Constant.MDATEFORMATSTRING, info.getTime()));
		((TextView) convertView.findViewById(R.id.tips)).setText(mContext.getString(R.string.dashi_answer_number, info.getAnswernum()));
		return convertView;
	}
}
