package com.melroria.model;

import com.melroria.use.ToggleButtonHolder;
import com.melroria.use.ViewHandler;
import com.melroria.use.ViewHolderer;

/**
 * One row of the settings list: fixed id, icon and name, plus mutable state that its view holder
 * displays.
 */
public class SetBean {
	
	public final int id;
	public final int iconId;
	public final int name;
	public String summary;
	/**
	 * 是否可操作
	 */
	public boolean enabled;
	public String apnName;
	/**
	 * 类型
	 */
	/**GPRS**/
	public static final int GPRS = 0;
	/**WIFI**/
	public static final int WIFI = 1;
	/**
	 * if it is checked
	 */
	public boolean checked;
	/**
	 * Interface used to define actions of click events
	 */
	private ViewHandler mHandler;
	/**
	 * Holdering View
	 */
	private ViewHolderer mViewHolderer;

	public SetBean(int id, int iconId, int name, String summary) {
		super();
		this.id = id;
		this.iconId = iconId;
		this.name = name;
		this.summary = summary;
		this.enabled = true;
	}

	/**
	 * get a view holderer for this press_button
	 * if it is not created, it will return a default ToggleButtonHolder.
	 */
	public ViewHolderer getViewHolderer(){
		
		// Created lazily, so callers share one holder until removeViewHolderer clears it; the next
		// call then builds a fresh one.
		if (mViewHolderer == null) {
			mViewHolderer = new ToggleButtonHolder();
		}
		return mViewHolderer;
	}
	/**
	 * remove relative view holderer from this bean
	 */
	public void removeViewHolderer() {
		mViewHolderer = null;
	}
	/**
	 * notify switch clicked event
	 */
	public void notifySwitchClicked(boolean check){
		// Clicks are dropped silently while no handler is assigned.
		if (mHandler != null)
			mHandler.onSwitched(check);
	}
	/**
	 * notify button clicked event
	 */
	public void notifyButtonClicked(int tab) {
		if (mHandler != null)
			mHandler.onSelected(tab);
	}

	public ViewHandler getAssignedHandler() {
		return mHandler;
	}

	public void assignHandler(ViewHandler handler) {
		this.mHandler = handler;
	}
	
	public void updateView() {
		
		// Does nothing until getViewHolderer has created a holder.
		if (mViewHolderer != null)
			mViewHolderer.notifyRefresh();
		
	}
}
