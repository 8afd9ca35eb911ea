/*
 * First guide step: the user types a plan value or picks one from a list, and Next saves it under
 * "combodata" in the application's preferences and opens the second step. The stored value
 * prefills the field, and the saved default "0" shows as an empty field. Next refuses an empty
 * field with a toast, and leaving by Next finishes this step.
 */
package com.melroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Guide_Frist_Acvitity extends Activity implements View.OnClickListener {

	private Button btn_next;
	private Button btn_select_combo;
	private String comboData;
	private EditText editText;
	private static final  int ID_SELECT_COMBO = 127;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_first_activity);
		setTitle(R.string.label_name);
		initView();
		addEvent();

	}
	
	
	private void initView(){
		SharedPreferences sharedPreferences=((MainApplication)getApplication()).getSharedPreferences();
		btn_next=(Button) findViewById(R.id.Guide_Frist_Acvitity_button_next);
		btn_select_combo=(Button) findViewById(R.id.Guide_Frist_Acvitity_button_selectCombo);
		editText=(EditText) findViewById(R.id.Guide_Frist_Acvitity_EditText_combo);
		// "0" is the default when nothing is saved, and the check below turns it into an empty
		// field.
		comboData=sharedPreferences.getString("combodata", "0");
		editText.setText(String.valueOf(comboData));
		if(comboData.equals("0")){
			editText.setText("");
		}
	}

	private void addEvent(){
		btn_next.setOnClickListener(this);
		btn_select_combo.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();

		if(id==btn_next.getId()){
			//进入下一步设置
			comboData=editText.getText().toString();
			// Only an empty string is refused; any other text is saved without checking that it is
			// a number.
			if(comboData!=null){
				if(!comboData.equals("")){
					SharedPreferences sharedPreferences=((MainApplication)getApplication()).getSharedPreferences();
					sharedPreferences.edit().putString("combodata",comboData ).commit();
					Intent intent=new Intent(Guide_Frist_Acvitity.this,Guide_Second_Acvitity.class);
					startActivity(intent);
					finish();	
				}else {
					Toast.makeText(Guide_Frist_Acvitity.this, R.string.Guide_Frist_Acvitity_select_combo_no_value, Toast.LENGTH_SHORT).show();
				}
			
			}
			
			
			
		}else if(id==btn_select_combo.getId()){
			//弹出提示窗口。选择
			showDialog(ID_SELECT_COMBO);
			
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog ;
		switch (id) {
		case ID_SELECT_COMBO:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.Guide_Frist_Acvitity_select_combo_dialog_title)
					.setItems(R.array.Guide_Frist_Acvitity_gprs_combo_list,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// The chosen index picks from the parallel value array, so it
									// must match the shown list in order and length.
									final String []values=getResources().getStringArray(R.array.Guide_Frist_Acvitity_gprs_combo_list_value);					
									editText.setText(values[which]);
								}
							}).create();
			break;
		default:
			// Ids other than ID_SELECT_COMBO fall back to the superclass.
			dialog= super.onCreateDialog(id);
		}

		return dialog;
	}
	
}
