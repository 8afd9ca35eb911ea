/*
 * Holds one traffic record: upload and download byte counts of a given type, with a timestamp and
 * a day. It can travel between components as an Android Parcel, which requires the parcel
 * constructor and writeToParcel to keep the same field order. The copy constructor clones every
 * field.
 */
package com.melroria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class RecordItem implements Parcelable{
	/**
	 * 流量记录ID
	 */
	private int id;
	/**
	 * 流量记录类型
	 */
	private int type;
	/**
	 * 上行流量
	 */
	private long transmitData;
	/**
	 * 下行流量
	 */
	private long receiveData;
	/**
	 * 时间
	 */
	private long dateTime;
	/**
	 * When set by the Date constructor, this is the day of the month (1 to 31, local time zone);
	 * the type-only constructor leaves it 0.
	 */
	private int day;
	
	/**GPRS**/
	public static final int TYPE_GPRS = 0;
	/**WIFI**/
	public static final int TYPE_WIFI = 1;
	
	/**
	 * Starts an empty record in which id, both counters, dateTime and day are all 0.
	 */
	public RecordItem(int type){

		receiveData = 0;
		this.type = type;
		transmitData = 0;

	}
	public RecordItem( int id,int type, long receiveData,
			long transmitData, int day) {
		super();
		this.id = id;
		this.type = type;
		this.receiveData = receiveData;
		this.transmitData = transmitData;
		this.day = day;
	}

	public RecordItem(int id, int type, long receiveData, long transmitData,
			long dateTime, int day) {
		super();
		this.id = id;
		this.type = type;
		this.receiveData = receiveData;
		this.transmitData = transmitData;
		this.dateTime = dateTime;
		this.day = day;
	}
	/**
	 * Both fields come from the same Date, so dateTime and day agree; a null date throws
	 * NullPointerException.
	 */
	public RecordItem(int type,Date date){
		 this.type = type;
		 this.dateTime = date.getTime();
		 this.day = date.getDate();
	}

	/**
	 * Reads in exactly the order writeToParcel writes: int id, int type, long transmit, long
	 * receive, long dateTime, int day. Swapping two reads would silently mix up values.
	 */
	public RecordItem(Parcel source) {
		id = source.readInt();
		type = source.readInt();
		transmitData = source.readLong();
		receiveData = source.readLong();
		dateTime = source.readLong();
		day = source.readInt();
	}
	public RecordItem(RecordItem item) {

		this.id = item.id;

		this.type = item.type;

		this.transmitData = item.transmitData;

		this.receiveData = item.receiveData;

		this.dateTime = item.dateTime;

		this.day = item.day;

	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getReceiveData() {
		return receiveData;
	}

	public void setReceiveData(long receiveData) {
		this.receiveData = receiveData;
	}

	public long getTransmitData() {
		return transmitData;
	}
	
	public void setTransmitData(long transmitData) {
		this.transmitData = transmitData;
	}
	

	/**
	 * Used by Parcel to rebuild single records and typed arrays of them.
	 */
	public static final Parcelable.Creator<RecordItem> CREATOR = new Parcelable.Creator<RecordItem>() {

		public RecordItem[] newArray(int size) {
			return new RecordItem[size];
		}

		public RecordItem createFromParcel(Parcel source) {
			return new RecordItem(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeLong(transmitData);
		dest.writeLong(receiveData);
		dest.writeLong(dateTime);
		dest.writeInt(day);
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public long getDateTime() {
		return dateTime;
	}

}
