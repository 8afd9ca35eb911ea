/*
 * Collects the string names used as keys for flow figures, limits and send dates, so that every
 * reader and writer shares one spelling. RestrictNotification writes literals equal to SENDMOUNTH
 * and SENDONEDAY, so changing those values here would not move the keys it uses.
 */
package com.melroria.model;

public class ShareBean {
	/** 默认的数据库更新信息时间 **/
	public static final String UPDATEDATABASES = "updatabases";
	/** 當前檢測到的今日流量值 **/
	public static final String TODAYFLOWVLUE = "todayFlowVlue";
	/** 流量断网 流量K **/
	public static final String TODAYFLOWSTOPKEY = "todayFlowStop_key";
	/** 流量断网 流量V **/
	public static final String TODAYFLOWSTOP = "todayFlowStop";
	/** 号码归属地 **/
	public static final String PROVINCE = "province";
	/** 消息内容 **/
	public static final String MESSAGECONTENT = "messagecontent";
	/**刷卡今日预支流量**/
	public static final String MOUNTHFLOW = "mounthTotal";
	/**数码办总有效月流量**/
	public static final String NUMERICAL = "numerical";
	/**
	 * DATE and FLOWDATE are separate keys ("date" and "flowDate"), so a value stored under one is
	 * not seen under the other.
	 */
	public static final String DATE = "date";
	public static final String FLOWDATE = "flowDate";
	/** 实际流量  			*/
	public static final String REALITYFLOW = "realityFlow";
	/**上月剩下流量* */
	public static final String FLOWBEFORE = "flowBefore";
	/**单月限额通知的发送日期**/
	public static final String SENDMOUNTH = "sendMounth";
	/**单日限额通知的发送日期			*/
	public static final String SENDONEDAY = "sendOneDay";
	/**适用时间			*/
	public static final String APPLY = "apply";
	/*年*/
	public static final String YEAR = "year";
	/*月*/
	public static final String MONTH = "month";
	/**
	 * 年月
	 */
	public static final String YEARANDMONTH = "year_month";
	
	
	
}
