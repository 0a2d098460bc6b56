/*
 * Local settings page. It shows the PTZ step length, capture count, pre-playback time and
 * password-protect state, and opens a dialog to change each one. Most values come from AppMain's
 * shared optionInfo, but the capture count is the static OptionInfo.CaptureMode. Each choice is
 * stored at once with Option.Save. onCreateView finds the views, fills their labels and routes row
 * clicks to onClick. onResume refreshes the labels, which picks up changes made in AcSettingPwd.
 */
package com.lorriro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.activity.AcSettingPwd;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import java.util.Arrays;

public class FgSetting extends Fragment implements View.OnClickListener {
	private ImageView title_left_image;
	private LinearLayout setting_ptz;
	private LinearLayout setting_capture_mode;
	private LinearLayout setting_video_mode;
	private LinearLayout setting_preplayback_time;
	private LinearLayout setting_password_protect;
	
	private Button title_back;
	private TextView title_center;
	private TextView setting_capture_mode_value;
	private TextView setting_preplayback_time_value;
	private TextView setting_ptz_value;
	private TextView setting_password_protect_value;
	private TextView setting_video_mode_value;
	/**
	 * Supplied through setSm; while it is null, tapping the title image does nothing.
	 */
	private SlidingMenu sm;
	private Context con;
	private AppMain app;
	private SeekBar seekbar;
	private TextView PtzText;
	
