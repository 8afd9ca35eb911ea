/*
 * Binds a fixed list of the user's questions to rows, showing content, a formatted time, a checked
 * or unchecked label and the answer count. onNextPageRequested does nothing. So even if the base
 * class asks for a page, nothing loads.
 */
package com.online.melroria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroria.R;
import com.online.melroria.model.QuestionInfo;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.DateUtils;

import java.util.List;

/**
 * 我的问题列表（只取第一页）。
 */
public class DashiMyQuestionAdapter extends DaShiJunAdapter {
	private Context mContext;
	private List<QuestionInfo> mList;
	private LayoutInflater mInflater;

	public DashiMyQuestionAdapter(Context context, List<QuestionInfo> list) {
		mContext = context;
		// The list is kept by reference; later changes to it appear after notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(context);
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
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// The ListView hands back used rows; every field is set on each bind, so no text from an
		// earlier question remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dashi_myquestionlist_item, null);
		}
		QuestionInfo info = mList.get(position);
		((TextView) convertView.findViewById(R.id.info)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.parseLongByFormat(Constant.MDATEFORMATSTRING, info.getTime()));
		((TextView) convertView.findViewById(R.id.tips)).setText(info.getStatus() == Constant.CHECKED ? R.string.dashi_question_check : R.string.dashi_question_unCheck);
		((TextView) convertView.findViewById(R.id.info2)).setText(mContext.getString(R.string.dashi_answer_number, info.getAnswernum()));
		return convertView;
	}
}
