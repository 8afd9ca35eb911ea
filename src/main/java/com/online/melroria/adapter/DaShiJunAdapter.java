/*
 * Drives paging from getView. Binding the last row while more pages may exist asks the subclass
 * for the next page, once. The notify methods, called when a page arrives, allow the next request
 * and redraw.
 */
package com.online.melroria.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分页列表的适配器：列表绑定到最后一行且可能还有下一页时，请求下一页。
 * 子类取到结果后调用 notifyMayHaveMorePages 或 notifyNoMorePages。
 */
public abstract class DaShiJunAdapter extends BaseAdapter {
	private boolean mayHaveMorePages;
	/**
	 * Blocks repeat requests while a page loads; only the notify methods clear it.
	 */
	private boolean pageRequested;
	/**
	 * Page 1 is the one loaded before the adapter is used, so the first request passes 2.
	 */
	private int page = 1;

	public void notifyMayHaveMorePages() {
		mayHaveMorePages = true;
		pageRequested = false;
		notifyDataSetChanged();
	}

	public void notifyNoMorePages() {
		mayHaveMorePages = false;
		pageRequested = false;
		notifyDataSetChanged();
	}

	public boolean mayHaveMorePages() {
		return mayHaveMorePages;
	}

	protected abstract void onNextPageRequested(int page);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		// mayHaveMorePages starts false, so nothing is requested until a subclass calls
		// notifyMayHaveMorePages.
		if (position == getCount() - 1 && mayHaveMorePages && !pageRequested) {
			pageRequested = true;
			onNextPageRequested(++page);
		}
		return view;
	}
}
