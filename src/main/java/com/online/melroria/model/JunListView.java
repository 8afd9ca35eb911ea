/*
 * Works with DaShiJunAdapter. setAdapter wraps the loading view in a footer and shows it only
 * while the adapter reports that more pages may come, rechecking on every data change.
 * setLoadingView must be called before setAdapter, or no footer is added.
 */
package com.online.melroria.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.online.melroria.adapter.DaShiJunAdapter;

/**
 * 分页列表：可能还有下一页时，底部显示加载条目。
 */
public class JunListView extends ListView {
	private View loadingView;
	private DaShiJunAdapter adapter;

	public JunListView(Context context) {
		super(context);
	}

	public JunListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingView(View view) {
		loadingView = view;
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		// An adapter that is not a DaShiJunAdapter fails here with a ClassCastException.
		adapter = (DaShiJunAdapter) listAdapter;
		if (loadingView != null) {
			// The footer row stays; its content is shown or hidden, so it takes no room when hidden.
			FrameLayout footer = new FrameLayout(getContext());
			footer.addView(loadingView);
			// Added before super.setAdapter, since older ListView versions accept footers only
			// before an adapter is set; false makes the footer unselectable.
			addFooterView(footer, null, false);
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					loadingView.setVisibility(adapter.mayHaveMorePages() ? View.VISIBLE : View.GONE);
				}
			});
			// Starts hidden because mayHaveMorePages starts false.
			loadingView.setVisibility(View.GONE);
		}
		super.setAdapter(listAdapter);
	}

	@Override
	public DaShiJunAdapter getAdapter() {
		return adapter;
	}
}
