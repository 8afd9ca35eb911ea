// Stand-in for the bundled root-only iptables firewall (com.googlecode.droidwall): a screen saying it can't run here.
package com.googlecode.droidwall;

import android.app.Activity;
import android.os.Bundle;

import com.melroria.R;

public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.droidwall_main);
	}
}
