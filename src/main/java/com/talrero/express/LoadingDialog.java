/*
 * An untitled dialog that shows a message given at construction. The message is applied in
 * onCreate, which runs the first time the dialog is shown.
 */
package com.talrero.express;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	private String msg;

	public LoadingDialog(Context context, String msg) {
		super(context);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		((TextView) findViewById(R.id.loading_text)).setText(msg);
		// Taps outside the dialog do not close it. The back key still can, because cancelable is
		// left at its default.
		setCanceledOnTouchOutside(false);
	}
}
