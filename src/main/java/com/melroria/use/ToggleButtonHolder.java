/*
 * Inflates the switch row once and binds it to the current bean. notifyRefresh copies the bean's
 * fields into the views, and clicks go back to the bean as a switch state or a button index.
 */
package com.melroria.use;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.model.SetBean;

/**
 * A switch row (layout buttonlist_activity_row_setting_toggle): icon, name, summary, an access
 * point button shown while the bean has an APN name, and the switch. The root view's tag is left
 * to ListButtonLayout.
 */
public class ToggleButtonHolder implements ViewHolderer, View.OnClickListener {

	private View mView;
	private SetBean mBean;
	private ImageView mIcon;
	private TextView mName, mSummary, mApn;
	private CompoundButton mToggle;
	private View mRow;

	public View getView(LayoutInflater inflater, SetBean bean, ViewGroup parent) {
		// The bean is replaced on every call while the view stays, so clicks always reach the bean
		// passed in last.
		mBean = bean;
		// Views and listeners are set up only on the first call; later calls just rebind.
		if (mView == null) {
			mView = inflater.inflate(R.layout.buttonlist_activity_row_setting_toggle, parent, false);
			mIcon = (ImageView) mView.findViewById(R.id.icon_view);
			mName = (TextView) mView.findViewById(R.id.title_view);
			mSummary = (TextView) mView.findViewById(R.id.descr_view);
			mApn = (TextView) mView.findViewById(R.id.buttonlist_activity_ToggleButton_APN);
			mToggle = (CompoundButton) mView.findViewById(R.id.toggle);
			mRow = mView.findViewById(R.id.clickable_left);
			mToggle.setOnClickListener(this);
			mRow.setOnClickListener(this);
			mApn.setOnClickListener(this);
		}
		notifyRefresh();
		return mView;
	}

	public void notifyRefresh() {
		// Before the first getView there are no views, so a refresh then does nothing.
		if (mView == null) {
			return;
		}
		mIcon.setImageResource(mBean.iconId);
		mName.setText(mBean.name);
		mSummary.setText(mBean.summary);
		mApn.setVisibility(mBean.apnName == null ? View.GONE : View.VISIBLE);
		mApn.setText(mBean.apnName);
		mApn.setEnabled(mBean.enabled);
		mToggle.setChecked(mBean.checked);
		mToggle.setEnabled(mBean.enabled);
	}

	public void onClick(View v) {
		if (v == mToggle) {
			// A CompoundButton flips its checked state before click listeners run, so isChecked
			// already gives the new state.
			mBean.notifySwitchClicked(mToggle.isChecked());
		} else if (v == mRow) {
			// The row counts as button 0 and the access point button as 1.
			mBean.notifyButtonClicked(0);
		} else if (v == mApn) {
			mBean.notifyButtonClicked(1);
		}
	}
}
