/*
 * Static actions behind the shared option menu. Each takes the calling activity, and any dialog is
 * shown on it. Actions that open another app go through startSafely, so a missing app leaves the
 * user where they were instead of crashing.
 */
package com.melroria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.valrerix.opdatools.OpdaTools;

import com.melroria.R;

/**
 * The option menu entries that every tab shares: update check, home page, feedback, about and
 * share.
 */
public final class MenuOptionTool {
	private static final String UPDATE_URL = "http://update-host.example/AndroidApp/netCounter/netCounter.xml";

	private MenuOptionTool() {
	}

	/**
	 * Starts the update check on the fixed release url; OpdaTools expects the main thread.
	 */
	public static void refreshNetManager(Activity activity) {
		OpdaTools.onUpdate(activity, UPDATE_URL);
	}

	/**
	 * The url is parsed as given, with no scheme added.
	 */
	public static void goHome(Activity activity, String url) {
		startSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void feedBack(Activity activity) {
		// The address comes from resources. A SENDTO with a mailto: uri is offered only to mail
		// apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
				+ activity.getString(R.string.SOFTWAREABOUT_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Mail_subject));
		startSafely(activity, intent);
	}

	public static void showAbout(Activity activity) {
		// Inflated with no parent because the dialog supplies the container.
		View view = LayoutInflater.from(activity).inflate(R.layout.about, null);
		// Stays empty when the package lookup fails, so the about text then shows no version.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.ABOUT_VERSION)).setText(activity.getString(
				R.string.SOFTWAREABOUT_aboutversion, version));
		((TextView) view.findViewById(R.id.ABOUT_AUTHOR)).setText(activity.getString(
				R.string.SOFTWAREABOUT_aboutcopyright));
		new AlertDialog.Builder(activity).setTitle(R.string.Wireless_App_Activity_menu_about)
				.setView(view).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Offers the ways of GLOBAL_STRING_SHARESOFTWARE_items: 0 by text message, 1 by mail.
	 */
	public static void sharedMyAPP(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.GLOBAL_STRING_SHARESOFTWARE)
				.setItems(R.array.GLOBAL_STRING_SHARESOFTWARE_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String body = activity.getString(R.string.Mail_body);
								Intent intent;
								// Any item other than 0 takes the mail branch.
								if (which == 0) {
									// smsto: with no number leaves the recipient to the user, and
									// the text goes in the sms_body extra.
									intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
									intent.putExtra("sms_body", body);
								} else {
									// ACTION_SEND with text/plain goes to any app that takes plain
									// text, not only mail.
									intent = new Intent(Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_SUBJECT,
											activity.getString(R.string.Mail_subject));
									intent.putExtra(Intent.EXTRA_TEXT, body);
								}
								startSafely(activity, intent);
							}
						}).show();
	}

	/**
	 * A phone without an app for the intent shows nothing.
	 */
	private static void startSafely(Activity activity, Intent intent) {
		// Catches ActivityNotFoundException, among other exceptions, when no app handles the
		// intent.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
