/*
 * Carries one app's row in the networking list: its icon, names, status flags that other threads
 * may set, and byte counts, with identity defined by package name.
 */
package com.melroria.dao;

import android.graphics.drawable.Drawable;

//当前联网列表的DAO
/**
 * isRunning:正在运行的App 
 * busy:是否耗流量
 * isWirelessAble：是否有权限联网
 * isChecked：列表是否被勾选
 * isSystemApp:是否是系统联网
 */
public class NetItemInfo {
	/** 图标资源 */
	public Drawable drawable;
	/** 程序名 */
	public String name;
	/** 包名 */
	public String packageName;
	/** 程序运行状态 */
	public volatile boolean isRunning = false;
	/** 是否显示耗流量 */
	public volatile boolean busy = false;
	/** 是否有连网权限 */
	public volatile boolean isWirelessAble = false;
	/** 是否被选择 */
	public volatile boolean isChecked = true;
	/** 是否是系统应用 */
	public volatile boolean isSystemApp=false;
	/** 程序id */
	public int UID;
	public int PID;
	/** 接收发送数据值 */
	public long receiveData;
	public long transmitData;

	/** 按包名判断是否相同 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NetItemInfo)) {
			return false;
		}
		NetItemInfo that = (NetItemInfo) o;
		// UID, PID and the counts play no part, so two entries for one package compare equal even
		// when their data differ.
		return packageName.equals(that.packageName);
	}

	/** 与equals一致，按包名 */
	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}
}
