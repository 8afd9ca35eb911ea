/*
 * Lets the user type a question and submit it. Intent extras supply the title hint, question type,
 * flag and version code, which go into submitNewQuestion along with the text. Sending runs on a
 * worker thread behind a progress dialog. Results come back as messages to a main-thread Handler,
 * which shows the server message as a toast and, on success, closes the screen.
 */
package com.online.melroria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melroria.R;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.IOSProgressDialog;
import com.online.melroria.utils.json.QuestionOnlineJsonUtil;

import org.json.JSONException;

/**
 * 向客服提问.
 * 
 */
public class DaShiAskActivity extends Activity implements View.OnClickListener {
	// 当前问题所属类型
	private int questionType;
	private String questionFlag;
	/**
	 * Set by the worker thread or the click path just before WHAT_MESSAGE_TOAST is sent, and read
	 * when the Handler runs, so it holds the most recent text.
	 */
	private String toastMessage;
	private int versionCode;
	private final int WHAT_MESSAGE_TOAST = 1;
	private final int WHAT_MESSAGE_SECUESS = 2;
	private IOSProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dashi_ask_layout);
		String tips = getIntent().getStringExtra("tips");
		// Missing extras give 0 for type and versionCode and null for the flag.
		questionType = getIntent().getIntExtra("type", 0);
		questionFlag = getIntent().getStringExtra("flag");
		versionCode = getIntent().getIntExtra("versionCode", 0);
		((TextView) findViewById(R.id.title))
				.setText(getString(R.string.dashi_askQuestion_title, tips));
		findViewById(R.id.sendQuestion).setOnClickListener(this);
		findViewById(R.id.test).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendQuestion:// 发送按钮
			final String question = ((EditText) findViewById(R.id.edit_text))
					.getText().toString();
			// Four characters or fewer are refused: "abcd" shows the too-short toast, while
			// "abcde" is sent.
			if (question.length() <= 4) {// 如果文字长度没有达到规定长度，提示用户输入规范
				toastMessage = getString(R.string.dashi_questitonError_short);
				handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
				return;
			}
			dialog = new IOSProgressDialog(this);
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// On JSONException the trace is printed and the code and message are still
					// read, so the toast shows whatever state jsonUtil holds.
					QuestionOnlineJsonUtil jsonUtil = new QuestionOnlineJsonUtil(
							DaShiAskActivity.this, GlobalUitl.did);
					try {
						jsonUtil.submitNewQuestion(questionType, questionFlag,
								question, versionCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The finish message is queued before the toast, so the Handler closes the
					// screen first and then shows the server message.
					if (jsonUtil.getCode() == Constant.CODE_SUCCESS) {
						handler.sendEmptyMessage(WHAT_MESSAGE_SECUESS);
					}
					toastMessage = jsonUtil.getMessage();
					handler.sendEmptyMessage(WHAT_MESSAGE_TOAST);
					dialog.dismiss();
				}
			}).start();
			break;
		}

	}

	/**
	 * Created as a field on the main thread, so it handles messages there, where finish and Toast
	 * run.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_MESSAGE_TOAST:
				Toast.makeText(DaShiAskActivity.this, toastMessage,
						Toast.LENGTH_SHORT).show();
				break;
			case WHAT_MESSAGE_SECUESS:
				finish();
			}
		}
	};
}
