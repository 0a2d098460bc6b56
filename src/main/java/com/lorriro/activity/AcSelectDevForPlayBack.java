/*
 * Lists every device channel from the online-check service's group list as a two-level checklist,
 * and turns the user's pick plus a chosen start time into playback parameters. In single-select
 * mode a channel tap opens the date-time picker. Otherwise the start button first gathers up to
 * MAX_PLAYBACK_NUM checked channels into devInfos. The picker's start button fills StartTime and
 * EndTime, then a worker thread runs searchRecord for each device and posts back to handler, which
 * dismisses the dialogs and finishes with a result code. Results are handed over through the
 * public static fields, not through a result intent.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.Player.Core.SearchVideoFileCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.bean.DevInfo;
import com.stream.AllStreamParser;
import com.talrirel.R;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.DateTimePickerDialog;
import com.lorriro.bean.DateTimePickerDialog.OnDateTimeSetListener;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.MyExpandableListAdapter;
import com.lorriro.fragment.FgPlayBack;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.service.ServiceCheckDevOnline;
import com.lorriro.utils.Constant;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This Activity is for select a device on which playback want to be set up
 */
public class AcSelectDevForPlayBack extends Activity implements OnClickListener{
	
	public static final String TAG = "AcSelectDevForPlayBack";
	
	/**
	 * Result code for a successful single-channel search. The multi-channel path finishes with
	 * RESULT_OK, and the back key, the title back button and outside touches finish with 102.
	 */
	public static final int REQ_PLAYBACK_CODE = 85;//0x55
	
	/**
	 * Request code for AcAdd; onActivityResult only passes the result to super.
	 */
	public static final int REQ_CODE_ADD = 0x11;
	
	public static final int SEARCH_OK = 1;
	/**
	 * The only code handleMessage acts on; obj carries the name of the device whose search failed.
	 */
	public static final int SEARCH_FAILD = 2;
	public static final int ADD_PLAY = 546;
	
	/**
	 * Read from the intent after the list data is built. When true it also hides the check boxes
	 * in the adapter.
	 */
	private boolean isSingleSelect = false;
	
	/**
	 * Slot i holds the file descriptor for devInfos[i], or null. Being static, the values outlive
	 * finish().
	 */
	public static TVideoFile[] videoFiles = new TVideoFile[Constant.MAX_PLAYBACK_NUM];
	/**
	 * Output of the single-select path, paired with devInfo.
	 */
	public static TVideoFile videoFile;
	public static DevInfo devInfo;
	public static DevInfo []devInfos;
	
	private View btn_back;
	private View btn_add;
	
	private Button btn_startplay;
	
	private ExpandableListView expandableListView;
	
	/**
	 * The service's list object itself, not a copy, so the checked flags and child beans set in
	 * initeListData change the shared list.
	 */
	private ArrayList<GroupBean> groupData;
	/**
	 * Entry i is the same list object that is set as the child beans of group i.
	 */
	private ArrayList<ArrayList<ChildBean>> childData; 
	
	private SQLiteDBHelper dbHelper;
	MyExpandableListAdapter adapter;
	
	public DateTimePickerDialog timePickerDlg = null; 
	/**
	 * Overwritten by getSelectTime on each picker confirm, before searchRecord and
	 * createTVideoFile read it.
	 */
	public Date_Time StartTime = new Date_Time();
	public Date_Time EndTime = new Date_Time();

