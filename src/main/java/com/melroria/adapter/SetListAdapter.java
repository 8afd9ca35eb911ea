/*
 * Binds a list of SetBean rows to a list view and reuses recycled row views; SetList replaces the
 * whole list at once.
 */
package com.melroria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.model.SetBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings tab's list of entries: one row (icon and name) per bean, in list order.
 */
public class SetListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Starts empty so getCount returns 0 before SetList is first called.
	 */
	private List<SetBean> mList = new ArrayList<SetBean>();

	public SetListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object itself, so later changes to it show only after another
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	public void SetList(List<SetBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The row id is the bean's own id, not its position.
		return mList.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so only a new row is inflated. Both paths then
		// set the icon and name, since a recycled row still shows its previous bean.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buttonlist_activity_item, parent, false);
		}
		SetBean bean = mList.get(position);
		((ImageView) convertView.findViewById(R.id.ButtonList_Activity_adapter_item_imageView))
				.setImageResource(bean.iconId);
		((TextView) convertView.findViewById(R.id.ButtonList_Activity_adapter_item_name))
				.setText(bean.name);
		return convertView;
	}
}
