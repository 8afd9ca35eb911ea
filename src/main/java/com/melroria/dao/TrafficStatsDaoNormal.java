/*
 * Takes one snapshot of GPRS and WIFI byte counts, either by reading the per-process network
 * device file or by parsing text passed in. It stores each snapshot in its own RecordItem, stamped
 * with the time of construction. The getters only read those records, so new figures need a new
 * instance.
 */
package com.melroria.dao;

import android.util.Log;

import com.melroria.model.RecordItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

/**
 * 从/proc/self/net/dev读取GPRS和WIFI接口的接收、发送字节数，
 * 每行第2列为接收字节数，第10列为发送字节数。
 */
public class TrafficStatsDaoNormal extends TrafficStatsBaseDao {
	/**
	 * Both records exist from the start, so the getters never see null even when no interface line
	 * is found.
	 */
	private RecordItem gprsRecordItem = new RecordItem(RecordItem.TYPE_GPRS);

	private RecordItem wifiRecordItem = new RecordItem(RecordItem.TYPE_WIFI);

	public TrafficStatsDaoNormal(String gprsIF, String wifiIF) 
	{
		Date date = new Date();
		if (gprsIF == null && wifiIF == null)//没有指定网络接口
		{
			gprsRecordItem.setDateTime(date.getTime());
			gprsRecordItem.setDay(date.getDate());
			wifiRecordItem.setDateTime(date.getTime());
			wifiRecordItem.setDay(date.getDate());
			return;
		}

		try {

			File file = new File(DEV_FILE);
			// Returning here when the file is absent still runs the
			// finally block, so both records are time-stamped anyway.
			if (file.exists() == false) {
				return;
			}

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr, 500);
			String line = "";
			// A line matches when it contains the interface name anywhere, and each match
			// overwrites the previous one, so the last matching line wins.
			String[] gprsSegs = null;
			String[] wifiSegs = null;
			try {
				while ((line = br.readLine()) != null) {
					if (gprsIF != null && line.indexOf(gprsIF) != -1) {
						// Splitting on runs of colons and spaces turns "wlan0: 1200 30 0 0 0 0 0 0
						// 900 ..." into [wlan0, 1200, 30, ...], so index 1 is the first
						// received-bytes column and index 9 the first transmitted-bytes column,
						// 1200 and 900 here; the colon in the class also splits "wlan0:1200".
						gprsSegs = line.trim().split("[: ]+");
					}

					if (wifiIF != null && line.indexOf(wifiIF) != -1) {
						wifiSegs = line.trim().split("[: ]+");
					}

				}
			} catch (IOException e) {
				Log.e("MonNet", e.toString());
			}

			if (gprsSegs != null) {
				// A non-numeric field makes parseLong throw NumberFormatException, which no catch
				// here handles, so it reaches the caller.
				gprsRecordItem.setReceiveData(Long.parseLong(gprsSegs[1]));
				gprsRecordItem.setTransmitData(Long.parseLong(gprsSegs[9]));
			}

			if (wifiSegs != null) {
				wifiRecordItem.setReceiveData(Long.parseLong(wifiSegs[1]));
				wifiRecordItem.setTransmitData(Long.parseLong(wifiSegs[9]));
			}

			br.close();
			fr.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			gprsRecordItem.setDateTime(date.getTime());
			gprsRecordItem.setDay(date.getDate());
			wifiRecordItem.setDateTime(date.getTime());
			wifiRecordItem.setDay(date.getDate());
		}

	}

	public TrafficStatsDaoNormal(String devData, String gprsIF, String wifiIF) {
		Date date = new Date();
		if (gprsIF == null && wifiIF == null)//没有指定网络接口
		{

		} else {

			// Uses the same matching and column layout as the file-reading constructor, applied to
			// the lines of the given text.
			String[] devAll = devData.split("\n");
			String[] gprsSegs = null;
			String[] wifiSegs = null;
			for (int i = 0; i < devAll.length; i++) {
				String line = devAll[i];
				if (gprsIF != null && line.indexOf(gprsIF) != -1) {
					gprsSegs = line.trim().split("[: ]+");
				}

				if (wifiIF != null && line.indexOf(wifiIF) != -1) {
					wifiSegs = line.trim().split("[: ]+");
				}

			}

			if (gprsSegs != null) {
				gprsRecordItem.setReceiveData(Long.parseLong(gprsSegs[1]));
				gprsRecordItem.setTransmitData(Long.parseLong(gprsSegs[9]));
			}

			if (wifiSegs != null) {
				wifiRecordItem.setReceiveData(Long.parseLong(wifiSegs[1]));
				wifiRecordItem.setTransmitData(Long.parseLong(wifiSegs[9]));
			}

		}
		gprsRecordItem.setDateTime(date.getTime());
		gprsRecordItem.setDay(date.getDate());
		wifiRecordItem.setDateTime(date.getTime());
		wifiRecordItem.setDay(date.getDate());

	}

	@Override
	public long getGPRSTransmitBytes() {
		return gprsRecordItem.getTransmitData();
	}

	@Override
	public long getGPRSReceiveBytes() {
		return gprsRecordItem.getReceiveData();
	}

	@Override
	public long getWIFITransmitBytes() {
		return wifiRecordItem.getTransmitData();
	}

	@Override
	public long getWIFIReceiveBytes() 
	{
		return wifiRecordItem.getReceiveData();
	}

	@Override
	public RecordItem getGPRSData() 
	{
		return gprsRecordItem;
	}

	@Override
	public RecordItem getWIFIData() 
	{
		return wifiRecordItem;
	}

}
