/*
 * Runs a recorded-video playback screen. It shows a grid of VideoCanvas views in one
 * RelativeLayout, with one shared seek bar and play, pause and stop buttons that act on the
 * selected canvas index mCurSelCanvasId. Recordings are chosen in AcSelectDevForPlayBack, which is
 * opened with startActivityForResult; the result handler reads that activity's static devInfos and
 * videoFiles arrays and starts each canvas through initPlayCanvas. Layout is computed in pixels
 * from the container size that a pre-draw listener captures, and each canvas rectangle is mirrored
 * into the parallel ci array so touches can be hit-tested. Orientation changes toggle full screen,
 * hide the title and controls, and rerun the layout.
 */
package com.lorriro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Source.TVideoFile;
import com.bean.CanvasChnInfo;
import com.bean.DevInfo;
import com.utils.UtilityCommon;
import com.talrirel.R;
import com.lorriro.activity.AcSelectDevForPlayBack;
import com.lorriro.bean.ChildBean;
import com.lorriro.bean.GroupBean;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.helper.Show;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import com.lorriro.utils.CanvasInfo;
import com.lorriro.utils.Constant;
import com.lorriro.utils.VideoCanvas;

import java.util.ArrayList;

public class FgPlayBack extends Fragment implements View.OnClickListener, View.OnTouchListener, Runnable,
SeekBar.OnSeekBarChangeListener {
	
	
	/**
	 * Static, so it is shared by every instance; each start reassigns it from the selector
	 * activity's static array, so it can become null, which the play handlers check before
	 * starting.
	 */
	public static DevInfo[] devInfos = new DevInfo[Constant.MAX_PLAYBACK_NUM];
	public static final String TAG = "FgPlayBack";
	private SlidingMenu sm;
	public SlidingMenu getSm() {
		return sm;
	}
	/**
	 * Set by the host; null is tolerated because every use checks it before calling the menu.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	// "录像回放" 页面 Actitivity
	private Activity con;
	// 初始页面
	private View convertView;
	// 标题
	private Button btn_title_back, btn_manage;
	
	// 播放画面
	private RelativeLayout playback_relativelayout;
	// 各种按钮
	private ImageView playback_menucamera, playback_menurecord,
	playback_menuclose, playback_menusound;
	
	//进度条
	private SeekBar playBackSeekBar;
	private ImageView playBackPlay,playBackPause,playBackStop;
	private TextView playBackStartTime,playBackEndTime;
	
	/**
	 * Last measured container size in pixels, compared in onPreDraw so the grid is only rebuilt
	 * when the size really changes; zero until the first draw.
	 */
	private int playHeight;
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	private int playWidth;
	private boolean isLand;
	
	/**
	 * One request code serves both ways of opening the selector (manage button and empty-canvas
	 * click); onActivityResult tells them apart by result code.
	 */
	private final int ACTION_TO_SELECT = 17;
	/**
	 * Used directly as an index into canvas and ci, so it must stay below canvas.length; canvas()
	 * resets it to 0 when the grid would hide it.
	 */
	private int mCurSelCanvasId = 0;
	boolean title_right_imagedialogFlag = false;
	boolean surface_icondialogFlag = false;

	// 双击检测
	private int count;
	/**
	 * Time in ms of the first tap of a possible double tap.
	 */
	private long fTime;
	private float mClickDown_x;
	private float mClickDown_y;
	/**
	 * True while one canvas fills the container; onPreDraw and double taps use it to choose
	 * between canvasToOne and the grid.
	 */
	private boolean isSinglePlayView;// 是否是单画面播放

	

	// 设备资源界面
	private boolean bShowDeviceListTable = false;


	
	private VideoCanvas[] canvas = new VideoCanvas[Constant.MAX_PLAYBACK_NUM];// 画布窗口控件类

	/**
	 * ci[i] holds the on-screen rectangle of canvas[i]; only layout() writes it, and
	 * getCanvasIndex relies on the pairing.
	 */
	private CanvasInfo[] ci = new CanvasInfo[Constant.MAX_PLAYBACK_NUM];	// 画布信息类

	/**
	 * Main-thread handler that posts this fragment's run() to clear the double-tap counter.
	 */
	private Handler clickHandler = new Handler();

	public OptionInfo optionInfo;


	private SQLiteDBHelper dbHelper;

	ArrayList<ArrayList<ChildBean>> childData;
	ArrayList<GroupBean> groupData;
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		con = getActivity();
		// Views and players are built only once per fragment instance; later calls reuse them so
		// playback survives view recreation.
		if (convertView == null) {
			initeView(inflater, container);
		}

		// A reused view may still be attached to the previous container, and the framework refuses
		// to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}

		return convertView;
	}

	/**
	 * 初始化页面
	 * 
	 * @param inflater
	 * @param container
	 */
	@SuppressLint("InflateParams")
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		
		// Inflated without a root so each onCreateView can re-parent it; as a result the root's
		// layout attributes from XML are not applied here.
		convertView = inflater.inflate(R.layout.playback, null);
		
		optionInfo = Option.Read(con);
		// Always PREVIEW_MODE_FOUR here, whatever Option.Read stored; the canvas array holds
		// exactly 4 VideoCanvas objects.
		optionInfo.playViewTotal = Constant.PREVIEW_MODE_FOUR;
		// findViews must come first: initClickListeners and initData dereference the widgets it
		// assigns.
		findViews(convertView);
		initClickListeners();
		// 初始化 media player
		initData(convertView);

	}

	/**
	 * 寻找控件
	 * 
	 * @param view
	 */
	private void findViews(View view) {
		btn_title_back = (Button) view.findViewById(R.id.title_left_image);
		btn_manage = (Button) view.findViewById(R.id.manage);
		playback_relativelayout = (RelativeLayout) view.findViewById(R.id.playback_relativelayout);
		
		playback_menucamera = (ImageView) view.findViewById(R.id.playback_menucamera);
		playback_menurecord = (ImageView) view.findViewById(R.id.playback_menurecord);
		playback_menuclose = (ImageView) view.findViewById(R.id.playback_menuclose);
		playback_menusound = (ImageView) view.findViewById(R.id.playback_menusound);

		playBackSeekBar = (SeekBar)view.findViewById(R.id.playBackSeekBar);
		// The seek range is fixed at 3600 steps to match the one-hour span shown by the end label
		// below; progress is later passed to seekPlayBack.
		playBackSeekBar.setMax(60*60);
		playBackPlay  = (ImageView)view.findViewById(R.id.playBackPlay);
		playBackPause = (ImageView)view.findViewById(R.id.playBackPause);
		playBackStop = (ImageView)view.findViewById(R.id.playback_menustop);
		
		playBackStartTime = (TextView)view.findViewById(R.id.playBackStartTime);
		playBackEndTime =  (TextView)view.findViewById(R.id.playBackEndTime);
		playBackEndTime.setText("00:59:59");
		playBackSeekBar.setOnSeekBarChangeListener(this);
		
	}

	/**
	 * If the selected canvas has a session, a paused one resumes, a stopped one replays and a
	 * playing one is left alone; after any of these the pause button is shown and seeking is
	 * enabled. Any other status only toasts and returns with the buttons unchanged. With no
	 * session, the selected slot is started from the selector's stored choice.
	 */
	private void handleStartPlay() {
		if(canvas[mCurSelCanvasId].getCanvasStatus()){
			int playBackstatus = canvas[mCurSelCanvasId].getPlayerStatus();
			if (playBackstatus == Constant.STATUS_PAUSE) {
				canvas[mCurSelCanvasId].resume();
			}else if(playBackstatus == Constant.STATUS_STOP){
				canvas[mCurSelCanvasId].PlayVideo();
			}else if(playBackstatus == Constant.STATUS_PLAYING){
			}
			else {			
				Show.toast(con,R.string.no_select_played);
				return;
			}		
			playBackPlay.setVisibility(View.GONE);
			playBackPause.setVisibility(View.VISIBLE);
			playBackSeekBar.setEnabled(true);
		}else{
			if(devInfos==null)
				//标题上方tips提示：请选择要播放的录像!
				Show.toast(con,R.string.no_select_played);
			else
				startPlayBack(mCurSelCanvasId);
		}
	}
	/**
	 * With a session present, the buttons flip to the play state before the playing check, so they
	 * flip even when only the toast follows.
	 */
	private void handlePausePlay(){
		if(!canvas[mCurSelCanvasId].getCanvasStatus()){
			Show.toast(con,R.string.no_select_played);
		}else{
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			playBackSeekBar.setEnabled(true);
			if(canvas[mCurSelCanvasId].isPlaying())
				canvas[mCurSelCanvasId].playBackPause();
			else
				Show.toast(con,R.string.no_select_played);
		}
	}
	/**
	 * Progress goes to 0 and seeking is disabled before the stop, so the bar cannot be dragged on
	 * a stopped session.
	 */
	private void handleStopPlay(){
		if(!canvas[mCurSelCanvasId].getCanvasStatus()){
			Show.toast(con,R.string.no_select_played);
		}else{
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			playBackSeekBar.setProgress(0);
			playBackSeekBar.setEnabled(false);
			
			canvas[mCurSelCanvasId].stopPlayback();
		}
	}
	
	/**
	 * The close button toggles over the visible canvases. If any of the first playViewTotal has a
	 * session, all of them stop. Otherwise every slot is restarted from the selector's arrays.
	 */
	private void handleResetPlay(){
		boolean playing = false;
		
		for(int i=0;i<canvas.length;i++){
			// Canvases at or beyond playViewTotal are laid out at zero size and are not
			// considered.
			if(i<optionInfo.playViewTotal ){
				if(canvas[i].getCanvasStatus()){
					playing = true;
					break;
				}
			}
		}
		
		if(playing){
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			for(int i=0;i<canvas.length;i++){
				if(i<optionInfo.playViewTotal )
					canvas[i].stopPlayback();
			}
			playBackSeekBar.setEnabled(false);
		}else{
			if(devInfos==null)
				//标题上方tips提示：请选择要播放的录像!
				Show.toast(con,R.string.no_select_played);
			else
				startPlayBack();
		}
		
	}

	// 标题列表监听事件
	private void initClickListeners() {
		btn_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 返回
				if (sm != null)
					sm.showMenu();
			}
		});
		btn_manage.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {// 设备选择
				// This flag blocks a second selector launch; onActivityResult clears it for each
				// of its three handled result codes.
				if (!bShowDeviceListTable) {
					Intent intent = new Intent(con, AcSelectDevForPlayBack.class);
					// Passes the current per-canvas selection in multi-select mode; the
					// empty-canvas path opens the selector in single-select mode instead.
					intent.putExtra("selected", devInfos).putExtra("isSingleSelect", false);
					startActivityForResult(intent,ACTION_TO_SELECT);
					bShowDeviceListTable = true;

					// Orientation is pinned to portrait while the selector is open and returned to
					// sensor control when it comes back.
					setScreenOrientationSensor(false);
				}
			}
		});
		playBackPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 播放
				handleStartPlay();
			}
		});
		playBackPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 暂停
				Log.v(TAG,"[onClick] Pause playback mCurSelCanvasId="+mCurSelCanvasId);
				handlePausePlay();
			}
		});
		playBackStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 停止
				handleStopPlay();
			}
		});
		
		
		
		playback_menusound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 声音
				handleSoundClick(mCurSelCanvasId);
			}
		});
		playback_menucamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 拍照
				// Failures from snapshot or recording are printed and swallowed, so the tap has no
				// further effect.
				try {
					canvas[mCurSelCanvasId].Snap(OptionInfo.CaptureMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		playback_menurecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 录像
				 try {
					 canvas[mCurSelCanvasId].startRecordVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});

		// 关闭 录像回放直播、MediaPlayer
		playback_menuclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleResetPlay();
			}
		});
		
		
	}

	/**
	 * Hit-tests the press against the stored rectangles and ignores presses outside every canvas.
	 * isDoubleClick must run before selectCanvas because it compares the tapped index with the
	 * previous mCurSelCanvasId.
	 */
	private void handleActionDown(MotionEvent event) {
		mClickDown_x = event.getX();// 获取相对View的坐标，即以此View左上角为原点
		mClickDown_y = event.getY();
		int i = getCanvasIndex(mClickDown_x, mClickDown_y);
		if (i == -1) {
		} else {
			isDoubleClick(i);
			selectCanvas(i);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the container's touches are handled. Returning true for every event, including
		// DOWN, keeps the following MOVE and POINTER events coming to this listener.
		if (v.getId() == R.id.playback_relativelayout) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 第一个手指动作
				handleActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:// 手指移动
				break;
			case MotionEvent.ACTION_UP:// 最后一个手指抬起
				break;
			// A second finger in single view switches the image to MATRIX so the canvas's deal
			// helper can transform it.
			case MotionEvent.ACTION_POINTER_DOWN:// 第二个手指动作
				if (isSinglePlayView) {
					canvas[mCurSelCanvasId].imgView
							.setScaleType(ImageView.ScaleType.MATRIX);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:// 非最后一个手指抬起
				break;
			}
			// While the image is in MATRIX mode every event goes to deal.set; when that returns
			// true the image goes back to FIT_XY.
			if (canvas[mCurSelCanvasId].imgView.getScaleType() == ImageView.ScaleType.MATRIX) {
				if (isSinglePlayView) {
					if (canvas[mCurSelCanvasId].deal.set(canvas[mCurSelCanvasId].imgView, event))
						canvas[mCurSelCanvasId].imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			} 
		}
		return true;
	}

	/**
	 * 根据选中 点的x,y 坐标 算出所选中的窗口
	 * 
	 * @param x
	 * @param y
	 * @return -1(所选中的不是预览窗)、每个预览窗的序号
	 */
	private int getCanvasIndex(float x, float y) {
		// Returns the first enabled canvas whose rectangle contains the point, edges included, so
		// on a shared border the lower index wins. Example: 2×2 cells 540 px wide put canvas 0 at
		// x 0–540 and canvas 1 at x 540–1080; x=540 in the top row returns 0.
		for (int i = 0; i < canvas.length; i++) {
			if (ci[i] == null)	continue;
			if (canvas[i].isEnable()) {
				if ((x >= ci[i].left && x <= ci[i].right)&& (y >= ci[i].top && y <= ci[i].bottom)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 是否双击 windowsIndex:选择的画面
	 */
	private boolean isDoubleClick(int index) {
		// Two taps on the already selected canvas toggle between single and grid view. The first
		// tap sets count to 1, stores the time and posts run() for 200 ms to clear count. A second
		// tap only counts if it lands before that reset, so the usable window is 200 ms even
		// though 500 is checked below. A tap on another canvas leaves count alone and only selects
		// it.
		if (count == 0
				&& (mCurSelCanvasId == index)) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1
				&& (mCurSelCanvasId == index)) {
			if (System.currentTimeMillis() - fTime < 500) {
				{// 双击放大，双击缩小
					canvas[index].imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				if (!isSinglePlayView) {
					// Enters single view on the tapped canvas; the else branch rebuilds the grid
					// for the stored playViewTotal.
					canvasToOne(index);
				} else {
					isSinglePlayView = false;
					canvas[mCurSelCanvasId].imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					if (optionInfo.playViewTotal == Constant.PREVIEW_MODE_FOUR)
						canvas(Constant.PREVIEW_MODE_FOUR);
					else if (optionInfo.playViewTotal == Constant.PREVIEW_MODE_NINE)
						canvas(Constant.PREVIEW_MODE_NINE);
					else if (optionInfo.playViewTotal == Constant.PREVIEW_MODE_SIXTEEN)
						canvas(Constant.PREVIEW_MODE_SIXTEEN);
				}
				// False only when a double tap toggled the view.
				return false;
			} else {
				count = 0;
			}
		}
		return true;
	}

	// 2*2 / 3*3 / 4*4 画面显示模式
	private void canvas(int total) {
		// Lays out the first total canvases as a square grid, row-major from the top left, and
		// shrinks the rest to zero. total must be a perfect square for the rows to fill evenly.
		optionInfo.playViewTotal = total;
		if (mCurSelCanvasId > total - 1) {
			selectCanvas(0);
		}

		// Example in portrait at 1080×1200 with total 4: line=2, w=540, h=540*5/6=450,
		// m=(1200-900)/2=150, so rows start at y=150 and y=600. In landscape h=playHeight/line, so
		// m is only half the division remainder, which is 0.
		int line = (int) Math.sqrt(total);// 开方
		int w = playWidth / line;
		int h ;
		if(isLand)
			h = playHeight / line;
		else
			h=w*5/6;
		int m = (playHeight - h * line) / 2;//居中
		int j = 0, k = 0, addCount = 0;

		int i;
		for (i = 0; i < canvas.length; i++) {
			if (i > total - 1) {
				layout(canvas[i], ci[i], 0, 0,0, 0);
				continue;
			}

			layout(canvas[i], ci[i], j * w, (k * h) + m, w,h);
			j++;
			addCount++;
			// addCount counts the cells placed so far; each line-th cell ends a row.
			if (addCount % line == 0) {
				k++;
				j = 0;
			}
			canvas[i].imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	// 单个窗口
	private void canvasToOne(int index) {
		// Gives the container to one canvas and collapses all others. Portrait uses a 5:4 box
		// centred vertically, while landscape fills the container from the top left. Example:
		// 1080×1200 portrait gives h=864 and m=600-432=168.
		isSinglePlayView = true;
		int w = playWidth;
		int h;
		if(isLand)
			h = playHeight;
		else
			h=w*4/5;
		int m = playHeight/2 - h / 2;
		
		int i;
		if(!isLand){
			for (i = 0; i < canvas.length; i++) {
				if (i == index) {
					layout(canvas[i], ci[i], 0, m, w, h);
					canvas[index].imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}
			}
			return ;
		}
		for (i = 0; i < canvas.length; i++) {
			if (i == index) {
				layout(canvas[i], ci[i], 0, 0, w, h);
				canvas[index].imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				layout(canvas[i], ci[i], 0, 0, 0, 0);
			}
		}
	}

	/**
	 * Every geometry change goes through here so a VideoCanvas and its hit-test rectangle never
	 * diverge. A 0×0 size hides a canvas and collapses its rectangle to the point (left, top).
	 */
	private void layout(VideoCanvas vc, CanvasInfo ci, int left, int top, int w,int h) {
		vc.setPosition(left, top);
		vc.setSize(w, h);

		ci.left = left;
		ci.right = left + w;
		ci.top = top;
		ci.bottom = top + h;
	}

	/**
	 * 选中画面 index:选中第几个画面
	 */
	private void selectCanvas(int index) {
		// Makes index the target of all controls and syncs the buttons and seek bar with that
		// canvas's session. It then highlights the canvas, raises its view above its siblings and
		// closes audio on every other playing canvas, so only the selected one can sound.
		mCurSelCanvasId = index;
		Log.v(TAG, "###### selectCanvas index="+mCurSelCanvasId);
		if(!canvas[index].getCanvasStatus()){
			playBackPlay.setVisibility(View.VISIBLE);
			playBackPause.setVisibility(View.GONE);
			playBackSeekBar.setEnabled(false);
			canvas[index].setPlayBackSeekBar(index,playBackSeekBar);
		}else{
			playBackPlay.setVisibility(View.GONE);
			playBackPause.setVisibility(View.VISIBLE);
			// Seeking starts disabled here; only the paused and playing statuses below enable it,
			// so an unlisted status keeps the pause button with seeking off.
			playBackSeekBar.setEnabled(false);
			canvas[index].setPlayBackSeekBar(index,playBackSeekBar);
			int playstatus = canvas[index].getPlayerStatus();
			if (playstatus == Constant.STATUS_PAUSE) {
				playBackPlay.setVisibility(View.VISIBLE);
				playBackPause.setVisibility(View.GONE);
				playBackSeekBar.setEnabled(true);
			}else if(playstatus == Constant.STATUS_STOP){
				playBackPlay.setVisibility(View.VISIBLE);
				playBackPause.setVisibility(View.GONE);
				playBackSeekBar.setEnabled(false);
			}else if(playstatus == Constant.STATUS_PLAYING
					||playstatus == 11){
				playBackPlay.setVisibility(View.GONE);
				playBackPause.setVisibility(View.VISIBLE);
				playBackSeekBar.setEnabled(true);
			}else if(playstatus == Constant.STATUS_ConnectFail){
				playBackPlay.setVisibility(View.VISIBLE);
				playBackPause.setVisibility(View.GONE);
				playBackSeekBar.setEnabled(false);
			}
			
		}			
		for (int i = 0; i < canvas.length; i++) {
			// Every canvas is told the selected index, not only the selected one.
			canvas[i].setCanvasSelectIdForPlayBack(index);//手动点头部导航栏控制某个画布播放用
			if (index == i) {
				canvas[i].setHightLight(true);
				canvas[i].getView().bringToFront();
				if(canvas[i].isPlaying()){
					// Setting the audio flag to its current value reapplies it for the newly
					// selected canvas.
					boolean isopen = canvas[i].isAudioOpen();
					canvas[i].setAudioOpen(isopen);
				}
			} else {
				canvas[i].setHightLight(false);
				if(canvas[i].isPlaying())					
					canvas[i].closeAudio();
			}
		}		

	}

	/**
	 * Toggles audio only on a playing canvas; otherwise it forces audio off and shows a toast.
	 * This method does not touch the sound icon; SoundCallback changes it from messages.
	 */
	public void handleSoundClick(int selectIndex){
		try {
			if(canvas[selectIndex].isPlaying()){
				
				boolean open =canvas[selectIndex].isAudioOpen();
				canvas[selectIndex].setAudioOpen(!open);
				
			}else{
				canvas[selectIndex].setAudioOpen(false);
				
				Show.toast(con, R.string.no_select_played);
			}		
		}catch (Exception e) {			
			e.printStackTrace();
		}
	}
	@Override
	public void run() {
		// Posted 200 ms after the first tap by isDoubleClick.
		count = 0;// 双击事件要在限定时间内,否则计数恢复
	}


	// 初始化 设备数据
	public void initData(View view) {
		// dbHelper must exist before initeListData queries through it, and the container from
		// findViews must exist before the canvas views are added.
		dbHelper = new SQLiteDBHelper(con);
		initeListData();

		SoundCallback soundCallback = new SoundCallback();
		AddClickListener addClickListener = new AddClickListener();
		// Every slot gets a VideoCanvas and a CanvasInfo here; later code indexes both arrays
		// without null checks, except stopPlayBack.
		for (int i = 0; i < canvas.length; i++) {
			canvas[i] = new VideoCanvas(con, 0, 0, false, i,true,false);
			ci[i] = new CanvasInfo();
			playback_relativelayout.addView(canvas[i].getView());
			
			playback_relativelayout.setOnTouchListener(this);
			
			// 设置音频输出 callback
			canvas[i].setSoundCallback(soundCallback);
			// 无设备直接点击 方块触发的事件
			canvas[i].setCanvasOnClicKListener(addClickListener);
		}
		// 按当前横竖屏设置画布布局
		setLand(isLand);
	}

	// 初始化 界面 数据 ^_^
	private void initeListData() {
		
		// Expands each stored group into one ChildBean per channel, each holding its own
		// per-channel DevInfo. The lists are attached to their group and also appended to
		// childData in group order; a device with 0 channels gets an empty list.
		groupData = SQLiteDBHelper.queryGroupBeans(dbHelper);
		childData = new ArrayList<ArrayList<ChildBean>>();
		
		for (int i = 0; i < groupData.size(); i++) {
			ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();
			DevInfo devInfo = groupData.get(i).getDevInfo();

			for (int j = 0; j < devInfo.getChannelNum(); j++) {
				// 第三个参数 相当于 通道号 ch
				ChildBean childBean = new ChildBean(false, devInfo.getDevName(), j);

				DevInfo devInfo2 = new DevInfo(devInfo, j);
				childBean.setDevInfo(devInfo2);
				childBeans.add(childBean);
			}
			groupData.get(i).setChildBeans(childBeans);
			childData.add(childBeans);
		}
	}
	
	/**
	 * Sets container margins in pixels for the orientation (1 in landscape, 15 in portrait) and
	 * re-registers the pre-draw listener. The grid itself is rebuilt on the next draw, once the
	 * new size is known.
	 */
	private void setLand(boolean isLand) {
		this.isLand = isLand;
		LogOut.d(TAG, "[setLand] isLand="+isLand);
		RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) playback_relativelayout.getLayoutParams();
		if(isLand){
			layoutP.topMargin = 1;
			layoutP.bottomMargin = 1;
		}else{
			layoutP.topMargin = 15;
			layoutP.bottomMargin = 15;
		}
		playback_relativelayout.setLayoutParams(layoutP);

		// 在view绘制前获取其宽高，尺寸变化时重新布局画布
		ViewTreeObserver vto = playback_relativelayout.getViewTreeObserver();
		// Relayout happens when the width or the height differs from the last stored size.
		// Returning true lets the draw go ahead. One listener serves: the last call's replaces it.
		if (preDrawListener != null)
			vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int hight = playback_relativelayout.getHeight();
				int width = playback_relativelayout.getWidth();
				if(width!=playWidth||playHeight!=hight){
					playHeight = hight;
					playWidth = width;

					if(isSinglePlayView){
						canvasToOne(mCurSelCanvasId);
					}
					else{
						switch (optionInfo.playViewTotal) {
						case Constant.PREVIEW_MODE_SINGLE:
							canvasToOne(0);
							break;
						case Constant.PREVIEW_MODE_FOUR:
							canvas(Constant.PREVIEW_MODE_FOUR);
							break;
						case Constant.PREVIEW_MODE_NINE:
							canvas(Constant.PREVIEW_MODE_NINE);
							break;
						case Constant.PREVIEW_MODE_SIXTEEN:
							canvas(Constant.PREVIEW_MODE_SIXTEEN);
							break;
						
						}
					}
					// Reselecting after the relayout refreshes the buttons and highlight and
					// raises the selected view again.
					selectCanvas(mCurSelCanvasId);
				}				
				return true;
			}
		});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		configuration(newConfig);
	}
	
	
	
	/**
	 * Landscape hides the title bar and control panel, shows the menu's content, locks sliding and
	 * turns on full screen; portrait reverses these. setLand runs last so the relayout sees the
	 * new margins and window flags.
	 */
	private void configuration(Configuration newConfig) {
		// 横竖屏 更改.
		if (newConfig.orientation ==Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			convertView.findViewById(R.id.title_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.playBackRoot).setVisibility(View.GONE);
			if (sm != null){
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
		} else {
			isLand = false;
			convertView.findViewById(R.id.title_top).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.playBackRoot).setVisibility(View.VISIBLE);
			if (sm != null)
				sm.setSlidingEnabled(true);
		}

		fullScreenChange(isLand);
		setLand(isLand);
	}

	private void fullScreenChange(boolean fullScreen) {
		 Window window = con.getWindow();         
	        WindowManager.LayoutParams attrs = window.getAttributes();
	        if (!fullScreen) {
	            // Clears only the full-screen bit in the attributes; FLAG_LAYOUT_NO_LIMITS is
	            // cleared separately so content stops extending past the system bars.
	            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            window.setAttributes(attrs);
	            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	        } else {
	            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	            window.setAttributes(attrs);
	            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	        }
	}

	/**
	 * Stops every slot and resets the controls; the null checks let it run before onCreateView has
	 * built the views and canvases.
	 */
	public void stopPlayBack() {
		if(playBackPlay!=null){
			playBackPlay.setVisibility(View.VISIBLE);
		}
		if(playBackPause!=null){
			playBackPause.setVisibility(View.GONE);
		}
		if(playBackSeekBar!=null){
			playBackSeekBar.setEnabled(false);
		}
		for (int i = 0; i < Constant.MAX_PLAYBACK_NUM; i++) {
			if(canvas[i]!=null)
				canvas[i].stopPlayback();
		}	
		
	}

	/**
	 * 多画面回放
	 */
	public void startPlayBack() {		
		// Slot i plays devInfos[i] with videoFiles[i]. A slot with a device but no file is skipped
		// and keeps its current session, and a null device reaches initPlayCanvas, which returns
		// at once. videoFiles must be at least as long as devInfos.
		devInfos = AcSelectDevForPlayBack.devInfos;
		TVideoFile[] videoFiles = AcSelectDevForPlayBack.videoFiles;
		
		if(devInfos==null){
			LogOut.e(TAG, "[startPlayBack] error! devInfos=NULL");
		}else{
			for(int i=0;i<devInfos.length;i++){
				if(devInfos[i]!=null){
					if(videoFiles[i]!=null){
						initPlayCanvas(i, devInfos[i], videoFiles[i]);
					}
	
				}else{
					initPlayCanvas(i, null, null);
				}
			}
		}
		
	}
	
	/**
	 * @param selCanvasId 单画面回放
	 */
	public void startPlayBack(int selCanvasId) {		
		// Restarts one slot only, and only when both its device and its file are present.
		devInfos = AcSelectDevForPlayBack.devInfos;
		TVideoFile[] videoFiles = AcSelectDevForPlayBack.videoFiles;
		if(devInfos==null){
			LogOut.e(TAG, "[startPlayBack] error! devInfos=NULL");
		}else{
			if(devInfos[selCanvasId]!=null&&videoFiles[selCanvasId]!=null){
				initPlayCanvas(selCanvasId, devInfos[selCanvasId], videoFiles[selCanvasId]);
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// RESULT_OK means a multi-selection finished, so every slot restarts and the selection is
		// refreshed.
		if (requestCode == ACTION_TO_SELECT && resultCode == Activity.RESULT_OK) { 
			Log.d(TAG, "[onActivityResult] resultCode=RESULT_OK");
			startPlayBack(); 
			selectCanvas(mCurSelCanvasId);
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		}else if (requestCode == ACTION_TO_SELECT && resultCode == AcSelectDevForPlayBack.REQ_PLAYBACK_CODE) { 
			Log.d(TAG, "[onActivityResult] resultCode=0x55");
			selectCanvas(mCurSelCanvasId);
			DevInfo devInfo = AcSelectDevForPlayBack.devInfo;
			TVideoFile videoFile = AcSelectDevForPlayBack.videoFile;
			// Play pressed before any pick leaves devInfos null (startPlayBack(int)).
			if(devInfos==null)
				devInfos = new DevInfo[Constant.MAX_PLAYBACK_NUM];
			if(devInfo!=null)
				devInfos[mCurSelCanvasId] = devInfo;
			// A replay after stop (startPlayBack(int)) reads the selector's arrays, so the pick goes there too.
			AcSelectDevForPlayBack.devInfos = devInfos;
			AcSelectDevForPlayBack.videoFiles[mCurSelCanvasId] = videoFile;
			initPlayCanvas(mCurSelCanvasId,devInfos[mCurSelCanvasId] , videoFile);
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		}else if (requestCode == ACTION_TO_SELECT && resultCode ==0x66) { 
			Log.d(TAG, "[onActivityResult] exit resultCode=0x66");
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		}
		
	}	

	@SuppressLint("SourceLockedOrientationActivity")
	private void setScreenOrientationSensor(boolean isSensor) {
		// Sensor mode also keeps the screen on; portrait lock is applied while the selector is
		// open.
		if(isSensor){
		    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}
	
	/**
	 * 回放视频初始化
	 * @param canvasid
	 * @param info
	 * @param tVideoFile
	 */
	public void initPlayCanvas(int canvasid, DevInfo info,TVideoFile tVideoFile) {	
		// Returns without action if the device or file is missing. An existing session is stopped
		// first; then the player is rebuilt for the device, wired to the shared seek bar and
		// start-time label, and given a fresh copy of the file record.
		if(info==null||tVideoFile==null)return;
		if(canvas[canvasid].getCanvasStatus()){
			canvas[canvasid].stopPlay(true);
		}
		CanvasChnInfo canvasChnInfo = new CanvasChnInfo(info);
		canvas[canvasid].initPlayer(canvasChnInfo,true);
		canvas[canvasid].setPlayBackSeekBar(canvasid,playBackSeekBar);
		canvas[canvasid].setTvPlayTime(playBackStartTime);
		canvas[canvasid].PlayVideo(copyTVideoFile(tVideoFile));
		
		Log.v(TAG, "[initePlayCanvas] "+info.toString());
	}
	
	
	/**
	 * Copies channel, size, type, name and the start and end date-time field by field into a new
	 * TVideoFile; any field not listed keeps TVideoFile's default.
	 */
	TVideoFile copyTVideoFile(TVideoFile tvideoFile){
		TVideoFile  videoFile = new TVideoFile();
		videoFile.Channel = tvideoFile.Channel;
		videoFile.nFileSize = tvideoFile.nFileSize;
		videoFile.nFileType = tvideoFile.nFileType;
		videoFile.FileName = tvideoFile.FileName;
		videoFile.syear = tvideoFile.syear;
		videoFile.smonth = tvideoFile.smonth;
		videoFile.sday = tvideoFile.sday;
		videoFile.shour = tvideoFile.shour;
		videoFile.sminute = tvideoFile.sminute;
		videoFile.ssecond = tvideoFile.ssecond;
		videoFile.eyear = tvideoFile.eyear;
		videoFile.emonth = tvideoFile.emonth;
		videoFile.eday = tvideoFile.eday;
		videoFile.ehour = tvideoFile.ehour;
		videoFile.eminute = tvideoFile.eminute;
		videoFile.esecond = tvideoFile.esecond;
		return videoFile;
	}

	/**
	 * 声音状态回调，更新当前画面的声音图标
	 */
	class SoundCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			// msg.what carries a canvas index and msg.obj a Boolean; messages from canvases other
			// than the selected one are ignored. Returning false lets the Handler's own
			// handleMessage run as well.
			if (msg.what == mCurSelCanvasId) {
				boolean f = (Boolean) msg.obj;
				if (f)
					playback_menusound
							.setImageResource(R.drawable.liveperview_soundoff_h);
				else
					playback_menusound
							.setImageResource(R.drawable.liveperview_soundoffy);
			}

			return false;
		}
	}

	/**
	 * 画面上的点击事件(点击 字样 / 无设备)
	 * 
	 */
	class AddClickListener implements View.OnClickListener {
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			// The tapped view's tag must be an Integer canvas index. It becomes the selection
			// before the selector opens in single-select mode, so a REQ_PLAYBACK_CODE result lands
			// on that canvas.
			if (!bShowDeviceListTable) {
				mCurSelCanvasId = (Integer) v.getTag();
				selectCanvas(mCurSelCanvasId);
				Intent intent = new Intent(con, AcSelectDevForPlayBack.class);
				intent.putExtra("isSingleSelect", true);
				startActivityForResult(intent,ACTION_TO_SELECT);
				bShowDeviceListTable = true;
				setScreenOrientationSensor(false);
			}
		}
	}

	@Override
	public void onStop() {
		// Stops every canvas whenever the fragment stops; unlike stopPlayBack it leaves the
		// buttons as they are and expects initData to have filled the array.
		for (int i = 0; i < canvas.length; i++) {
			canvas[i].stopPlayback();
		}
		
		super.onStop();
	}
	@Override
	public void onClick(View buttonView) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every progress change, including ones set from code, is only logged; seeking happens in
		// onStopTrackingTouch.
		LogOut.v(TAG, "[onProgressChanged] mCurSelCanvasId="+mCurSelCanvasId+" onProgressChanged: progress="+progress);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		LogOut.v(TAG, "[onStartTrackingTouch] ######### SeekBar start #########");
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only when the drag ends. The progress is stored on the selected canvas and passed,
		// with the recording's start date and time from getPlayBackStartTime, to seekPlayBack. The
		// month is narrowed to a byte and the other fields are copied as they are.
		if(playBackSeekBar!=null){
			int progress = seekBar.getProgress();
			canvas[mCurSelCanvasId].seekToTime = progress;
			
			UtilityCommon.Owsp_DATE  stDate = new UtilityCommon.Owsp_DATE();
			UtilityCommon.Owsp_TIME  stTime = new UtilityCommon.Owsp_TIME();
			TVideoFile videofile = canvas[mCurSelCanvasId].getPlayBackStartTime();
			stDate.m_year = videofile.syear;
			stDate.m_month = (byte) (videofile.smonth);
			stDate.m_day = videofile.sday;
			stTime.m_hour = videofile.shour;
			stTime.m_minute = videofile.sminute;
			stTime.m_second = videofile.ssecond;
							

			LogOut.e(TAG, "[onStopTrackingTouch] StartTime: "+(int) stDate.m_year+"-"+(int) stDate.m_month+"-"+(int) stDate.m_day+" "+(int) stTime.m_hour+":"+(int) stTime.m_minute+":"+(int) stTime.m_second);
			canvas[mCurSelCanvasId].seekPlayBack(stDate, stTime, progress);
			
			
		}	
	}
	
	
	
}
