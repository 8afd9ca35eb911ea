package com.melroria.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melroria.MainApplication;
import com.melroria.R;
import com.melroria.use.ViewHolderer;

import java.util.List;

public class ListButtonLayout {
	
	private final MainApplication app;
	
	private final LinearLayout mLayout;
	
	public ListButtonLayout(View parent, MainApplication app) {
		
		mLayout = (LinearLayout) parent.findViewById(R.id.ButtonListActivity_layout);
		this.app = app;
		
	}

	public void updateView(Activity mContext) {

		LayoutInflater inflater = mContext.getLayoutInflater();
		final List<SetBean> setBeans = app.getSetBeans();
		final int count = getSettingsCount(setBeans);
		final LinearLayout linearLayout = mLayout;
		// update views
		for (int i = 0; i < count; i++) {
			// Each bean takes two child slots, its view then a divider, so bean i starts at child
			// 2*i; e.g. bean 3 sits at child 6.
			int index = i << 1;
			View previousView;
			// Past the end of the children, previousView ends up null and the bean's view is
			// appended.
			if (linearLayout.getChildCount() < index)
				previousView = null;
			else
				previousView = linearLayout.getChildAt(index);
			
			SetBean bean = setBeans.get(i);
			// get new view to be compared with the previous one
			ViewHolderer holderer = bean.getViewHolderer();
			View newView = holderer.getView(inflater, bean, null);
			
			if (previousView == null) {
				//避免添加重复View从而引起异常。
				safelyRemoveViewFromParent(linearLayout, index, newView);
				// nothing exist. append a new one
				linearLayout.addView(newView);
				// The last bean gets no divider. The divider is kept in the view's tag so it can
				// be removed together with the view.
				if (i != count-1) {// not last one. add divider
					ImageView view = new ImageView(mContext);
					view.setImageResource(R.drawable.list_divider);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 2));
					linearLayout.addView(view);
					newView.setTag(view);
				}
			} else if (previousView != newView) {
				// replace previous view with the new one
				linearLayout.removeView(previousView);
				
				//避免添加重复View从而引起异常。
				safelyRemoveViewFromParent(linearLayout, index, newView);
				
				linearLayout.addView(newView, index);
				// keep relationship between view and divider
				newView.setTag(linearLayout.getChildAt(index + 1));
			}
		}
		// remove if the item has been removed
		final int totalViewCount = linearLayout.getChildCount();
		// Children from slot 2*count on belong to beans no longer in the list; e.g. 3 beans keep
		// children 0 to 5 and drop the rest.
		int destViewCount = count << 1;
		if (totalViewCount > destViewCount)
			linearLayout.removeViews(destViewCount, totalViewCount - destViewCount);
	}

	/**
	 * A view can have only one parent, so a view still attached is detached first, along with the
	 * divider stored in its tag.
	 */
	private void safelyRemoveViewFromParent(LinearLayout linearLayout,
			int index, View newView) {
		// If newView already has parent, and exist its own divider
		// remove them now
		LinearLayout layout = (LinearLayout) newView.getParent();
		if (layout != null) {
			View divider = (View) newView.getTag();
			layout.removeView(newView);
			layout.removeView(divider);
		}
	}

	private int getSettingsCount(final List<SetBean> setBeans) {
		
		return setBeans.size();
	}
	

}
