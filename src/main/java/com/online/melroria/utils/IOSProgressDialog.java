/*
 * A dialog with a custom style and layout that the back key cannot dismiss, so the code that shows
 * it must also dismiss it.
 */
package com.online.melroria.utils;

import android.app.Dialog;
import android.content.Context;

import com.melroria.R;

/**
 * 请求网络时显示的等待框。
 */
public class IOSProgressDialog extends Dialog {

	public IOSProgressDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.ios_progress_dialog);
		setCancelable(false);
	}
}
