/*
 * Lists the access points of the detected carrier in a dialog and switches to the chosen one, then
 * refreshes the access widget and finishes. Carrier values 0, 1 and 2 select matching label and
 * value arrays; any other value shows a toast and finishes at once. The activity has an empty
 * layout and no title, and it finishes on a pick, a cancel or Back.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.melroria.dao.CarrierDao;
import com.melroria.dao.ConnectDao;
import com.melroria.widget.AccessAndFlowWidget;

public class ChangeApnActivity extends Activity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.empty);
		// type copies mobileType for the three accepted values; it is copied into the final
		// carrierType for the click listener.
		int type = 0, dialog_items = 0;
		int mobileType=CarrierDao.getNowCarrier(this);
		String dialog_values[] = null;
		// 0: 中国移动, 1: 中国联通, 2: 中国电信
		switch (mobileType) {
		case 0:
			type = 0;
			dialog_items = R.array.GLOBAL_STRING_ARRAY_CHINAMOBILE_ITEMS;
			dialog_values = getResources().getStringArray(R.array.GLOBAL_STRING_ARRAY_CHINAMOBILE_VALUES);
			break;
		case 1:
			type = 1;
			dialog_items = R.array.GLOBAL_STRING_ARRAY_CHINAUNION_ITEMS;
			dialog_values = getResources().getStringArray(R.array.GLOBAL_STRING_ARRAY_CHINAUNION_VALUES);
			break;
		case 2:
			type = 2;
			dialog_items = R.array.GLOBAL_STRING_ARRAY_CHINATELE_ITEMS;
			dialog_values = getResources().getStringArray(R.array.GLOBAL_STRING_ARRAY_CHINATELE_VALUES);
			break;

		// Any other carrier value shows a toast and finishes before a dialog is built.
		default:
			Toast.makeText(ChangeApnActivity.this, R.string.MAINTABACTIVITY_SYSTEM_no_mobile_card,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		final int carrierType=type;
        // values is indexed by the chosen item, so the VALUES array must match its ITEMS array in
        // order and length.
        final String values[]=dialog_values;
		new AlertDialog.Builder(ChangeApnActivity.this).setTitle(
				R.string.ButtonList_Activitity_GPRS_switch_access).setItems(
				dialog_items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int which) {

						ConnectDao connectDao=new ConnectDao(ChangeApnActivity.this);
						// The value at the chosen index, not the shown label, is passed on with
						// the carrier type.
						connectDao.changeToTheAccess(carrierType, values[which]);
						AccessAndFlowWidget.updateWidget(ChangeApnActivity.this);
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						finish();                             //取消选择结束此Activity onclick是直接带过去使用setOnCancelListener方法才能捕捉
					}
		            
				}).show();




	}
	
	/**
	 * A first Back press finishes the activity and returns false; repeats and other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			finish();
			return false;
		}else 
	  
		return super.onKeyDown(keyCode, event);
	}

}
