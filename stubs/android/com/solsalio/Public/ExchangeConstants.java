// Stand-in for the ad SDK's settings (com.solsalio): plain values.
package com.solsalio.Public;

public class ExchangeConstants {
	public static final String LOG_TAG = "Exchange";
	public static boolean show_size = true;
	public static boolean show_at_least_seven = false;
	public static boolean CONTAINER_AUTOEXPANDED = true;
	public static boolean full_screen = false;
	public static boolean blur_switcher = false;
	public static int CONTAINER_HEIGHT = 50;
	public static int CURTAIN_LIST_COUNT_HORIZEN = 4;
	public static int CURTAIN_PEARL_COUNT_VERTICAL = 4;
	public static int CURTAIN_PEARL_COUNT_HORIZEN = 3;
	public static int TAG_HEIGHT = 30;

	public static String getFileSizeDescription(long size) {
		if (size < 1024 * 1024)
			return "大小：" + (size / 1024) + "K";
		return "大小：" + String.format("%.1f", size / (1024f * 1024f)) + "M";
	}
}
