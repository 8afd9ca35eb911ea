/*
 * Sends the launcher's install-shortcut broadcast on the first call and records that in the
 * default preferences, so later calls return at once.
 */
package com.melroria.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melroria.MainActivity;
import com.melroria.R;

/**
 * Puts a launcher shortcut to the app on the home screen, once.
 */
public final class ShortcutTool {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String PREF_SHORTCUT_ADDED = "shortcutAdded";

	private ShortcutTool() {
	}

	public static void addShortcut(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		if (preferences.getBoolean(PREF_SHORTCUT_ADDED, false)) {
			return;
		}
		// The shortcut opens MainActivity the same way the launcher icon does.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity, MainActivity.class);
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		// Asks the launcher not to add a second copy if one exists.
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
		// The flag is set right after sending, whether or not a launcher acted on it, so the
		// request is never repeated.
		preferences.edit().putBoolean(PREF_SHORTCUT_ADDED, true).commit();
	}
}