	private ProgressDialog progressDialog;
	/**
	 * At most one search is kept; each searchRecord call stops the previous one first.
	 */
	private SearchVideoFileCore searchcore;
	
	
	/**
	 * Created on the UI thread, so the search threads post dialog dismissal, toasts and finish()
	 * through it.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_FAILD:
				// The device name comes first, followed by the shared failure text.
				Show.toast(AcSelectDevForPlayBack.this, msg.obj.toString() + 
						getString(R.string.local_file_play_no_i_frame));
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Builds one ChildBean per channel of each group's device, each holding a DevInfo for that
	 * channel. Channels already present in FgPlayBack.devInfos are pre-checked.
	 */
	private void initeListData(){
		
		dbHelper = ServiceCheckDevOnline.dbHelper;
		groupData = ServiceCheckDevOnline.m_devGrpArray;
		
		childData = new ArrayList<ArrayList<ChildBean>>();
		
		DevInfo []devInfo_sel = FgPlayBack.devInfos;
		
		for (int i = 0; i < groupData.size(); i++) {

			ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();

			DevInfo devInfo = groupData.get(i).getDevInfo();

			groupData.get(i).isOnline();

			int chnNum = devInfo.getChannelNum();

			for (int j = 0; j < chnNum; j++) {
				
				DevInfo tempDevInfo;
				ChildBean childBean = new ChildBean(false, devInfo.getDevName(), j);

				tempDevInfo = new DevInfo(devInfo, j);
				
				childBean.setDevInfo(tempDevInfo);
				childBean.setChecked(false);
				
				// A channel is pre-checked only when a selected entry has the same channel index,
				// device name and serial.
				if(devInfo_sel != null){
					
					for(int k = 0; k < devInfo_sel.length; k++){
						
						if(devInfo_sel[k] != null
								&&  (j == devInfo_sel[k].currentChannel)
								&& (devInfo.devName.equals(devInfo_sel[k].devName))
								&& devInfo.devSerial.equals(devInfo_sel[k].devSerial)){
							
							childBean.setChecked(true);
						}
					}
				}
				
				childBeans.add(childBean);
			}

			// A group is checked only when all of its children are. A device with zero channels
			// has no children, so its group ends up checked.
			boolean isSelect = true;

			groupData.get(i).setChecked(false);

			for (int k = 0; k < childBeans.size(); k++) {

				if (!childBeans.get(k).isChecked()) {

					isSelect = false;
				}
			}

			if (isSelect) {

				// 将设备也设置选中
				groupData.get(i).setChecked(true);
			}

			groupData.get(i).setChildBeans(childBeans);
			childData.add(childBeans);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main);
		
		setTouchEventForOutside();
		
		dbHelper = new SQLiteDBHelper(AcSelectDevForPlayBack.this);
		// initeListData replaces the helper created just above with the service's dbHelper.
		initeListData();
		
		//if isSingleSelect, then can only select one channel to playback
		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
		Log.d(TAG, "[onCreate] isSingleSelect=" + isSingleSelect);
		
		btn_back = findViewById(R.id.title_left_image);
		btn_back.setOnClickListener(this);
		
		btn_add = findViewById(R.id.title_dev_add);
		btn_add.setOnClickListener(this);
		
		btn_startplay = (Button)findViewById(R.id.startPreview);
		btn_startplay.setText(R.string.dev_start_playback);
		
		expandableListView = (ExpandableListView)findViewById(R.id.expandableListView1);
		
		adapter = new MyExpandableListAdapter(AcSelectDevForPlayBack.this, groupData, childData);
		// Check boxes are shown only in multi-select mode, where the start button reads them.
		adapter.setShowCheck(!isSingleSelect);
		
		expandableListView.setAdapter(adapter);
		
		expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
		
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				
				//will start playback after child clicked; with check boxes a tap only picks
				if (isSingleSelect)
					showTimePickerDlg(groupPosition, childPosition);
				
				// Returning false leaves the normal click handling to the list.
				return false;
			}
		});
		
		//start play show, will start play activity
		btn_startplay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d(TAG, "[btn_startplay] Click, Start play");
				// As in AcSelectDevice, the start button does nothing in single-select, where a
				// channel tap picks.
				if (isSingleSelect)
					return;
				
				// A new array on every click, so earlier picks are dropped. With fewer than four
				// picks the trailing slots stay null, and the search loop skips them and clears
				// their videoFiles slots.
				devInfos = new DevInfo[Constant.MAX_PLAYBACK_NUM];
				
				int index = 0;
				
				for (int i = 0; i < childData.size(); i++) {

					ArrayList<ChildBean> childBeans = childData.get(i);
					
					for (int j = 0; j < childBeans.size(); j++) {
						
						if(childBeans.get(j).isChecked()){
							
							// The limit is tested before storing, so exactly MAX_PLAYBACK_NUM
							// picks pass and one more aborts with a toast. With no picks the
							// picker still opens, every slot ends up null, and the no-file toast
							// follows.
							if (index == Constant.MAX_PLAYBACK_NUM) {

								Show.toast(AcSelectDevForPlayBack.this,
										R.string.four_playback);
								return;
							}
							
							devInfos[index++] = childBeans.get(j).getDevInfo();
						}
					}
				}
				
				// The multi-channel path works from devInfos, not from the positions.
				showTimePickerDlg(0, 0);
			}
		});
	}
	
	/**
	 * Blocking; called only from worker threads. Returns true only when the parser type, the
	 * device channel count and the startSearch result are all positive. The channel count is only
	 * checked, not used further.
	 */
	public boolean searchRecord(DevInfo devInfo) {
		
		Log.v(TAG, "[searchRecord] ######### 开始搜索 ");
		if (searchcore != null) {
			searchcore.StopSearch();
			searchcore = null;
		}
		
		// Picks the stream parser by serial and port. A value of zero or less means no supported
		// parser.
		int streamParserType = AllStreamParser.getSupportParserType(
				devInfo.getDevSerial(), devInfo.getPort());
		
		if (streamParserType <= 0) {
			
			Log.e(TAG, "[searchRecord] error! parserType = " + streamParserType);
			
			return false;
		} else {
			
			Log.v(TAG, "[searchRecord] streamParserType = " + streamParserType);
		}
		
		final int ChnNum = AllStreamParser.getDevChnNum(devInfo.getDevSerial(),
				devInfo.getPort(), devInfo.getDevUsername(),
				devInfo.getDevPassword(), streamParserType);
		
		if (ChnNum <= 0) {
			
			Log.e(TAG, "[searchRecord] error! ChnNum = " + ChnNum + "the device maybe offline");
			
			return false;
		}
		
		// Searches always use the main stream.
		final int streamType = Constant.MAIN_STREAM_TYPE;

		searchcore = new SearchVideoFileCore(AcSelectDevForPlayBack.this,
				streamParserType);
		
		searchcore.InitParam(devInfo.getDevSerial(), devInfo.getPort(),
				devInfo.getDevUsername(), devInfo.getDevPassword(),
				devInfo.getCurrentChannel(), streamParserType, streamType);
		
		Log.v(TAG, "[searchRecord] DevSerial=" + devInfo.getDevSerial() 
				+ " Port=" + devInfo.getPort() 
				+ " Username=" + devInfo.getDevUsername()
				+ " Password=***"
				+ " curChn=" + devInfo.getCurrentChannel());
		
		// A non-positive result counts as failure and the search is stopped. On success searchcore
		// is left running until the next search or onDestroy.
		int nReturn = searchcore.startSearch(StartTime, EndTime);
		
		if (nReturn <= 0) {
			Log.e(TAG, "[searchRecord] ####### 搜索失败!");
			
			searchcore.StopSearch();
			
			return false;
		} else {
			Log.v(TAG, "[searchRecord] ####### 搜索成功!");
			
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		
		// Only the add branch uses this intent.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.title_dev_add:
			
			intent.setClass(AcSelectDevForPlayBack.this, AcAdd.class);
			startActivityForResult(intent, REQ_CODE_ADD);
			
			break;
		case R.id.title_left_image:{
			
			// 102 is the same code used for the back key and outside touches.
			setResult(102);
			finish();
			
		}
			break;
		default:
			break;
		}
	}
	
	private void setTouchEventForOutside() {
		
		// NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
		// WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}
	
	public boolean onTouchEvent(MotionEvent event) {

		// An outside touch closes the activity like the back button, with result 102.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			Log.i(TAG, "[onTouchEvent] touch ACTION_OUTSIDE");
			
			setResult(102);
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	// when press the back key, close this activity
	@Override
	public void onBackPressed() {

		Log.i(TAG, "[onBackPressed] BackKeyDown!");
		
		setResult(102);
		finish();
		
		super.onBackPressed();
	}
	
	/**
	 * Nothing is refreshed here, so the list built in onCreate is not rebuilt when AcAdd returns.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Describes a time range rather than a real file: the name is empty, the size and type are 0,
	 * and the range is copied from StartTime and EndTime. It must therefore run after
	 * getSelectTime. The channel is narrowed to short.
	 */
	TVideoFile createTVideoFile(int chn){
		
		TVideoFile videoFile;

		videoFile = new TVideoFile();

		videoFile.Channel = (short) chn;
		videoFile.nFileSize = 0;
		videoFile.nFileType = 0;
		videoFile.FileName = "";
		videoFile.syear = StartTime.year;
		videoFile.smonth = StartTime.month;
		videoFile.sday = StartTime.day;
		videoFile.shour = StartTime.hour;
		videoFile.sminute = StartTime.minute;
		videoFile.ssecond = StartTime.second;
		videoFile.eyear = EndTime.year;
		videoFile.emonth = EndTime.month;
		videoFile.eday = EndTime.day;
		videoFile.ehour = EndTime.hour;
		videoFile.eminute = EndTime.minute;
		videoFile.esecond = EndTime.second;

		Log.d(TAG, "[createTVideoFile] start time: "
				+ videoFile.syear + "-" + videoFile.smonth + "-"
				+ videoFile.sday + " " + videoFile.shour + ":"
				+ videoFile.sminute + ":" + videoFile.ssecond);

		Log.d(TAG, "[createTVideoFile] end   time: "
				+ videoFile.eyear + "-" + videoFile.emonth + "-"
				+ videoFile.eday + " " + videoFile.ehour + ":"
				+ videoFile.eminute + ":" + videoFile.esecond);
		
		return videoFile;
	}
	
	/**
	 * Start and end share the picked date. The end is one hour after the start but clamped to the
	 * same day: picking 14:30 gives 14:30 to 15:30:00, and picking 23:10 gives 23:10 to 23:59:00.
	 * StartTime.second is not set here.
	 */
	private void getSelectTime(DateTimePickerDialog timePickerDlg) {

		Calendar dDate = timePickerDlg.getTimeInMillis();

		StartTime.year = (short) dDate.get(Calendar.YEAR);
		StartTime.month = (short) (dDate.get(Calendar.MONTH) + 1);
		StartTime.day = (byte) dDate.get(Calendar.DAY_OF_MONTH);
		StartTime.hour = (byte) dDate.get(Calendar.HOUR_OF_DAY);
		StartTime.minute = (byte) dDate.get(Calendar.MINUTE);

		EndTime.year = (short) dDate.get(Calendar.YEAR);
		EndTime.month = (short) (dDate.get(Calendar.MONTH) + 1);
		EndTime.day = (byte) dDate.get(Calendar.DAY_OF_MONTH);
		EndTime.hour = (byte) dDate.get(Calendar.HOUR_OF_DAY);
		EndTime.minute = (byte) dDate.get(Calendar.MINUTE);
		EndTime.second = 0;
		
		// The hour is at most 22 here, so adding one never goes past 23.
		if(StartTime.hour < 23){
			
			EndTime.hour += 1;
			
			EndTime.minute = StartTime.minute;
		}else{
			
			EndTime.hour = 23;
			EndTime.minute = 59;
		}
		
		EndTime.second = 0;


		LogOut.v(TAG, "[getSelectTime] StartTime: " + StartTime.year
				+ "-" + StartTime.month + "-" + StartTime.day + " "
				+ StartTime.hour + ":" + StartTime.minute + ":"
				+ StartTime.second);

		LogOut.v(TAG, "[getSelectTime] EndTime: " + EndTime.year + "-"
				+ EndTime.month + "-" + EndTime.day + " " + EndTime.hour
				+ ":" + EndTime.minute + ":" + EndTime.second);

	}
	
	private void showProgressDlg() {
		// Created once and reused; it cannot be cancelled, so only the search callbacks dismiss
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AcSelectDevForPlayBack.this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(getString(R.string.common_msg_wait));
		progressDialog.show();
		Log.d("AcSelectDevForPlay", "[showProgressDlg] show progress");
	}
	
	private void showTimePickerDlg(final int groupPosition, final int childPosition){
		
		// A new dialog on every call, starting at the current time; the field is replaced each
		// time.
		timePickerDlg = new DateTimePickerDialog(AcSelectDevForPlayBack.this,
				System.currentTimeMillis());

		timePickerDlg.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {

			}
		});
		
		// A null listener makes the negative button just close the dialog.
		timePickerDlg.setButton2(getString(R.string.negative),
				(DialogInterface.OnClickListener) null);
		
		timePickerDlg.setButton(getString(R.string.pb_start),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Log.d("AcSelectDevForPlay", "[setReminder] start play isSingleSelect=" +  isSingleSelect);
						// The time is read from the dialog when start is pressed, because the
						// OnDateTimeSet listener does nothing.
						getSelectTime(timePickerDlg);
						
						showProgressDlg();
						
						if(isSingleSelect){
							
							// Set on the UI thread before the worker starts, and read again by the
							// success runnable.
							devInfo = childData.get(groupPosition).get(childPosition)
									.getDevInfo();

							// Runs the blocking search off the UI thread, which stays blocked only
							// by the progress dialog.
							new Thread() {
								public void run() {
									if (searchRecord(devInfo)) {

										handler.post(new Runnable() {

											@Override
											public void run() {

												// createTVideoFile
												videoFile = createTVideoFile(devInfo
														.getCurrentChannel());
												
												progressDialog.dismiss();
												timePickerDlg.dismiss();
												//将焦点转到播放
												setResult(REQ_PLAYBACK_CODE);
												finish();
											}
										});

									} else {

										// 失败
										handler.post(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();

												Show.toast(
														AcSelectDevForPlayBack.this,
														R.string.local_file_play_no_i_frame);
											}
										});
									}
								}

							}.start();
							
						}else{
							
							// search and playback
							new Thread() {
								public void run() {
									// Slot i of videoFiles belongs to slot i of devInfos, and an
									// empty slot or a failed search stores null there.
									for (int i = 0; i < devInfos.length; i++) {
										if (devInfos[i] == null) {
											videoFiles[i] = null;
											continue;
										}
										if (searchRecord(devInfos[i])) {
											// createTVideoFile
											TVideoFile videoFile = createTVideoFile(devInfos[i]
													.getCurrentChannel());

											videoFiles[i] = videoFile;
										} else {
											// 失败
											videoFiles[i] = null;

											// Reports each failed device separately; the loop goes
											// on with the remaining slots.
											handler.sendMessage(Message
													.obtain(
															handler,
															SEARCH_FAILD,
															devInfos[i].devName));
										}
									}

									boolean isPlay = false;

									// One non-null slot is enough to finish with RESULT_OK. Failed
									// slots stay null and have already been reported by toast.
									for (int i = 0; i < videoFiles.length; i++) {
										if (videoFiles[i] != null) {
											isPlay = true;
										}
									}

									if (isPlay) {
										// start play activity
										handler.post(new Runnable() {

											@Override
											public void run() {

												progressDialog.dismiss();
												timePickerDlg.dismiss();
												// 将焦点转到播放
												setResult(RESULT_OK);
												finish();
											}
										});
									} else {
										// Every search failed or nothing was picked. The picker
										// stays open so the user can choose another time.
										handler.post(new Runnable() {
											@Override
											public void run() {

												progressDialog.dismiss();
												Show.toast(
														AcSelectDevForPlayBack.this,
														R.string.local_file_play_no_i_frame);
											}
										});
									}
								}
							}.start();
						}
					}
				});
		
		timePickerDlg.show();
	}

	@Override
	protected void onDestroy() {
		// The last successful search is left running until the picker closes.
		if (searchcore != null) {
			searchcore.StopSearch();
			searchcore = null;
		}
		super.onDestroy();
	}
}
