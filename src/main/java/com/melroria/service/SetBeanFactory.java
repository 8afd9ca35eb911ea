/*
 * Maps the two switch row ids to their beans and handlers. createSetting builds the bean with its
 * icon and name, then passes it to createSettingHandler and assigns the handler it returns.
 */
package com.melroria.service;

import com.melroria.MainApplication;
import com.melroria.R;
import com.melroria.handler.GPRSViewHandler;
import com.melroria.handler.WiFiSettingHandler;
import com.melroria.model.SetBean;
import com.melroria.use.ViewHandler;

/**
 * Builds the switch rows of the settings tab (mobile data and Wi-Fi) and their handlers.
 */
public class SetBeanFactory {

	/**
	 * Static methods only.
	 */
	private SetBeanFactory() {
	}

	/**
	 * Returns the row for id SetBean.GPRS or SetBean.WIFI with its handler assigned, null for any
	 * other id.
	 */
	public static SetBean createSetting(int id, String summary, MainApplication app) {
		SetBean setting;
		switch (id) {
		case SetBean.GPRS:
			setting = new SetBean(id, R.drawable.gprs, R.string.ButtonList_Activitity_GPRS_switch, summary);
			break;
		case SetBean.WIFI:
			setting = new SetBean(id, R.drawable.wifi, R.string.ButtonList_Activitity_WIFI_switch, summary);
			break;
		default:
			return null;
		}
		// The handler is made after the bean because its constructor takes the bean it updates.
		setting.assignHandler(createSettingHandler(setting));
		return setting;
	}

	public static ViewHandler createSettingHandler(SetBean setting) {
		switch (setting.id) {
		case SetBean.GPRS:
			return new GPRSViewHandler(setting);
		case SetBean.WIFI:
			return new WiFiSettingHandler(setting);
		default:
			// Unreached from createSetting, which has already returned null for any other id.
			return null;
		}
	}
}
