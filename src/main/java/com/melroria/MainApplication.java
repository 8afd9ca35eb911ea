/*
 * Process-wide state shared by the screens, which reach it by casting getApplication(). On start
 * it builds a list of SetBean settings sorted by id, caches the default SharedPreferences and the
 * screen size, and flags a 240x320 display. Static helpers match package names against an allow
 * list and names against a block list of network interface names. Instance helpers report whether
 * per-uid traffic statistics exist and whether an active network is connected.
 */
package com.melroria;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.melroria.model.SetBean;
import com.melroria.service.SetBeanFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainApplication extends Application {
	private static final String[] WHITEAPP_PACKAGENAMES = { "com.melroria",
			"cn.opda.a.phonoalbumshoushou",
			"cn.com.valrerix.android.optimier.waps",
			"cn.opda.android.switches",
			"cn.com.valrerix.android.battery",
			"cn.opda.android.softwarelock",
			"cn.com.valrerix.android.clearmaster",
	};
	private static final String[] BLACK_NAMES = { "lo", "dummy0", "usb0",
			"sit0", "ip6tnl0" };
	public static final String PREF_DATA_COMBODATA = "combodata";
	public static final String PREF_DATA_CORRECTDATA = "correct_data";
	public static final String PREF_ISFIRSTUSED = "isFirstUsed";
	public static final String EMPTY_STRING = "";
	public static final int MSG_BASE = 127;
	public static final int MSG_GPRS = 128;
	public static final int MSG_WIFI = 129;
	public static final int MSG_MONTH_GPRS = 130;
	public static final int MSG_MONTH_WIFI = 131;
	public static final int MSG_WEEK_GPRS = 137;
	public static final int MSG_WEEK_WIFI = 138;
	public static final int ID_ONDESTORY = 0x84;
	public static final int ID_NETSTATECHANGED = 0x87;
	public static final int ID_TIMECHANGED = 0x86;
	public static final int ID_STOPTIMER = 0x88;
	public static final int ID_ALARMMANAGER = 0x85;
	/**
	 * Ids passed to SetBeanFactory; the list is sorted afterwards, so this order does not decide
	 * the order of mSettings.
	 */
	private static final int[] IDS = { 1, 0 };
	private List<SetBean> mSettings;
	private SharedPreferences mSharedPreferences;
	private int mWidth, mHeight;
	private DisplayMetrics mDisplayMetrics;
	private boolean isQVGA;

	@Override
	public void onCreate() {
		super.onCreate();
		mSettings = new ArrayList<SetBean>();
		SetBean setting;
		for (int id : IDS) {
			setting = SetBeanFactory.createSetting(id, EMPTY_STRING, this);
			// The factory may return null for an id; those ids are skipped, so the list can hold
			// fewer entries than IDS.
			if (setting != null) {
				mSettings.add(setting);
			}
		}
		// Sorts ascending by id; for example, beans built for 1 then 0 end up as 0, 1.
		Collections.sort(mSettings, new Comparator<SetBean>() {
			@Override
			public int compare(SetBean object1, SetBean object2) {
				return object1.id - object2.id;
			}
		});
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		mDisplayMetrics = getResources().getDisplayMetrics();
		mWidth = mDisplayMetrics.widthPixels;
		mHeight = mDisplayMetrics.heightPixels;
		// Set only for exactly 240 wide by 320 high; a 320 by 240 reading leaves it false.
		if (mWidth == 240 && mHeight == 320) {
			isQVGA = true;
		}
	}

	/**
	 * Returns the list itself, so a caller that changes it changes what every other caller sees.
	 */
	public List<SetBean> getSetBeans() {
		return mSettings;
	}

	/**
	 * Null and empty names give false; otherwise the trimmed name is compared ignoring case, so "
	 * COM.MELRORIA " matches the first entry.
	 */
	public static boolean isAppInWhiteList(String name) {
		if (name == null)
			return false;
		else if (!EMPTY_STRING.equals(name)) {
			int size = WHITEAPP_PACKAGENAMES.length;
			for (int i = 0; i < size; i++) {
				if (name.trim().equalsIgnoreCase(WHITEAPP_PACKAGENAMES[i])) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Defaults are the reverse of isAppInWhiteList: null and empty names count as listed and give
	 * true; "USB0 " also matches after trimming.
	 */
	public static boolean isNameInBlackList(String name) {
		if (name == null)
			return true;
		else if (!EMPTY_STRING.equals(name)) {
			int size = BLACK_NAMES.length;
			for (int i = 0; i < size; i++) {
				if (name.trim().equalsIgnoreCase(BLACK_NAMES[i])) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public boolean isQVGA() {
		return isQVGA;
	}

	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}

	public boolean isAccessToAdvanced() {
		// API levels below 5 report false without touching the file system.
		if (Build.VERSION.SDK_INT < 5) {
			return false;
		} else {
			// per-uid traffic statistics are only available when the kernel exposes this directory
			File file = new File("/proc/uid_stat/");
			return file.isDirectory();
		}
	}

	public boolean haveValueAbleConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection, so false is returned.
		return networkInfo == null ? false : networkInfo.isConnected();
	}
}
