package com.lorriro.helper;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talrirel.R;

/**
 * A modal "please wait" dialog: a spinner and a message. It shows only when show() is called.
 */
public class ShowProgress extends Dialog {
	private final TextView message;

	public ShowProgress(Context context) {
		super(context, R.style.progress_Dialog);
		setContentView(R.layout.layout_show_progress);
		setCancelable(false);
		message = (TextView) findViewById(R.id.tv_message);
	}

	public void setMessage(int resId) {
		message.setText(resId);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
