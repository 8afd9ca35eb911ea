/*
 * Two static overloads that each build a fresh Update and start it on the given url. They keep no
 * state, so every call begins a separate check.
 */
package cn.com.valrerix.opdatools;

import android.content.Context;

import cn.com.valrerix.opdatools.main.ADNotifier;
import cn.com.valrerix.opdatools.main.Update;

/**
 * Entry points of the update check: each builds an Update and starts it on the release XML url.
 * Call on the main thread (Update's handler posts its dialogs there).
 */
public class OpdaTools {

	public static void onUpdate(Context context, String url) {
		new Update(context).start(url);
	}

	/**
	 * Passes the package name, notifier and minimum SDK to Update unchanged, and Update decides
	 * what they do.
	 */
	public static void onUpdate(Context context, String url, String packageName, ADNotifier notifier, int minSDK) {
		new Update(context, packageName, notifier, minSDK).start(url);
	}
}
