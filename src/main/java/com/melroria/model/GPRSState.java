/*
 * Plain data holder for mobile data, MMS and APN state; the constructor starts with both switched
 * off but still operable.
 */
package com.melroria.model;

public class GPRSState {
	
	/**
	 * Gprs是否开启
	 */
	public boolean gprsOn;
	/**
	 * Mms是否开启
	 */
	public boolean mmsOn;
	/**
	 * 是否可操作
	 */
	public boolean enable;
	/**
	 * APN接入点名字
	 */
	public String apnName;
	/**
	 * 当前正在使用的网络,CMWAP,CMNET,UNKNOWN,WIFI,NONE
	 */
	public String state;
	
	public GPRSState() {
		gprsOn = false;
		mmsOn = false;
		enable = true;
	}
}
