/*
 * Main screen holding four tabs, each an embedded activity started from an Intent; tag, content
 * and indicator for a tab are taken from parallel arrays at the same index. On create it also
 * calls an error-reporting helper and an update-check helper, adds a home-screen shortcut, stores
 * the app's versionCode in Constant.PKG_CODE and wires the information button. Lifecycle callbacks
 * keep TrafficDataServer running: onStart starts it, and onDestroy sends it the ID_ONDESTORY
 * extra.
 */
package com.melroria;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.valrerix.opdatools.OpdaTools;

import com.melroria.service.TrafficDataServer;
import com.melroria.util.ShortcutTool;
import com.mobclick.android.MobclickAgent;
import com.online.melroria.activity.DaShiActivity;
import com.online.melroria.utils.Constant;

public class MainTabActivity extends TabActivity {
	private TabHost mTabHost;
	/**
	 * mTab_names, mTab_ids and tIntents must keep the same length and order, since the loop
	 * indexes all three with i up to mTab_names.length.
	 */
	private String[] mTab_names = { "traffic", "monitor", "wifi", "set" };
	private int[] mTab_ids = { 0, 1, 2, 3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		MobclickAgent.onError(this);
		OpdaTools.onUpdate(MainTabActivity.this,
				"http://update-host.example/AndroidApp/netCounter/netCounter.xml");
		ShortcutTool.addShortcut(this);
		mTabHost = getTabHost();
		int size = mTab_names.length;
		TabHost.TabSpec tabspec;
		Intent[] tIntents = new Intent[] {
				new Intent(this, TrafficData_Activity.class),
				new Intent(this, Wireless_App_Activity.class),
				new Intent(this, WifiTabActivity.class),
				new Intent(this, ButtonList_Activity.class) };
		for (int i = 0; i < size; i++) {
			tabspec = mTabHost.newTabSpec(mTab_names[i]).setContent(tIntents[i])
					.setIndicator(getTitleView(mTab_ids[i]));
			mTabHost.addTab(tabspec);
		}
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// If the package lookup fails, PKG_CODE keeps whatever value it already had.
			Constant.PKG_CODE = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.imagebtn_information).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MainTabActivity.this,
								DaShiActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
	}

	/**
	 * Inflates a fresh indicator for each tab and sets its text and icon by id; an id outside 0 to
	 * 3 leaves the layout defaults.
	 */
	private View getTitleView(int id) {
		View view = LayoutInflater.from(this).inflate(R.layout.online_tab,
				null);
		TextView title = (TextView) view
				.findViewById(R.id.tab_textview_title);
		ImageView image = (ImageView) view
				.findViewById(R.id.tab_imageview_icon);
		switch (id) {
		case 0:
			title.setText(R.string.GLOBAL_STRING_NETMONITOR);
			image.setImageResource(R.drawable.ic_tab1);
			break;
		case 1:
			title.setText(R.string.Wireless_App_Activity_title);
			image.setImageResource(R.drawable.ic_tab2);
			break;
		case 2:
			title.setText(R.string.TAB_WIFI);
			image.setImageResource(R.drawable.ic_tab3);
			break;
		case 3:
			title.setText(R.string.ButtonList_Activitity_title);
			image.setImageResource(R.drawable.ic_tab4);
			break;
		}
		return view;
	}

	/**
	 * The service gets a start command carrying the ID_ONDESTORY extra, not a stop, before the
	 * activity is torn down.
	 */
	protected void onDestroy() {
		Intent intent = new Intent(this, TrafficDataServer.class);
		intent.putExtra("com.melroria.service.TrafficDataServer_is_destory",
				MainApplication.ID_ONDESTORY);
		startService(intent);
		super.onDestroy();
	};


	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	/**
	 * Runs on every onStart; if the service is already running, startService only delivers another
	 * command to it.
	 */
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, TrafficDataServer.class);
		startService(intent);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onStop() {
		super.onStop();
	};
}
