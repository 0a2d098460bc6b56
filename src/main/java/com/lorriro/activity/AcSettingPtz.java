/*
 * Edits the PTZ step length app.optionInfo.PtzLen with a seek bar whose progress 0 to 9 stands for
 * values 1 to 10, showing the value live as the bar moves. The value is written back and saved
 * with Option.Save only when the title's back image is tapped; other ways out leave the stored
 * value unchanged.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.bean.Option;

public class AcSettingPtz extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{

	private SeekBar		seekbar;
	private TextView	PtzText;
	private AppMain		app;
	private ImageView	title_left_image;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout_ptz);
		app = (AppMain) getApplication();
		initView();
	}

	private void initView()
	{
		title_left_image = (ImageView) findViewById(R.id.ptztitle_left_image);
		seekbar = (SeekBar) findViewById(R.id.seek);
		PtzText = (TextView) findViewById(R.id.progress);
		PtzText.setText(app.optionInfo.PtzLen + "");
		title_left_image.setOnClickListener(this);

		// A maximum of 9 gives ten positions, covering step values 1 through 10.
		seekbar.setMax(9);
		// 进度值比步长小1
		seekbar.setProgress(app.optionInfo.PtzLen - 1);
		seekbar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.ptztitle_left_image:
				// Adding 1 undoes the offset, so progress 4 is saved as 5.
				app.optionInfo.PtzLen = seekbar.getProgress() + 1;
				Option.Save(app.optionInfo, this);
				finish();
				break;

		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Shows the step value, not the raw progress, so the text matches what will be saved.
		PtzText.setText((progress + 1) + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
