/*
 * Reads installed-package data from the Android PackageManager. One method scans all installed
 * packages and turns every non-system one into an AppInfo marked as installed and new. The other
 * looks up a single package and returns null when it is absent.
 */
package com.online.melroria.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.online.melroria.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetAppInfoUtils {

	/**
	 * 获取非系统软件
	 * 
	 * @param context
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static List<AppInfo> getAppBaseInfoDetail(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> list = new ArrayList<AppInfo>();
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		PackageInfo packageInfo;
		for (int i = 0; i < apps.size(); i++) {
			packageInfo = apps.get(i);
			// A clear FLAG_SYSTEM bit means the app was not preinstalled in the system image.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo appinfo = new AppInfo();
				appinfo.setPkg(packageInfo.packageName);
				appinfo.setVersion_code(packageInfo.versionCode);
				appinfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
				appinfo.setType(Constant.TYPE_INSTALL);
				appinfo.setStatus(Constant.STATUS_NEW);
				// Uses the APK file's last-modified time as the app's time stamp.
				appinfo.setTime(new File(packageInfo.applicationInfo.sourceDir).lastModified());
				appinfo.setVersion_name(packageInfo.versionName);
				list.add(appinfo);
			}
		}
		return list;
	}

	/**
	 * 根据包名获取应用信息，找不到该包时返回null,请在检验后使用
	 * 
	 * @param context
	 * @param pkname
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context context, String pkname) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flags 0 requests only the basic package fields, with no extra component lists.
			return pm.getPackageInfo(pkname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package is not installed, so callers must check for null.
		return null;
	}
	
}
