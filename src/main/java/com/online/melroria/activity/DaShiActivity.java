/*
 * Hosts the question-and-answer section as two tabs, one running DaShiQuestionListActivity and one
 * running DaShiMyQuestionActivity. Each tab's indicator is inflated from R.layout.tab. On every
 * resume a background thread checks for a network IP and writes the static netState, which
 * DaShiMyQuestionActivity passes when fetching its list. Destroying the activity clears the
 * PointLogDao cache.
 */
package com.online.melroria.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.com.valrerix.opdatools.util.NetworkUtil;

import com.melroria.R;
import com.online.melroria.dao.PointLogDao;
import com.online.melroria.utils.GlobalUitl;

/**
 * 问答功能主入口，完成tabhost加载.
 * 
 */
public class DaShiActivity extends TabActivity {

	/**
	 * 1 means an IP was found and 0 means none. It starts at 1 and is rewritten from a worker
	 * thread after each resume, so a read made right after resume can still see the earlier value.
	 */
	public static int netState = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashiqa_layout);
		// Runs before initTabHost, so it has completed before the tab activities, which read
		// GlobalUitl.did, are created.
		GlobalUitl.initGlobalPreference(this);
		initTabHost();

	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNetWork();
	}

	/**
	 * 初始化Tabhost
	 */
	private void initTabHost() {
		// Both indicators come from the same layout and differ only in title and icon; tabs appear
		// in the order added, so the question list is the first tab.
		LinearLayout tab1View = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab, null);
		((TextView) tab1View.findViewById(R.id.tab_textview_title))
				.setText(getString(R.string.dashi_tabtile_1));
		((ImageView) tab1View.findViewById(R.id.tab_imageview_icon))
				.setImageResource(R.drawable.dashi_tab1_icon);

		LinearLayout tab2View = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab, null);
		((TextView) tab2View.findViewById(R.id.tab_textview_title))
				.setText(getString(R.string.dashi_tabtile_2));
		((ImageView) tab2View.findViewById(R.id.tab_imageview_icon))
				.setImageResource(R.drawable.dashi_tab2_icon);

		TabHost tabHost = getTabHost();
		TabSpec spec1 = tabHost.newTabSpec("tab1").setIndicator(tab1View)
				.setContent(new Intent(this, DaShiQuestionListActivity.class));
		tabHost.addTab(spec1);
		TabSpec spec2 = tabHost
				.newTabSpec("tab2")
				.setIndicator(tab2View)
				.setContent(
						new Intent(this, DaShiMyQuestionActivity.class));
		tabHost.addTab(spec2);

	}

	/**
	 * 检查网络情况
	 */
	private void checkNetWork() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An empty or null IP string counts as no network.
				if (TextUtils.isEmpty(NetworkUtil.getNetworkIp(DaShiActivity.this))) {
					netState = 0;
				} else {
					netState = 1;
				}

			}
		}).start();
	}

	/**
	 * Cache rows are deleted on the main thread before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		// 删除数据库缓存数据
		new PointLogDao(this).deleteAll();
		super.onDestroy();
	}

}
