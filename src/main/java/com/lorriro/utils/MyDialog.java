/*
 * Builder collects a message and up to two buttons, each a text resource with a listener, and
 * create() builds a non-cancelable MyDialog from the mydialog layout. create() also stores the
 * password field in the dialog, so getText works only on dialogs made by create(). wire gives each
 * button a click handler that passes the dialog and its DialogInterface button code to the
 * listener.
 */
package com.lorriro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrirel.R;

/**
 * A prompt with a message and a password field. Its buttons call their listeners and leave the
 * dialog open; a listener dismisses it when it is done.
 */
public class MyDialog extends Dialog {
	private EditText password;

	public MyDialog(Context context) {
		super(context, R.style.mydialog);
	}

	/** What was typed into the password field. */
	public String getText() {
		return password.getText().toString();
	}

	public static class Builder {
		private final Context context;
		private String message;
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positive, negative;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveText = textId;
			positive = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = textId;
			negative = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			dialog.setContentView(R.layout.mydialog);
			// Not cancelable, so Back and taps outside do not close it.
			dialog.setCancelable(false);
			((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
			dialog.password = (EditText) dialog.findViewById(R.id.edit_password);
			wire(dialog, R.id.positiveButton, positiveText, positive, DialogInterface.BUTTON_POSITIVE);
			wire(dialog, R.id.negativeButton, negativeText, negative, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void wire(final MyDialog dialog, int id, int text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A button given no listener is hidden, so a dialog built with only setPositiveButton
			// shows a single button.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE as which, as it
					// would for an AlertDialog button.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
