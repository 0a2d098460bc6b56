/*
 * Shows a popup with rename, delete and cancel buttons; tapping any of them, or any touch that no
 * view consumes, only finishes the activity, while a tap on the popup body shows a prompt toast.
 * edit builds a rename dialog whose confirm button shows a progress dialog, reads the entered text
 * on a worker thread and dismisses the progress dialog back on the UI thread.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrirel.R;
import com.lorriro.adapter.FavoriteAdapter;

import java.util.List;

public class AcSelectFavPopupWindow extends Activity implements View.OnClickListener
{

	private Button						btn_fav_rename;

	private LinearLayout				layout;
	
	private Button						btn_fav_delete;
	private Button						btn_fav_cancel;

	public ProgressDialog				progressDialog;
	private List<FavoriteAdapter>		list;
	int									currentPosition;

	private Context	con;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		con = this;
		setContentView(R.layout.fav_alert_dialog);
		
		btn_fav_rename = (Button) findViewById(R.id.btn_fav_rename);
		btn_fav_delete = (Button) findViewById(R.id.btn_fav_delete);
		btn_fav_cancel = (Button) findViewById(R.id.btn_fav_cancel);
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		// Clicks on the popup body are consumed here, so they show the prompt instead of reaching
		// onTouchEvent and closing the popup.
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
	            Toast.makeText(getApplicationContext(), getString(R.string.fav_prompt), Toast.LENGTH_SHORT).show();
			}
		});

		btn_fav_cancel.setOnClickListener(this);
		btn_fav_delete.setOnClickListener(this);
		btn_fav_rename.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// Any touch not consumed by a view ends the popup; no result code is set.
		finish();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// All three buttons share this listener, so each one simply closes the popup.
		finish();

	}

	/***********************************************************************************
	 * dialog for edit a new name
	 **********************************************************************************/
	public void edit(final int position, String txtContent, String title)
	{
		View view = LayoutInflater.from(con).inflate(R.layout.fav_rename_dialog, null);
		// title
		TextView txtnode = (TextView) view.findViewById(R.id.txt_add_dir);
		txtnode.setText(txtContent);
		final EditText input = (EditText) view.findViewById(R.id.edit_add_dir);

		new AlertDialog.Builder(con).setView(view).setPositiveButton(con.getString(R.string.positive), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Kept in a field so the runnable posted below can dismiss the same dialog.
				progressDialog = new ProgressDialog(con);
				progressDialog.setMessage(con.getString(R.string.fav_rename));
				progressDialog.show();
				new Thread()
				{
					public void run()
					{
						input.getText().toString();
						// The progress dialog is a view, so its dismissal goes back to the UI
						// thread through runOnUiThread.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								progressDialog.dismiss();
							}
						});
					}
				}.start();
			}
		}).setNegativeButton(con.getString(R.string.negative), null).show();

	}

}
