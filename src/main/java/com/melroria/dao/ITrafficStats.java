/*
 * Lists the traffic counters a data source must supply: total and mobile byte and packet counts,
 * GPRS and WIFI byte counts, per-uid byte counts, and whole GPRS and WIFI records.
 */
package com.melroria.dao;

import com.melroria.model.RecordItem;

//流量统计的数据接口
public interface ITrafficStats {

	public abstract long getTotalRxBytes()  ;

	public abstract long getTotalTxBytes() ;

	public abstract long getTotalRxPackets()  ;

	public abstract long getTotalTxPackets()  ;

	public abstract long getMobileRxBytes() ;

	public abstract long getMobileTxBytes()  ;

	public abstract long getMobileRxPackets()  ;

	public abstract long getMobileTxPackets()  ;

	public abstract long getGPRSTransmitBytes()  ;

	public abstract long getGPRSReceiveBytes()  ;

	public abstract long getWIFITransmitBytes()  ;

	public abstract long getWIFIReceiveBytes()  ;

	/**
	 * Counts for the app that runs under the given uid.
	 */
	public abstract long getUidRxBytes(int uid)  ;

	public abstract long getUidTxBytes(int uid)  ;

	public abstract RecordItem getGPRSData()  ;

	public abstract RecordItem getWIFIData()  ;


}
