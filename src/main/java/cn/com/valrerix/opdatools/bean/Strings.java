/*
 * Fixed labels for the two ways of updating, in Chinese and English, in one shared index order.
 */
package cn.com.valrerix.opdatools.bean;

public class Strings {
	// 升级方式: [0] 电子市场, [1] 直接下载
	public static final String[] UPDATING_TYPE_ZH = { "从电子市场升级", "直接下载升级" };
	public static final String[] UPDATING_TYPE_EN = { "Update from Market", "Download directly" };
}
