/*
 * An activity whose only content is a dialog: on create it asks whether to open the store page of
 * the connecter app. Every way out of the dialog (yes, no, back) finishes the activity, so no
 * blank screen stays behind.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shown when no app answers the Wi-Fi connect action: says that the Wifi Connecter app is missing
 * and offers its store page.
 */
public class ConnectLibActivity extends Activity {
	private static final String CONNECTER_PAGE = "market://details?id=com.farproc.wifi.connecter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle(R.string.titleConnect)
				.setMessage(R.string.dialogWificonnectorNotInstalled)
				.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Without a store app the view intent throws ActivityNotFoundException; it
						// is caught so the activity still finishes.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONNECTER_PAGE)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				}).setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Pressing back cancels the dialog without a button click, so this listener is
					// what closes the activity in that case.
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