	public SlidingMenu getSm() {
		return sm;
	}
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container,false);
		con = FgSetting.this.getActivity();
		// The application object must be an AppMain; its optionInfo is shared with the rest of the
		// app, so edits here are seen elsewhere.
		app =  (AppMain) con.getApplicationContext() ;
		findViews(view);
		setListeners();
		initdata();
		return view;
	}
	
	private void findViews(View view) {
		title_left_image =(ImageView) view.findViewById(R.id.setting_layout_title_preview);
		setting_ptz =(LinearLayout) view.findViewById(R.id.setting_ptz);
		setting_capture_mode =(LinearLayout) view.findViewById(R.id.setting_capture_mode);
		setting_video_mode =(LinearLayout) view.findViewById(R.id.setting_video_mode);
		setting_preplayback_time =(LinearLayout) view.findViewById(R.id.setting_preplayback_time);
		setting_password_protect =(LinearLayout) view.findViewById(R.id.setting_password_protect);
		title_back =(Button) view.findViewById(R.id.title_back);
		title_center = (TextView) view.findViewById(R.id.title_center);
		setting_capture_mode_value = (TextView) view.findViewById(R.id.setting_capture_mode_value);
		setting_ptz_value = (TextView) view.findViewById(R.id.setting_ptz_value);
		setting_preplayback_time_value = (TextView) view.findViewById(R.id.setting_preplayback_time_value);
		setting_password_protect_value = (TextView) view.findViewById(R.id.setting_password_protect_value);
		setting_video_mode_value = (TextView) view.findViewById(R.id.setting_video_mode_value);
		title_center.setText(R.string.main_category_local_config);
		setting_ptz_value.setText(String.valueOf(app.optionInfo.PtzLen));
		// CaptureMode is read from the static OptionInfo field, not from app.optionInfo like the
		// other values.
		setting_capture_mode_value.setText(String.valueOf(OptionInfo.CaptureMode)+"x");
		setting_preplayback_time_value.setText(String.valueOf(app.optionInfo.RealTimePlayBack)+"s");
		if(app.optionInfo.isRememberPassword){
			setting_password_protect_value.setText(R.string.local_cfg_open);
		}else{
			setting_password_protect_value.setText(R.string.local_cfg_close);
		}
	}
	@Override
	public void onClick(View v) {
		
			// Each case builds its dialog on demand from the current option values.
			switch (v.getId()) {
			case R.id.setting_ptz:
				LayoutInflater factory = LayoutInflater.from(getActivity());
				// seekbar and PtzText are kept in fields so that the listeners below can read them
				// after this method returns.
				View view = factory.inflate(R.layout.setting_layout_ptz, null);
				seekbar = (SeekBar) view.findViewById(R.id.seek);
				PtzText = (TextView) view.findViewById(R.id.progress);
				PtzText.setText(String.valueOf(app.optionInfo.PtzLen));
				// Ten positions, 0 to 9, so the step length can range from 1 to 10.
				seekbar.setMax(9); 
				// The step length is stored as progress + 1
				seekbar.setProgress(app.optionInfo.PtzLen - 1);
				AlertDialog.Builder ptzdialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.local_cfg_ptz_step)
						.setIcon(R.drawable.horizontal_liveperview_video)
						.setView(view);
				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//监听进度
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only the label follows the bar. The value is saved only from the
						// positive button, so cancelling keeps the old length.
						int pro = progress ;
						int length = pro+1;
						PtzText.setText(String.valueOf(length));
					}
				});
				ptzdialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reads the bar again rather than the label: progress 4 saves a
								// length of 5.
								int pro = seekbar.getProgress()  ;
								int length =  pro+1;
								app.optionInfo.PtzLen = length;
								setting_ptz_value.setText(String.valueOf(app.optionInfo.PtzLen));
								Option.Save(app.optionInfo,FgSetting.this.getActivity());
							}
				});
				ptzdialog.setNegativeButton(R.string.cancle, null);
				ptzdialog.show();					
				break;
			case R.id.setting_capture_mode:
				final String[] typeArr = getResources().getStringArray(
						R.array.local_cfg_capture_mode);
				// Maps the stored count to its row: 1 to row 0, 3 to row 1, 5 to row 2. Any other
				// value leaves row 0 checked.
				int capture_mode = 0;
				if (OptionInfo.CaptureMode == 1) {
					capture_mode = 0;
				} else if (OptionInfo.CaptureMode == 3) {
					capture_mode = 1;
				} else if (OptionInfo.CaptureMode == 5) {
					capture_mode = 2;
				}
				// Only the first three entries of the capture-mode array are offered.
				Dialog captureDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.local_cfg_snapshot_mode)
						.setIcon(R.drawable.horizontal_liveperview_camera)
						.setSingleChoiceItems(new String[] { typeArr[0],
								typeArr[1], typeArr[2] }, capture_mode,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setting_capture_mode_value.setText(typeArr[which]+"x");
										// The row text itself is parsed as the count, so these
										// array entries must be plain integers; a row reading 3
										// stores 3.
										OptionInfo.CaptureMode = Integer.parseInt(typeArr[which]);
										Option.Save(app.optionInfo,con);
										dialog.dismiss();
									}
								}).show();
				captureDialog.show();
				break;
			case R.id.setting_preplayback_time:


				final String[] playbackTimeArr = getResources().getStringArray(
						R.array.local_cfg_preplayback_time);
				// Twelve entries are listed, so the array must hold at least twelve items. The
				// checked row is the entry whose text equals the stored seconds; if none matches,
				// indexOf returns -1 and no row is checked.
				Dialog playbackDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.local_cfg_preplayback_time)
						.setIcon(R.drawable.mainmenu_playback)
						.setSingleChoiceItems(new String[] { playbackTimeArr[0],
								playbackTimeArr[1], playbackTimeArr[2],playbackTimeArr[3],
								playbackTimeArr[4],playbackTimeArr[5],playbackTimeArr[6],
								playbackTimeArr[7],playbackTimeArr[8],playbackTimeArr[9],
								playbackTimeArr[10],playbackTimeArr[11]}, Arrays.asList(playbackTimeArr).indexOf(String.valueOf(app.optionInfo.RealTimePlayBack)),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setting_preplayback_time_value.setText(playbackTimeArr[which]+"s");
										// As with capture mode, the entry text is parsed as
										// seconds and saved at once; the label adds an s suffix.
										app.optionInfo.RealTimePlayBack = Integer.parseInt(playbackTimeArr[which]);
										Option.Save(app.optionInfo,con);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
				playbackDialog.show();
				break;
			case R.id.setting_password_protect:
				// The password option is edited in AcSettingPwd; onResume updates its label when
				// this page returns.
				Intent intent = new Intent(getActivity(),AcSettingPwd.class);
				startActivity(intent);
				break;
			case R.id.setting_layout_title_preview:
				if(sm != null)sm.showMenu();
				break;
			default:
				break;
			}
	}

	private void setListeners() {
		title_left_image.setOnClickListener(this);
		setting_ptz.setOnClickListener(this);
		setting_capture_mode.setOnClickListener(this);
		setting_preplayback_time.setOnClickListener(this);
		setting_password_protect.setOnClickListener(this);
		
	}
	@Override
	public void onResume(){
		// Repeats the labels set in findViews, so values changed while this page was hidden are
		// shown when it returns.
		setting_ptz_value.setText(String.valueOf(app.optionInfo.PtzLen));
		setting_capture_mode_value.setText(String.valueOf(OptionInfo.CaptureMode)+"x");
		setting_preplayback_time_value.setText(String.valueOf(app.optionInfo.RealTimePlayBack)+"s");
		if(app.optionInfo.isRememberPassword){
			setting_password_protect_value.setText(R.string.local_cfg_open);
		}else{
			setting_password_protect_value.setText(R.string.local_cfg_close);
		}
		super.onResume();
	}
	public void initdata(){
		
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	private AlertDialog.Builder setPositiveButton(int sure,
			View.OnClickListener onClickListener) {
		return null;
	}

}
