/*
 * Base of the settings row handlers. Each is tied to its bean at construction and gets the
 * activity only when activate runs.
 */
package com.melroria.use;

import com.melroria.ButtonList_Activity;
import com.melroria.model.SetBean;

/**
 * Acts on the clicks of one settings row and keeps its bean up to date while the settings screen
 * is active.
 */
public abstract class ViewHandler {

	protected SetBean mSetting;
	/**
	 * Null until a subclass's activate sets it.
	 */
	protected ButtonList_Activity mActivity;

	public ViewHandler(SetBean setting) {
		mSetting = setting;
	}

	public abstract void activate(ButtonList_Activity activity) throws Exception;

	public abstract void deactivate();

	public abstract void onSelected(int index);

	public abstract void onSwitched(boolean checked);

	public abstract void onValueChanged(int value);
}
