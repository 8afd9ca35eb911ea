package com.melroria.dao;

import com.melroria.model.RecordItem;

/**
 * Default implementation that returns 0 or null for everything. Subclasses override only the
 * counters they can actually read.
 */
public class TrafficStatsBaseDao implements ITrafficStats {

	/**
	 * Returns the number of received bytes on mobile interface of the Android
	 * device.
	 * 
	 * @return The number of bytes.
	 */
	public  long getMobileRxBytes()  {
		return 0;
	}

	/**
	 * Returns the number of transmitted bytes from mobile interface of the
	 * Android device.
	 * 
	 * @return The number of bytes.
	 */
	public  long getMobileTxBytes() {
		return 0;
	}

	/**
	 * Returns the number of received packets on mobile interface.
	 * 
	 * @return The number of packets.
	 */
	public  long getMobileRxPackets()  {
		return 0;
	}

	/**
	 * Returns the number of transmitted packets from mobile interface.
	 * 
	 * @return The number of packets.
	 */
	public  long getMobileTxPackets()  {
		return 0;
	}

	/**
	 * Returns the number of transmitted bytes on EDGE/3GPRS interface of the
	 * Android device.
	 * 
	 * @return The number of bytes
	 */
	public  long getGPRSTransmitBytes()  {
		return 0;
	}

	/**
	 * Returns the number of received bytes on EDGE/3GPRS interface of the
	 * Android device.
	 * @return The number of bytes.
	 */
	public  long getGPRSReceiveBytes() {
		return 0;
	}

	/**
	 * Returns the number of transmitted bytes on WIFI interface of the
	 * Android device.
	 * 
	 * @return The number of bytes
	 */
	public  long getWIFITransmitBytes() {
		return 0;
	}

	/**
	 * Returns the number of received bytes on WIFI interface of the
	 * Android device.
	 * @return The number of bytes.
	 */
	public  long getWIFIReceiveBytes() {
		return 0;
	}

	@Override
	public long getTotalRxBytes() {
		return 0;
	}

	@Override
	public long getTotalTxBytes() {
		return 0;
	}

	@Override
	public long getTotalRxPackets() {
		return 0;
	}

	@Override
	public long getTotalTxPackets() {
		return 0;
	}

	@Override
	public long getUidRxBytes(int uid) {
		return 0;
	}

	@Override
	public long getUidTxBytes(int uid) {
		return 0;
	}

	public RecordItem getGPRSData() {
		return null;
	}

	public RecordItem getWIFIData() {
		return null;
	}


	/**
	 * Interface names searched for as substrings of /proc net dev lines to find the GPRS counters.
	 */
	protected static final String GPRS_SAMSUNG = "pdp0";

	protected static final String GPRS_HTC = "rmnet0";

	/**
	 * The leading space is part of the value, so a substring match also needs a space before the
	 * name in the line.
	 */
	protected static final String GPRS_XT = " ppp0";

	protected static final String GPRS_TIANYU = "pdp_ip0";

	/**
	 * Interface names searched for the same way to find the WIFI counters.
	 */
	protected static final String WIFI_HTC = "tiwlan0";

	protected static final String WIFI_HUAWEI = "eth0";

	protected static final String WIFI_ZTE_C_N606 = "wlan0";

	/**
	 * Written for build.prop style lines, where the key begins with wifi.interface and is followed
	 * by "=" and a value.
	 */
	public static final String INTERFACE_PATTERN = "^wifi\\.interface.*=.*?(\\S+)$";
	
	public static final String BUILD_PROP = "/system/build.prop";

	protected static final String GPRS_FROYO = "ccmni0";
	/**
	 * Per-process view of the kernel interface counters, with one line per interface.
	 */
	protected static final String DEV_FILE = "/proc/self/net/dev";// 设备名



}
