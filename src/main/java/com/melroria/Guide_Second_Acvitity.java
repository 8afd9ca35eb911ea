/*
 * Second step of a setup guide: shows the current carrier, lets the user go back to the first
 * guide screen or on to the main tabs, and saves the access point list. onCreate inflates the
 * layout, then initView looks up the widgets and reads the carrier index from CarrierDao, then
 * addEvent sends all three buttons to the single onClick. onCreateDialog builds an options list
 * for ID_DIALOG_ACCESSPOINT whose items call ApnDao and ApnSetDao.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melroria.dao.ApnDao;
import com.melroria.dao.ApnSetDao;
import com.melroria.dao.CarrierDao;

public class Guide_Second_Acvitity extends Activity implements
		View.OnClickListener {
	private Button btn_lastStep, btn_finish, btn_save_Carrier;
	private TextView textView_Carrier;
	/**
	 * The id onCreateDialog matches; any other id goes to the base implementation.
	 */
	private static final int ID_DIALOG_ACCESSPOINT = 0x80;
	/**
	 * Holds this activity so the anonymous dialog listener can pass it as the Context for the DAOs
	 * and toasts.
	 */
	private Activity activity;
	/**
	 * Index into carrierTypes read from CarrierDao; onClick treats the value 3 as the case where
	 * nothing is saved.
	 */
	private int carrierType;
	private String[] carrierTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide_second_activity);
		activity = this;
		this.setTitle(R.string.label_name);
		initView();
		addEvent();
	}

	private void initView() {
		btn_lastStep = (Button) findViewById(R.id.Guide_Second_Acvitity_button_lastStep);
		btn_finish = (Button) findViewById(R.id.Guide_Second_Acvitity_button_finish);
		btn_save_Carrier = (Button) findViewById(R.id.Guide_Second_Acvitity_button_save_Access);
		textView_Carrier = (TextView) findViewById(R.id.Guide_Second_Acvitity_carrier_title);
		carrierTypes = getResources().getStringArray(
				R.array.Guide_Second_Acvitity_carrier_list);
		// The stored value is used directly as an array index, so it must lie within the
		// carrier_list resource array; for example, 1 shows its second entry.
		carrierType = CarrierDao.getNowCarrier(this);
		textView_Carrier.setText(carrierTypes[carrierType]);
	}

	private void addEvent() {
		btn_lastStep.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_save_Carrier.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog = null;
		AlertDialog alertDialog;
		switch (id) {
		case ID_DIALOG_ACCESSPOINT:
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.Guide_Second_Acvitity_dialog_title)
					.setItems(R.array.Guide_Second_Acvitity_accessPoint_Option,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ApnDao apnService = new ApnDao(activity);
									ApnSetDao apnSet = new ApnSetDao(activity);
									// which is the zero-based position of the tapped item: 0 calls
									// add_dianxin(1) without saving, 1 only shows a toast, 2 calls
									// add_dianxin(2) and then saves, and 3 only saves the list.
									switch (which) {
									case 0:
										apnService.add_dianxin(1);
										Toast
												.makeText(
														activity,
														R.string.Guide_Second_Acvitity_set_cdma_1,
														Toast.LENGTH_SHORT)
												.show();
										break;
									case 1:
										Toast
												.makeText(
														activity,
														R.string.Guide_Second_Acvitity_set_cdma_2,
														Toast.LENGTH_SHORT)
												.show();
										break;
									case 2:
										apnService.add_dianxin(2);
										// falls through: the new access point is saved as well
									case 3:
										apnSet.saveApnList();
										Toast
												.makeText(
														activity,
														activity
																.getResources()
																.getString(
																		R.string.Guide_Second_Acvitity_save_access_success),
														Toast.LENGTH_SHORT)
												.show();
										break;
									}

								}
							}).create();
			resultDialog = alertDialog;
			break;
		default:
			resultDialog = super.onCreateDialog(id);
			break;
		}
		return resultDialog;
	}

	@Override
	public void onClick(View v) {
		// Branches compare view ids, not view references, so any view sharing one of these ids
		// takes the same branch.
		int id = v.getId();
		if (id == btn_lastStep.getId()) {
			Intent intent = new Intent(this, Guide_Frist_Acvitity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so the back key does not return
			// to it.
			finish();
		} else if (id == btn_finish.getId()) {
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
		} else if (id == btn_save_Carrier.getId()) {
			// For every carrier index except 3 the list is saved and a short success toast is
			// shown; for 3 a long toast is shown and nothing is saved.
			if (carrierType != 3) {
				ApnSetDao apnSet = new ApnSetDao(activity);
				apnSet.saveApnList();
				Toast.makeText(activity,
						R.string.ButtonList_Activitity_backup_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity,
						R.string.MAINTABACTIVITY_SYSTEM_no_avaliable_point,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
