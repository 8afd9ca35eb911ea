/*
 * Hosts two tabs: the Wi-Fi graph and WifiAnalysisActivity, each run as an activity inside the
 * TabHost. Each tab's indicator is an inflated button that switches to its tab when clicked. On
 * every resume, if Wi-Fi is off, a dialog offers to switch it on. The options menu sends five
 * entries to MenuOptionTool helpers.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.melroria.util.MenuOptionTool;

public class WifiTabActivity extends TabActivity  {
	private Activity mActivity;
	private TabHost mTabHost;
	private String[] mTab_names = { "wifiscan","wificonnect" };
	/**
	 * These ids equal the order in which the tabs are added, so setCurrentTab(tabId) selects the
	 * matching tab.
	 */
	private int[] mTab_ids = new int[] { 0, 1 };

	private Button button_scan;

	private Button button_connect;

	private static final int ID_MENU_REFRESH = Menu.FIRST + 1;
	private static final int ID_Feedback = Menu.FIRST + 2;
	private static final int ID_About = Menu.FIRST + 3;

	private static final int ID_MENU_MYHOME = Menu.FIRST + 4;
	private static final int ID_MENU_SHARE = Menu.FIRST + 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wireless_tabhost);
		mActivity =WifiTabActivity.this;
		mTabHost = getTabHost();
		int size = mTab_names.length;
		// Index 0 holds the graph and index 1 the analysis screen; this order must match
		// mTab_names and mTab_ids.
		Intent[] intents = new Intent[] {
				new Intent(this, WifiGraphActivity.class),
				 new Intent(this,WifiAnalysisActivity.class) };
		for (int i = 0; i < size; i++) {
			mTabHost.addTab(mTabHost
					.newTabSpec(mTab_names[i])
					.setContent(intents[i] )
					.setIndicator(getTitleView(mTab_ids[i])));
		}
	}
	/**
	 * Builds the indicator and keeps the button in button_scan or button_connect. Any id other
	 * than 0 or 1 returns null.
	 */
	private View getTitleView(final int tabId) {
		View view = getLayoutInflater()
				.inflate(R.layout.button_small, null);
		Button button = (Button) view.findViewById(R.id.tab_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(tabId);
			}
		});
		switch (tabId) {
		case 0:
			button_scan = button;
			button_scan.setText("WIFI扫描");
			button_scan.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.scan), null, null,
					null);
			break;
		case 1:
			button_connect = button;
			button_connect.setText("WIFI连接");
			button_connect.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.connect), null, null,
					null);
			break;
		default:
			view=null;
			break;
		}
		return view;
	}
	@Override
	protected void onResume() {
		super.onResume();
		final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// Runs on every resume, so the prompt returns each time the user comes back while Wi-Fi is
		// still off.
		if (!wifiManager.isWifiEnabled()) {
			new AlertDialog.Builder(this).setMessage(R.string.DIALOG_WIFI_INFO)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							 wifiManager.setWifiEnabled(true);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}
	
    /**
     * Invoked during init to give the Activity a chance set up its Menu.
     *
     * @param menu the Menu to which entries may be added
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, ID_MENU_REFRESH, 0,
                R.string.GLOBAL_STRING_SOFT_UPDATE);
        menu.add(0, ID_MENU_MYHOME, 0, R.string.GLOBAL_STRING_MY_HOME);
        menu.add(0, ID_MENU_SHARE, 0,
                R.string.GLOBAL_STRING_SHARESOFTWARE);
        menu.add(0, ID_Feedback, 0,
                R.string.Wireless_App_Activity_menu_feedback);
        menu.add(0, ID_About, 0,
                R.string.Wireless_App_Activity_menu_about);
        
        return true;
    }
    

    /**
     * Processes user selection of a menu item from the options menu.
     *
     * @param item the MenuItem selected
     * @return the result of the superclass handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item does its action, then control still falls through to the superclass
        // for the return value.
        switch (item.getItemId()) {

            case ID_MENU_REFRESH:
               MenuOptionTool.refreshNetManager(mActivity);
                break;
            case ID_Feedback:
               MenuOptionTool.feedBack(mActivity);
                break;
            case ID_About:
               MenuOptionTool.showAbout(mActivity);
                break;
            case ID_MENU_MYHOME:
                // Opens a fixed home page address through MenuOptionTool.
                MenuOptionTool.goHome(mActivity, "http://www.homepage.example");
                break;
            case ID_MENU_SHARE:
               MenuOptionTool.sharedMyAPP(mActivity);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
