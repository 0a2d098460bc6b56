/*
 * Builds one video window: a RelativeLayout holding the picture ImageView, a bottom status bar
 * with a state label and record and talk icons, and a centred add or refresh icon. It drives a
 * PlayerCore for live preview or for playback of a recorded file. initPlayer creates the player,
 * connects on a worker thread and posts MSG_PLAY, MSG_PLAYBACK or MSG_STOP to playHandler.
 * updatePlayStatus then polls the player state every 500 ms and hands it to handlerMessage on the
 * UI thread, which updates the views, stops the player on failures and notifies the sound, record
 * and talk callbacks. The player field, isStatusRun and m_isTalking are shared between these
 * threads, and talk, record and snap work only after play has started.
 */
package com.lorriro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.bean.CanvasChnInfo;
import com.utils.Utility;
import com.utils.UtilityCommon;
import com.talrirel.R;
import com.lorriro.adapter.Imagedeal;
import com.lorriro.bean.OptionInfo;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.fragment.FgLocalVideo;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;

/**
 * 视频播放画布代码
 */
@SuppressLint("HandlerLeak")
public class VideoCanvas
{
	/**
	 * Log tag taken from the runtime class name.
	 */
	public final String Tag = getClass().getSimpleName();
	private final int PLAYCORE_VERSION = 0x1;
   

	/** 播放窗口所属区域信息 **/
	public CanvasChnInfo mCanvasChnInfo;
	/** 播放模式 **/
	public int mCanvasMode;
	/** 画布状态 **/
	public int mCanvasStatus;
	/** 主播放模块 **/
	public PlayerCore player;

	/** 视频预览图像视图 **/
	public ImageView imgView;
	/**
	 * Reassigned by setSize from Imagedeal.getdeal on the picture view each time the window is
	 * resized.
	 */
	public Imagedeal deal;
	/** 播放索引 **/
	public int currentIndex = 0, selectIndex = 0;
	/** 回放通道号 -1:实时播放 **/
	private int channel = -1;
	/** 音频播放状态开关 **/
	private boolean isAudioOpen = false;
	/**
	 * Counts reconnect attempts for the log; initPlayer resets it to 0 and reconnect increments
	 * it.
	 */
	private int mReconnectCount = 0;
	/**
	 * Selects playback behaviour: no talk icon is built, reconnect replays mVideoFile, and the
	 * seek bar is refreshed. PlayVideo(TVideoFile) also sets it to true.
	 */
	boolean isRemotePlay = false;
	/** 回放参数 **/
	private TVideoFile mVideoFile;
	/** 回放开始时间 **/
	public long startTimeSec = 0;
	/**
	 * Last play time read by refreshPlayBackSeekBar; a change in this value marks that playback
	 * has advanced.
	 */
	private int tempFrameIndex;
	/**
	 * Number of play-time changes seen since PlayVideo reset it; once it exceeds 0,
	 * refreshPlayBackSeekBar fixes startTimeSec.
	 */
	private int frameCount;
	/**
	 * When above 0, the next seek-bar refresh shows this value once instead of the computed
	 * progress, and then resets it to 0; stopPlayback also clears it.
	 */
	public int seekToTime;

	/**
	 * Progress dialogs for snapshots and for opening talk, created lazily on first use and then
	 * reused.
	 */
	ShowProgress showProgress = null, showProgressTalk = null;

	/** 码流类型 0 主码流 1 子码流 **/
	private int mMediaStreamType = Constant.SUB_STREAM_TYPE;
	public boolean isRecord = true;
	private RelativeLayout rlBackground;
	private TextView tvState;
	private Context context;
	private ImageView addState, tvisRecordingStatus, talkState;

	/**
	 * Chooses which centre icon is shown after a stop: the refresh drawable when true, the normal
	 * drawable when false.
	 */
	public boolean brefresh=false;
	/**
	 * Decoded once in the constructor; the _h bitmaps are the active versions shown while
	 * recording or talking.
	 */
	public Bitmap bmpRecord, bmpRecord_h, bmpTalk, bmpTalk_h;
	private RelativeLayout stateLayout;
	/**
	 * Loop flag of the polling thread, and the guard that stops updatePlayStatus from starting a
	 * second poller; the stop methods clear it.
	 */
	private boolean isStatusRun = false;
	
	/**
	 * Returns the sound callback, the same object that setSoundCallback stores.
	 */
	public Handler.Callback getCallback() {
		return soundCallback;
	}

	public void setSoundCallback(Handler.Callback callback) {
		this.soundCallback = callback;
	}

	/**
	 * Listeners get a Message whose what is currentIndex and whose obj is a Boolean state; they
	 * are called from handlerMessage and setHightLight.
	 */
	public Handler.Callback soundCallback,recordCallback;
	
	public Handler.Callback getRecordCallback() {
		return recordCallback;
	}

	public void setRecordCallback(Handler.Callback recordCallback) {
		this.recordCallback = recordCallback;
	}
	
	public Handler.Callback getTalkCallBack() {
		return talkCallBack;
	}

	/**
	 * 设置对讲回调函数
	 * 
	 * @param talkCallBack
	 */
	public void setTalkCallBack(Handler.Callback talkCallBack) {
		this.talkCallBack = talkCallBack;
	}

	public Handler.Callback talkCallBack;

	/** 是否正在对讲 **/
	public boolean m_isTalking = false;

	// ======================================
	// 播放状态更新线程
	public Thread mPlayStatusTread = null;
	/** 播放窗口播放模式 **/
	private final int MODE_PREVIEW = 0;
	/**
	 * Passed by PlayVideo to updatePlayStatus; handlerMessage treats any mode other than
	 * MODE_PREVIEW as playback.
	 */
	private final int MODE_PLAYBACK = 1;

	/**
	 * Message codes that the connect thread in initPlayer sends to playHandler.
	 */
	public final int MSG_PLAY = 0;
	public final int MSG_STOP = 1;
	public final int MSG_PLAYBACK = 2;
	/** 进度条 **/
	private SeekBar mPlayBackSeekBar = null;
	/**
	 * Label showing playback time as mm:ss; it is set from outside and may be null.
	 */
	private TextView tvPlayTime;
	/**
	 * Seconds of playback shown on the bar, computed as current play time minus startTimeSec.
	 */
	private int mSeekBar_progress = 0;
	/**
	 * Has the same value as MSG_STOP, but it is only handled by mPlayBackSeekBarHandler.
	 */
	public final int PROGRESS_CHANGED = 1;
	/**
	 * Drives the buffering dots: 1 to 4 add dots, and the fifth poll resets it to 0.
	 */
	private int buffering_counter = 0;
	/**
	 * Counts polls while connecting. At 500 ms per poll, the 61st poll, about 30 s, is treated as
	 * a connect failure.
	 */
	private int connecting_counter = 0;

	
	/**
	 * 播放控制消息处理
	 */
	private Handler playHandler = new Handler()
	{
		// The no-argument Handler is built in a field initializer, so these messages run on the
		// looper of the thread that constructed the canvas.
		@Override
		public void handleMessage(Message msg)
		{
			// The connect thread in initPlayer picks msg.what from the login result and the
			// isPlayBack flag.
			switch (msg.what)
			{
				case MSG_PLAY:
				{
					if (player != null)
					{
						LogOut.d(
								Tag,
								"playHandler Addr: "
										+ mCanvasChnInfo.devAddr + " Chn: "
										+ mCanvasChnInfo.devChn + " Canvasid="
										+ mCanvasChnInfo.canvasId);
						// Starts the live stream of devChn and renders it into imgView.
						player.Play(mCanvasChnInfo.devChn, imgView);
						try {
							Thread.sleep(500);
							// Reapplies the saved audio flag to the new player, because initPlayer
							// replaces the PlayerCore that held the previous audio state.
							setAudioOpen(isAudioOpen);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else
						LogOut.e(
								Tag,
								"error! player is null,Addr: "
										+ mCanvasChnInfo.devAddr + " Chn: "
										+ mCanvasChnInfo.devChn);
				}
					break;
				case MSG_PLAYBACK:{
					if (player != null)
					{
						// Plays the file saved in mVideoFile; if no file was set through
						// PlayVideo(TVideoFile), nothing starts.
						PlayVideo();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}break;
				case MSG_STOP:
					Log.d(Tag, "playHandler :: MSG_STOP");
					// Sent when login or connect failed. It stops in the current thread and
					// schedules the 1 s reset of the icon and label.
					stopPlay(true);
					break;
				default:
					Log.e(Tag, "playHandler :: error! Message!");
					break;
			}
			// Lets the base Handler finish after every case, including unknown codes.
			super.handleMessage(msg);
		}
	};

	/**
	 * [构造函数]
	 * 
	 * @param c
	 *            所属上下文
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param isScreenScale
	 *            是否按屏幕宽高比
	 */
	public VideoCanvas(final Context c, int w, int h, boolean isScreenScale,int index,boolean isRemotePlay,boolean brefresh)
	{
		// w and h become the fixed window size, and index becomes currentIndex and the click tag
		// of the centre icon.
		super();
		this.context = c;

		Resources res = c.getResources();
		currentIndex = index;
		this.isRemotePlay = isRemotePlay;
		rlBackground = new RelativeLayout(c);
		LayoutParams lp = new LayoutParams(w, h);
		// The right and bottom margins are minus twice the size. setPosition and setSize keep this
		// rule, so only the left and top margins place the window.
		lp.rightMargin = w * -2;
		lp.bottomMargin = h * -2;
		rlBackground.setLayoutParams(lp);
		rlBackground.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.videocanvas_bg));
		// A 1 px padding lets the background drawable show as a frame around the children.
		rlBackground.setPadding(1, 1, 1, 1);

		tvState = new TextView(c);
		// Id 16 is only set here; the status bar uses id 17, which the picture view lays itself
		// out against.
		tvState.setId(16);
		tvState.setTextColor(c.getResources().getColor(R.color.white));
		tvState.setText(context.getResources().getString(R.string.Ready));
		tvState.setTextSize(10);
		tvState.setLines(1);
		tvState.setTextColor(c.getResources().getColor(R.color.front_white));
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvState.setLayoutParams(p);

		tvisRecordingStatus = new ImageView(c);
		LayoutParams pRecording = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvisRecordingStatus.setPadding(5, 0, 5, 0);
		// Record icon bitmaps: setRecordingStatus swaps between them depending on whether the
		// player is recording.
		bmpRecord = BitmapFactory.decodeResource(res, R.drawable.liveperview_record);
		bmpRecord_h = BitmapFactory.decodeResource(res, R.drawable.liveperview_record_h);
		tvisRecordingStatus.setImageBitmap(bmpRecord);
		tvisRecordingStatus.setLayoutParams(pRecording);

		LayoutParams imgSateLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgSateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgSateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A horizontal row pinned to the bottom right of the status bar that holds the record icon
		// and, in live mode, the talk icon.
		LinearLayout imgstateLayout=new LinearLayout(c);
		imgstateLayout.setLayoutParams(imgSateLayoutParams);
		imgstateLayout.addView(tvisRecordingStatus);
		
		// The talk icon exists only in live mode, so talkState stays null for remote playback and
		// callers check isRemotePlay or null before using it.
		if(!isRemotePlay){
			talkState=new ImageView(c);
			LayoutParams alrLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			talkState.setPadding(5, 0, 5, 0);
			bmpTalk = BitmapFactory.decodeResource(res, R.drawable.liveperview_talk);
			bmpTalk_h = BitmapFactory.decodeResource(res, R.drawable.liveperview_talk_h);
			talkState.setImageBitmap(bmpTalk);
			talkState.setLayoutParams(alrLayoutParams);
			imgstateLayout.addView(talkState);
		}
		

		stateLayout = new RelativeLayout(c);
		stateLayout.setId(17);
		stateLayout.setBackgroundColor(c.getResources().getColor(R.color.preview_state_color));
		stateLayout.addView(tvState);
		stateLayout.addView(imgstateLayout);
		LayoutParams sateLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 35);
		sateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stateLayout.setLayoutParams(sateLayoutParams);

		
		imgView = new ImageView(c);
		imgView.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER
				: ImageView.ScaleType.FIT_XY);
		imgView.setBackgroundColor(c.getResources().getColor(R.color.preview_color));
		LayoutParams imgVideoParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Placed ABOVE id 17, so the video fills all the space over the status bar.
		imgVideoParams.addRule(RelativeLayout.ABOVE, 17);
		imgView.setLayoutParams(imgVideoParams);

		addState = new ImageView(c);
		this.brefresh=brefresh;
		// Picks the centre icon from the brefresh argument, the same choice that the stop and
		// refresh methods make later.
		int i=brefresh?R.drawable.canvas_refresh:R.drawable.surface_icon_normal;
		addState.setImageResource(i);
		
		RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		addState.setLayoutParams(addParams);
		// The canvas index is stored as the tag, so one shared click listener can tell which
		// window was tapped.
		addState.setTag(index);
		
		// 窗口添加上下两层背景
		rlBackground.addView(stateLayout);
		rlBackground.addView(imgView);
		// Added last so that it draws above the picture view.
		rlBackground.addView(addState);
	
	}


	/**
	 * 画布是否屏幕宽高比显示
	 * 
	 * @param isScreenScale
	 */
	public void setScreenScale(boolean isScreenScale)
	{
		// FIT_CENTER keeps the aspect ratio, while FIT_XY stretches the picture to fill the view.
		imgView.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER
				: ImageView.ScaleType.FIT_XY);
	}
	/**
	 * 设置画布点击事件
	 * 
	 * @param onClicK
	 */
	public void setCanvasOnClicKListener(View.OnClickListener onClicK)
	{
		// Only the centre icon receives clicks; the picture view and the status bar have no
		// listener here.
		addState.setOnClickListener(onClicK);
	}

	/** 窗口是否已打开视音频 **/
	public boolean isAudioOpen()
	{
		return isAudioOpen;
	}

	public void setAudioOpen(boolean bOpen)
	{
		// Without a player, the flag is not stored either. While talking, audio is forced open
		// whatever bOpen is, because talk needs playback audio.
		if (player != null)
		{
			isAudioOpen = bOpen;
			boolean istalk=isTalking();
			if(istalk){
				player.OpenAudio();
			}
			else
			if (isAudioOpen)
				player.OpenAudio();
			else
				player.CloseAudio();
		}
	}

	/**
	 * Opens audio without changing isAudioOpen, so later calls to setAudioOpen still use the old
	 * flag.
	 */
	public void openAudio()
	{
		if (player != null)
			player.OpenAudio();
	}

	/**
	 * Closes audio without changing isAudioOpen.
	 */
	public void closeAudio()
	{
		if (player != null)
			player.CloseAudio();
	}

	/**
	 * [功能说明]设置播放参数
	 * 
	 * @param canvasChnInfo
	 *            播放通道信息
	 * @param isPlayBack
	 *            回放标记
	 */
	public void initPlayer(final CanvasChnInfo canvasChnInfo, final boolean isPlayBack)
	{
		// A null channel info is ignored and leaves any current player running.
		if (canvasChnInfo != null)
		{
			mCanvasChnInfo = canvasChnInfo;

			if (player != null)
			{
				// Stops the previous player at once before it is replaced, so talk and record on
				// it are ended first.
				stopPlay(true);
				player = null;
			}
			 // A fresh PlayerCore is built for every start, using the protocol type of the
			 // channel.
			 player = new PlayerCore(context,
					  mCanvasChnInfo.protocalType);
			
			String albumPath = "/sdcard/VG Lite/snap/";
			// The same snapshot and video folders that Snap and startRecordVideo create.
			player.SetAlbumPath(albumPath);
			String videoPath = "/sdcard/VG Lite/video/";
			player.SetVideoPath(videoPath);
			mReconnectCount = 0;
			// Hides the centre icon while the connection is in progress.
			addState.setVisibility(View.GONE);
		   // initParam and the connection check run off the UI thread. Only the outcome returns
		   // through playHandler, which then starts play or stops.
		   new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					// 初始化播放器参数
					player.initParam(mCanvasChnInfo, 1);
					// 连接设备并播放
					if (player == null || !player.isConnected()) {
						Log.e(Tag, "error! player login failed! chn="
								+ mCanvasChnInfo.devChn);
						message.what = MSG_STOP;
					} else
						message.what = isPlayBack ? MSG_PLAYBACK : MSG_PLAY;
					// Sent once per initPlayer call: MSG_STOP on failure, otherwise MSG_PLAY or
					// MSG_PLAYBACK.
					playHandler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * 开始实时播放
	 */
	public void startPreviewPlay(CanvasChnInfo canvasChnInfo)
	{
		// initPlayer returns before the connection is made, so the poller starts immediately and
		// shows the connecting text.
		initPlayer(canvasChnInfo, false);
		updatePlayStatus(MODE_PREVIEW);
	}

	public void stopPlayback()
	{
		// Clears any pending seek target so the next playback does not start at an old position.
		seekToTime = 0;
		if (player != null)
		{
			// Stops at once, and with the player nulled every later status read returns 0.
			player.Stop();
			player = null;
			if (mPlayStatusTread != null)
				{
					isStatusRun = false;
					// Interrupting wakes the poller from its sleep so it exits through its catch
					// block.
					mPlayStatusTread.interrupt();
					mPlayStatusTread = null;
				}
			// About 1 s later the centre icon is reset to the normal drawable and the label to
			// Ready, whatever brefresh holds.
			tvState.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					addState.setVisibility(View.GONE);
					int resid=R.drawable.surface_icon_normal;
					addState.setImageResource(resid);
					addState.setVisibility(View.VISIBLE);
					tvState.setText(context.getString(R.string.Ready));
				}
			}, 1000);
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPreview(final boolean bRefresh)
	{
		if (player != null)
		{
			 // Talk and record are ended before player.Stop, because both call into the player.
			 if(talkState!=null)
			 talkState.setImageBitmap(bmpTalk);
			 if(imgView!=null)
			 imgView.setImageBitmap(null);
			 stopTalk();
			 stopRecordVideo();
			m_isTalking = false;
			player.Stop();
			player = null;
			brefresh=bRefresh;
			setRefresh(bRefresh);
			// Only the flag is cleared: the poller ends after its current 500 ms sleep, and
			// mPlayStatusTread keeps its old reference.
			isStatusRun = false;
		}
	}

	/**
	 * Delays the reset by 1 s, like stopPlay, so it lands after any status post still queued from
	 * the poller.
	 */
	public void setRefresh(final boolean bRefresh)
	{
		tvState.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				addState.setVisibility(View.GONE);
				int resid=bRefresh?R.drawable.canvas_refresh:R.drawable.surface_icon_normal;
				LogOut.v(Tag, "[setRefresh] chn = "+mCanvasChnInfo.canvasId+" brefresh = "+bRefresh);
				addState.setImageResource(resid);
				addState.setVisibility(View.VISIBLE);
				tvState.setText(context.getString(R.string.Ready));
				tvisRecordingStatus.setImageBitmap(bmpRecord);
			}
		}, 1000);
	}
	/**
	 * 停止播放
	 * 
	 * @param isAsync
	 *            为true时在当前线程停止，否则在新线程中停止
	 */
	public void stopPlay(boolean isAsync){
		// With true, everything is stopped in the calling thread. With false, a worker does the
		// stop while the poller shutdown and UI reset below still run at once.
		if (player != null){
			if (isAsync){
				stopTalk();
				stopRecordVideo();
				m_isTalking = false;
				player.Stop();
				player = null;
			}
			else{
					// The worker reads the player field when it runs, so a new player started in
					// the meantime would be the one stopped.
					new Thread(new Runnable() {
					@Override
					public void run() {
						LogOut.v(Tag, "[stopPlay] 停止对讲... ..."+currentIndex);
						stopTalk();
						stopRecordVideo();
						m_isTalking = false;
						LogOut.v(Tag, "[stopPlay] 停止音视频... ..."+currentIndex);
						player.Stop();
						player = null;
					}
				}).start();
			}
			
			if (mPlayStatusTread != null)
			{
				isStatusRun = false;
				mPlayStatusTread.interrupt();
				mPlayStatusTread = null;
			}
			// The icon chosen here reads brefresh when the Runnable runs, not when stopPlay was
			// called.
			tvState.postDelayed(new Runnable(){
				@Override
				public void run(){
					addState.setVisibility(View.GONE);
					int resid=brefresh?R.drawable.canvas_refresh:R.drawable.surface_icon_normal;
					LogOut.v(Tag, "[stopPlay] chn = "+mCanvasChnInfo.canvasId+" brefresh = "+brefresh);
					addState.setImageResource(resid);
				    addState.setVisibility(View.VISIBLE);
					tvState.setText(context.getString(R.string.Ready));
					tvisRecordingStatus.setImageBitmap(bmpRecord);
					if(talkState!=null)
					 talkState.setImageBitmap(bmpTalk);
				}
			}, 1000);
		}
	}
   
	/**
	 * 获取回放画布的模式
	 * @return
	 */
	public int getCanvasMode()
	{
		// mCanvasMode is only stored and returned; nothing else in this class reads it.
		return mCanvasMode;
	}
	
	/**
	 * 设置回放画布的模式
	 * @param canvasMode
	 */
	public void setCanvasMode(int canvasMode)
	{
		mCanvasMode = canvasMode;
	}
	
	/**
	 * 获取流类型
	 * @return 0 主码流 1 子码流
	 */
	public int getMediaStreamType()
	{
		return mMediaStreamType;
	}
	
	/**
	 * 切换到主码流或者子码流
	 * 
	 * @param mediaStreamType
	 *            0 主码流 1 子码流
	 */
	public void setMediaStreamType(int mediaStreamType)
	{
		// Restarts only a playing window whose type really changes; otherwise only nothing happens
		// and the field keeps its old value.
		if (player != null && isPlaying() && mMediaStreamType != mediaStreamType)
		{
			stopPlay(true);
			addState.setVisibility(View.GONE);
			LogOut.d(Tag, "setMediaStreamType: curStreamType="
					+ mMediaStreamType + " StreamType=" + mediaStreamType);
			mMediaStreamType = mediaStreamType;
			// Copies the channel info so that only the copy carries the new stream type, which
			// startPreviewPlay then stores as mCanvasChnInfo.
			CanvasChnInfo canvasChnInfo = new CanvasChnInfo(mCanvasChnInfo);
			canvasChnInfo.streamType = mediaStreamType;
			startPreviewPlay(canvasChnInfo);
		}
	}

	/**
	 * 设置播放模式
	 * 
	 * @param model
	 */
	public void setPlayModel(int model)
	{
			// Needs a player; there is no null check here.
			player.SetPlayModel(model);
	}

	/**
	 * 获取设备是否已播放（播放中或缓冲中）
	 * 
	 * @return
	 */
	public boolean isPlaying()
	{
		// STATUS_PLAYING and 11 both count as playing; handlerMessage shows 11 as buffering.
		return player != null
				&& (getPlayerStatus() == Constant.STATUS_PLAYING || getPlayerStatus() == 11);
	}
    
	/**
	 * 获取设备是否已停止
	 * 
	 * @return
	 */
	public boolean isStop()
	{
		// Counts as stopped with no player, or when the player reports STATUS_STOP.
		return player == null || getPlayerStatus() == Constant.STATUS_STOP;
	}


	/**
	 * 取播放器状态
	 * 
	 * @return 播放器状态，无播放器时为0
	 */
	public synchronized int getPlayerStatus()
	{
		// Synchronized because the poller thread and the UI thread both call it; without a player
		// it reports 0.
		return player == null ? 0 : player.GetPlayerState();
	}

	/**
	 * 是否准备完毕
	 * 
	 * @return
	 */
	public boolean isPrepared()
	{
		// Prepared means the player has a non-empty address; the player must exist.
		return !TextUtils.isEmpty(player.mAddress);
	}

   
	/**
	 * 重新连接
	 * 
	 */
	public void reconnect()
	{
		// Reconnect happens only when the status is not STATUS_PLAYING. Remote play restarts the
		// saved mVideoFile and preview restarts mCanvasChnInfo, with a 60 ms pause after the
		// synchronous stop.
		if (getPlayerStatus() != Constant.STATUS_PLAYING)
		{
			// The count is only logged; no limit on attempts is applied here.
			mReconnectCount++;
			LogOut.v(Tag, "######### start reconnect counter="
					+ mReconnectCount);
			if (isRemotePlay)
			{
				try
				{
					stopPlay(true);
					Thread.sleep(60);
					PlayVideo(mVideoFile);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} else
			{
				try
				{
					stopPlay(true);
					Thread.sleep(60);
					startPreviewPlay(mCanvasChnInfo);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void refreshPlayBackSeekBar()
	{
		if (isRemotePlay && player != null)
		{
			// Play time is in seconds; progress is measured from the first advancing time seen
			// after PlayVideo.
			int currentTime = player.GetCurrentPlayTime();
			if (tempFrameIndex != currentTime)
			{
				tempFrameIndex = currentTime;
				frameCount++;
			}
			// Until a start time is fixed, the bar is disabled so that it does not jump during a
			// drag.
			if (startTimeSec == 0)
			{
				// 拖动到一半时，进度条先跳到0，再再跳到拖动前的位置，所以暂停一段时间，防止跳来跳去
				if (null != mPlayBackSeekBar)
				{
					// One seek bar can serve several windows, and only the window whose
					// currentIndex equals the bar's tag may touch it.
					int tag = (Integer) mPlayBackSeekBar.getTag();
					if (tag == currentIndex)
					{
						mPlayBackSeekBar.setEnabled(false);
					}
				}
				startTimeSec = 0;
				// Since tempFrameIndex starts at 0, the first non-zero play time counts as a
				// change and fixes startTimeSec.
				if (frameCount > 0)
				{
					frameCount = 0;
					startTimeSec = currentTime;
					LogOut.d(Tag, "startTimeSec :" + startTimeSec);
					if (null != mPlayBackSeekBar)
					{
						int tag = (Integer) mPlayBackSeekBar.getTag();
						if (tag == currentIndex)
							mPlayBackSeekBar.setEnabled(true);
					}
				}
			} else
			{
				// For example, a start of 3600 and a current time of 3645 give 45, which is shown
				// as 00:45; a negative result is clamped to 0.
				mSeekBar_progress = (int) (currentTime - startTimeSec);
				if (mSeekBar_progress < 0)
				{
					mSeekBar_progress = 0;
				}
				if (null != mPlayBackSeekBar)
				{
					int tag = (Integer) mPlayBackSeekBar.getTag();
					if (tag == currentIndex)
					{
						/*
						 * 设置拖动后，进度条先跳到0，再跳到拖动后的位置 这里使进度条位置始终是拖动后的位置
						 */
						if (seekToTime > 0)
						{
							mSeekBar_progress = seekToTime;
							seekToTime = 0;
						}
						// Updates the bar from mSeekBar_progress and the label from the same
						// seconds.
						setSeekBarPlayTime(mSeekBar_progress);
					}
				}
			}
		}
	}

	/**
	 * mode MODE_PREVIEW is preview and any other value is playback. state is a value from
	 * getPlayerStatus, and each branch sets the text and the icons. The failure branches stop the
	 * player through stopPreview or stopPlayback.
	 */
	private void handlerMessage(int mode,int state){
		String stateString="";
		if (state==Constant.STATUS_ConnectFail) {
			stateString=context.getResources().getString(R.string.connect_fail);
			if (mode==MODE_PREVIEW) {
				stopPreview(true);
			}
			else
			   stopPlayback();
		}
		else if (state==Constant.STATUS_ConnectingServer||state==Constant.STATUS_ConnectSucess) {
			stateString=context.getResources().getString(R.string.connecting);
			// The counter modulo 4 picks 1, 2, 3 or 6 dots, so the text animates over four polls.
			if (connecting_counter%4==0) {
				stateString+=".";
			}else if (connecting_counter%4==1) {
				stateString+="..";
			}else if (connecting_counter%4==2) {
				stateString+="...";
			}else if (connecting_counter%4==3) {
				stateString+="......";
			}
			connecting_counter++;
			// 连接超时后按连接失败处理
			if(connecting_counter>60){
				// The counter is reset before stopping, so the next connect starts its 30 s count
				// from zero.
				Log.e(Tag, "=====addr:"+mCanvasChnInfo.devAddr+" devchn="+mCanvasChnInfo.devChn+" canvasid="+currentIndex+" connecting failed");
			    connecting_counter=0;
				stateString=context.getResources().getString(R.string.connect_fail);
				if (mode==MODE_PREVIEW) {
					stopPreview(true);
				}
				else
				   stopPlayback();
			}else{
			// Still connecting: keep the centre icon hidden and show the record icon as idle.
			addState.setVisibility(View.GONE);
			tvisRecordingStatus.setImageBitmap(bmpRecord);
			}
			
		}else if(state==Constant.STATUS_NET_ERROR){
			stateString=context.getResources().getString(R.string.dev_state_disconnected);
			if (mode==MODE_PREVIEW) {
				stopPreview(true);
			}
			else
			   stopPlayback();
		}
		else if (state==Constant.STATUS_PLAYING) {
			// The label reads playing text plus devName_N, where N is currentIndex + 1; index 0
			// gives _1.
			String strChn = mCanvasChnInfo.devName + "_"
					+ (currentIndex + 1);
			stateString = context.getResources().getString(R.string.playing) + strChn;
			addState.setVisibility(View.GONE);
			// Each playing poll refreshes the record icon from the player and advances the
			// playback seek bar.
			setRecordingStatus();
			refreshPlayBackSeekBar();
			// 对讲按钮界面显示
			if(!isRemotePlay){
				if(isTalking())
					talkState.setImageBitmap(bmpTalk_h);
				else
					talkState.setImageBitmap(bmpTalk);
			}
			// Each STATUS_PLAYING poll pushes the audio, record and talk states to the listeners. what
			// is the canvas index and obj is the Boolean state.
			if (soundCallback!=null) {
				soundCallback.handleMessage(Message.obtain(null,currentIndex,isAudioOpen));
			}
			if (recordCallback!=null) {
				recordCallback.handleMessage(Message.obtain(null,currentIndex,isRecording()));
			}
			if (talkCallBack!=null) {
				talkCallBack.handleMessage(Message.obtain(null,currentIndex,isTalking()));
	        }
			
		}
		else if (state==Constant.STATUS_LOGIN_ERROR_USER) {
			// Login errors leave the player running and show the centre icon so the user can act.
			stateString=context.getResources().getString(R.string.usererro);
			addState.setVisibility(View.VISIBLE);
		}
		else if (state==Constant.STATUS_LOGIN_ERROR_PASSWORD) {
			stateString=context.getResources().getString(R.string.passworderro);
			addState.setVisibility(View.VISIBLE);
		}
		else if (state==Constant.STATUS_STOP) {
			// A stopped state shows the pause text and brings back the centre icon.
			stateString=context.getResources().getString(R.string.pause);
			tvisRecordingStatus.setImageBitmap(bmpRecord);
			addState.setVisibility(View.VISIBLE);
		}
		else if (state==Constant.STATUS_HavenoRight_ERROR||state==Constant.STATUS_NoAccessCamera) {
			stateString=context.getResources().getString(R.string.NoPermision);
			if (mode==MODE_PREVIEW) {
				stopPreview(true);
			}
			else
			   stopPlayback();
		}
		else if (state==Constant.STATUS_NODATA_ERROR||state==Constant.STATUS_Exception_ERROR
				||state==Constant.STATUS_PROTOCAL_ERROR) {
			stateString=context.getResources().getString(R.string.connect_fail);
			if (mode==MODE_PREVIEW) {
				stopPreview(true);
			}
			else
			   stopPlayback();
		}
		else if (state==Constant.STATUS_LOGINSUCESS) {
			// Logged in but no picture yet, shown as buffering.
			stateString=context.getResources().getString(R.string.buffering);
			tvisRecordingStatus.setImageBitmap(bmpRecord);
			addState.setVisibility(View.GONE);
		}
		else if (state==Constant.STATUS_PAUSE) {
			stateString=context.getResources().getString(R.string.pause);
			tvisRecordingStatus.setImageBitmap(bmpRecord);
			addState.setVisibility(View.GONE);
		}
		else if (state==11) {
			stateString=context.getResources().getString(R.string.buffering);
			buffering_counter++;
			// Polls 1 to 4 show 1, 2, 3 and 6 dots, and the fifth poll resets the counter with no
			// dots.
			if (buffering_counter==1) {
				stateString+=".";
			}else if (buffering_counter==2) {
				stateString+="..";
			}else if (buffering_counter==3) {
				stateString+="...";
			}else if (buffering_counter==4) {
				stateString+="......";
			}
			else 
				buffering_counter=0;
			addState.setVisibility(View.GONE);
		}
		else if (state==Constant.STATUS_SESSION_CLOSED_TIMEOUT) {
			// A session timeout is shown as offline and handled like the other failures, by
			// stopping.
			stateString = context.getResources().getString(R.string.offline);
			if (mode == MODE_PREVIEW){
				stopPreview(true);
			}
			else
				stopPlayback();
		}
		else
		{
			// Any other state, including 0 when no player exists, clears the frame and leaves
			// stateString empty, which blanks the label.
			imgView.setImageBitmap(null);
			addState.setVisibility(View.VISIBLE);
		}
		
		// Runs on every poll, so the label always reflects the state of the last poll.
		tvState.setText(stateString);
	}

	/**
	 * Resets the window right away, unlike setRefresh, which waits 1 s.
	 */
	public void setBrefresh(boolean brefresh) {
		this.brefresh = brefresh;
		imgView.setImageBitmap(null);
		addState.setVisibility(View.GONE);
		int resid=brefresh?R.drawable.canvas_refresh:R.drawable.surface_icon_normal;
		LogOut.v(Tag, "[setBrefresh] chn = "+currentIndex+" brefresh = "+brefresh);
		addState.setImageResource(resid);
		addState.setVisibility(View.VISIBLE);
		tvState.setText(context.getString(R.string.Ready));
		tvisRecordingStatus.setImageBitmap(bmpRecord);
	}

	/**
	 * 释放窗口资源
	 */
	public void release() throws Exception
	{

		// Clears the poll flag first so the poller stops asking a released player; the player must
		// exist.
		isStatusRun=false;
		player.StopandRelease();
	}

	/**
	 * 在新线程中停止播放
	 */
	public void pause()
	{
		if (player != null)
		{
			// Stops on a new thread but keeps the player reference and the poller, so polling then
			// reports the stopped state.
			new Thread()
			{
				@Override
				public void run()
				{
					player.Stop();
				}
			}.start();
		}
	}
    /**
     * Reports whether the status poller is meant to be running, not whether the player is playing.
     */
    public boolean getCanvasStatus(){
    	return isStatusRun;
    }
	/**
	 * [功能说明]更新播放状态线程
	 * 
	 * @param mode
	 *            模式：0 预览 1 回放
	 */
	public void updatePlayStatus(final int mode)
	{
		// At most one poller per window: a second call while isStatusRun is true does nothing.
		if(!isStatusRun){
			isStatusRun = true;
			mPlayStatusTread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						while (isStatusRun)
						{
							// State is read on the worker, but handlerMessage is posted to the UI
							// thread because it touches views.
							final int state = getPlayerStatus();
							tvState.post(new Runnable()
							{
								@Override
								public void run()
								{
									handlerMessage(mode,state);
								}
							});
							// Fixes the poll period at 500 ms, which the connect timeout and the
							// dot animations count in.
							Thread.sleep(500);
						}
					} catch (Exception e)
					{
						// A thread that a restart has replaced leaves the flag to its successor.
						if (mPlayStatusTread == this)
							isStatusRun = false;
					}
				}
			};
			mPlayStatusTread.start();
		}
	}

	/**
	 * 回放录像
	 * 
	 * @param tVideoFile
	 *            回放录像记录
	 */
	public void PlayVideo(TVideoFile tVideoFile)
	{
		// Switches the window to playback and resets the start-time tracking of the seek bar
		// before a new file starts.
		isRemotePlay = true;
		startTimeSec = 0;
		frameCount = 0;

		if (null != tVideoFile)
		{
			mVideoFile = tVideoFile;
			// Stores the recording channel that getChannel returns; it stays -1 until a file is
			// played.
			channel=tVideoFile.Channel;
			boolean isAudio = isAudioOpen();
			// Reapplies the current audio flag to the player before play starts.
			setAudioOpen(isAudio);
			PlayVideo();
		}
		else
		{
			Log.e(Tag, "[PlayVideo] tVideoFile = null");
		}
	}
	
	/**
	 * Returns the whole file record last passed to PlayVideo, not only its start time.
	 */
	public TVideoFile getPlayBackStartTime()
	{
		return mVideoFile;
	}

	public void PlayVideo()
	{
		// Needs a saved file and a player; the poller is started in playback mode after Play.
		if (mVideoFile != null && imgView != null)
		{
			LogOut.d(Tag, "[PlayVideo] start time: " + mVideoFile.syear
					+ "-" + mVideoFile.smonth + "-" + mVideoFile.sday + "  "
					+ mVideoFile.shour + ":" + mVideoFile.sminute + ":"
					+ mVideoFile.ssecond);
			LogOut.d(Tag, "[PlayVideo] end   time: " + mVideoFile.eyear
					+ "-" + mVideoFile.emonth + "-" + mVideoFile.eday + "  "
					+ mVideoFile.ehour + ":" + mVideoFile.eminute + ":"
					+ mVideoFile.esecond);
			player.Play(mVideoFile, imgView);
			updatePlayStatus(MODE_PLAYBACK);
		}
	}

	/**
	 * 暂停录像回放
	 */
	public void playBackPause()
	{
		if (player == null)
		{
			LogOut.e(Tag, "[playBackPause] error! player = null");
			return;
		}
		// Pauses only while playing or buffering; otherwise the call is ignored.
		if (isPlaying())
		{
			player.Pause();
		}
	}

	/**
	 * 继续录像回放
	 */
	public void resume()
	{
		// Resumes only when the player has an address and reports that it is pausing.
		if(isPrepared()&&player.IsPausing){
			player.Resume();
			LogOut.i("resume", "resume:-------------->");
		}
	}

	/**
	 * 是否录像
	 * 
	 * @return
	 */
	public boolean isRecording()
	{
		// False whenever the window is not playing, whatever the player's record flag holds.
		return isPlaying() ? player.isRecodingVideo() : false;
	}

	/**
	 * 是否对讲
	 * 
	 * @return
	 */
	public boolean isTalking()
	{
		// m_isTalking counts only while playing, so a stalled stream reports false.
		return isPlaying() ? m_isTalking : false;
	}
    
	/**
	 * 开启对讲功能
	 */
	public void startTalk() throws Exception
	{
		// The checks run in order: SD card, then playing, then not already talking; each failure
		// shows a toast and returns.
		Resources res = context.getResources();
		if (!Utility.isSDCardAvaible())
		{
			Show.toast(context, res.getString(R.string.sdcard_unavaible));
			return;
		}

		if (!isPlaying())
		{
			Show.toast(context, res.getString(R.string.only_play_talk));
			return;
		}

		if (!m_isTalking)
		{
			LogOut.v(Tag, "[Talk] 开始对讲... ...");
			setTalk();
		}
		else
		{
			Show.toast(context, R.string.preview_talk_already_opend);
      }
	}

	/**
	 * 停止对讲功能
	 */
	public void stopTalk()
	{
		// Audio is closed only if the user had not switched listening on, which restores the audio
		// state from before the talk.
		if (m_isTalking)
		{
			LogOut.v(Tag, "[Talk] 停止对讲... ...");
			player.StopPPTAudio();
			if (!isAudioOpen)
				player.CloseAudio();
			talkState.setImageBitmap(bmpTalk);
			m_isTalking = false;
		}
	}
   
	
	/**
	 * 暂停对讲
	 */
	public void pauseTalk()
	{
		// Stops the outgoing audio but keeps m_isTalking true, so isTalking still reports a talk
		// in progress.
		if (m_isTalking)
		{
			player.StopPPTAudio();
		}
	}

	
	/**
	 * [功能说明]设置对讲
	 */
	public void setTalk()
	{
		// Toggles talk. Starting runs StartPPTAudio and OpenAudio on a worker; m_isTalking turns
		// true and the dialog closes only when the posted Runnable runs.
		if (player != null)
		{
			if (m_isTalking)
			{
				player.StopPPTAudio();
				m_isTalking = false;
			}
			else
			{
				if (null == showProgressTalk)
				{
					showProgressTalk = new ShowProgress(context);
					showProgressTalk.setMessage(R.string.preview_talk_open);
				}
				showProgressTalk.show();
				new Thread()
				{
					@Override
					public void run()
					{
						player.StartPPTAudio();
						player.OpenAudio();
						tvState.post(new Runnable()
						{
							@Override
							public void run()
							{
								
								m_isTalking = true;
								showProgressTalk.dismiss();
							}
						});
						super.run();
					}
				}.start();
			}
		}
	}

	
	/**
	 * 取通道号
	 * 
	 * @return 通道号
	 */
	public int getChannel()
	{
		// The channel from the last played file, or -1 for live preview.
		return channel;
	}
    /**
     * 获取窗口视图
     * @return
     */
    public RelativeLayout getView(){
    	// The root view that callers add to their layout; the size and position methods read its
    	// RelativeLayout params.
    	return rlBackground;
    }

	/**
	 * 设置左顶点
	 * 
	 * @param left
	 * @param top
	 */
	public void setPosition(int left, int top)
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		p.leftMargin = left;
		p.topMargin = top;
		// Keeps the minus-twice-size right and bottom margins in step with the current width and
		// height.
		p.setMargins(left, top, p.width * -2, p.height * -2);
		rlBackground.setLayoutParams(p);
	}

	/**
	 * Position and size are read back from the layout params, not from measured view bounds.
	 */
	public int getLeft()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.leftMargin;
	}

	public int getTop()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.topMargin;
	}

	public int getWidth()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.width;
	}

	public int getHeight()
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.height;
	}

	/**
	 * 设置窗口尺寸
	 * 
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h)
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		// The Imagedeal for the picture view is fetched again on each resize.
		deal = Imagedeal.getdeal(imgView);
		p.width = w;
		p.height = h;
		p.rightMargin = w * -2;
		p.bottomMargin = h * -2;
		rlBackground.setLayoutParams(p);
	}

	/**
	 * 设置高亮状态
	 * 
	 * @param isHightLight
	 */
	public void setHightLight(boolean isHightLight)
	{
		// The selected window also pushes its audio, record and talk state to the callbacks, so
		// shared controls match it.
		if (isHightLight)
		{
			imgView.setBackgroundColor(context.getResources().getColor(R.color.preview_color_s));
			stateLayout.setBackgroundColor(context.getResources().getColor(R.color.preview_state_s_color));
			if (soundCallback!=null) {
				soundCallback.handleMessage(Message.obtain(null,currentIndex,isAudioOpen));
			}
			if (recordCallback!=null) {
				recordCallback.handleMessage(Message.obtain(null,currentIndex,isRecording()));
			}
			if (talkCallBack!=null) {
				talkCallBack.handleMessage(Message.obtain(null,currentIndex,isTalking()));
	        }
		}
		else
		{
			
			imgView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			stateLayout.setBackgroundColor(context.getResources().getColor(R.color.preview_state_color));
		}
	}

	/**
	 * A window counts as enabled only while its root view is VISIBLE.
	 */
	public boolean isEnable()
	{
		return this.rlBackground.getVisibility() == View.VISIBLE;
	}

	/***
	 * [功能说明]设置录像时状态图标显示
	 */
	public void setRecordingStatus()
	{
		// The icon is active only while a player exists and reports that it is recording.
		if(player==null){
			tvisRecordingStatus.setImageBitmap(bmpRecord);
		}else if (player.isRecodingVideo())
			tvisRecordingStatus.setImageBitmap(bmpRecord_h);
		else
			tvisRecordingStatus.setImageBitmap(bmpRecord);
	}

	public void setSnap(boolean isSnap) throws Exception
	{

		// Throws if there is no player; the capture loop in Snap relies on that to end early.
		player.SetSnapPicture(isSnap);
	}

	/**
	 * 图片抓拍功能
	 */
	public void Snap(final int snapTimes) throws Exception
	{
		// Requires an SD card and a playing window, and the snapshot folder must exist or be
		// created.
		if (!Utility.isSDCardAvaible())
		{
			Show.toast(context, context.getResources().getString(R.string.sdcard_unavaible));
			return;
		}
		if (player == null||!isPlaying())
		{
			Show.toast(context, context.getResources().getString(R.string.only_play_snap));
			return;
		}

		String snapPath = "/sdcard/VG Lite/snap/";
		if (!LocalFile.CreateDirectory(snapPath))
		{
			Show.toast(context, context.getResources().getString(R.string.snap_fail));
			return;
		}

		// The dialog is reused across snaps; snapHandler updates and dismisses it.
		if (null == showProgress)
			showProgress = new ShowProgress(context);

		showProgress.show();
		new Thread()
		{
			@Override
			public void run()
			{
				// Shots are taken 800 ms apart. arg1 is CaptureMode - times + 1, so when snapTimes
				// equals CaptureMode the count runs 1, 2, 3 for three shots. If setSnap throws,
				// as when the player has stopped, no more shots are taken.
				int times = snapTimes;
				while (times > 0)
				{
					LogOut.d("showProgress","showProgress:"+snapTimes);
					try
					{
						setSnap(true);
						snapHandler.sendMessage(Message.obtain(snapHandler, 2,OptionInfo.CaptureMode-times+1, 0));
						times--;
						Thread.sleep(800);
					} catch (Exception e)
					{
						e.printStackTrace();
						break;
					}
				}
				// Sent after the loop ends, whether all shots were taken or an exception broke it,
				// so the dialog always closes.
				snapHandler.sendEmptyMessage(1);
				
				super.run();
			}
		}.start();

		// Flags the local photo screen and shows the save-location toast at once, before the
		// capture thread has finished.
		FgLocalPhoto.isSnap = true;
		Show.toast(context, getString(R.string.image_save_in) + snapPath);
	}
	
	/**
	 * what 2 updates the dialog text with the shot number in arg1, for example x2; every other
	 * code dismisses it.
	 */
	public Handler snapHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int showProgressMess=msg.what;
			
			if(showProgressMess==2){
				showProgress.setMessage(getString(R.string.remote_snaptshot)+"x"+msg.arg1);
			}
			else{
				showProgress.dismiss();
			}
		}
	};

	/**
	 * 开始录像
	 */
	public void startRecordVideo() throws Exception
	{
		// After the SD card, playing and folder checks, recordVideo toggles recording on or off.
		if (!Utility.isSDCardAvaible())
		{
			Show.toast(context, context.getResources().getString(R.string.sdcard_unavaible));
			return;
		}
		if (player == null||!isPlaying())
		{
			Show.toast(context, context.getResources().getString(R.string.only_play_record));
			return;
		}

		String videPath = "/sdcard/VG Lite/video/";
		if (!LocalFile.CreateDirectory(videPath))
		{
			Show.toast(context, getString(R.string.snap_fail) + "/sdcard/VG Lite/video/");
			return;
		}
		LogOut.v(Tag, "######## 开始录像");
		recordVideo();
	}
   
	/**
	 * 开始或结束录像
	 */
	public void recordVideo() throws Exception
	{
		// Record files get the devName_ prefix; the flag on the local video screen is set in both
		// branches.
		String fileName = mCanvasChnInfo.devName + "_";
		if (player.isRecodingVideo())
		{
			player.SetSnapVideo(false,fileName);
			Show.toast(context, getString(R.string.video_save_in) + "/sdcard/VG Lite/video/");
			FgLocalVideo.isRecord = true;
		}
		else
		{
			player.SetSnapVideo(true,fileName);
			FgLocalVideo.isRecord = true;
		}
	}
	
	/**
	 * 停止录像
	 * 
	 */
	public void stopRecordVideo()
	{
		// mCanvasChnInfo must be set before this runs, since the file name is built before the
		// player check.
		String fileName = mCanvasChnInfo.devName + "_";
		if(player==null)
			return;
		if (player.isRecodingVideo()){
			
			player.SetSnapVideo(false,fileName);
			FgLocalVideo.isRecord = true;
		}
	}



	/**
	 * 取字符串资源
	 */
	String getString(int id)
	{
		// Resolves a string resource from the canvas context.
		return context.getString(id);
	}

	/**
	 * 获取画布中间的状态图标
	 * 
	 * @return
	 */
	public ImageView getAddState()
	{
		// The centred icon that is shown after stops and errors and hidden while connecting or
		// playing.
		return addState;
	}

	public void setAddState(ImageView addState)
	{
		this.addState = addState;
	}



	public SeekBar getPlayBackSeekBar()
	{
		return mPlayBackSeekBar;
	}

	/**
	 * 设置需要更新的进度条
	 * 
	 * @param canvasID
	 * @param playBackSeekBar
	 */
	public void setPlayBackSeekBar(int canvasID, SeekBar playBackSeekBar)
	{
		// The tag is the canvas index that refreshPlayBackSeekBar compares with currentIndex
		// before it updates the bar.
		this.mPlayBackSeekBar = playBackSeekBar;
		mPlayBackSeekBar.setTag(canvasID);
	}

	public void setCanvasSelectIdForPlayBack(int CanvasIndex)
	{
		// Re-tags the shared bar so that only the window at CanvasIndex updates it from now on.
		this.selectIndex = CanvasIndex;
		if (null != mPlayBackSeekBar)
		{
			mPlayBackSeekBar.setTag(selectIndex);
		}
	}

	public TextView getTvPlayTime()
	{
		return tvPlayTime;
	}

	public void setTvPlayTime(TextView tvPlayTime)
	{
		this.tvPlayTime = tvPlayTime;
	}

	public void setSeekBarPlayTime(int progress)
	{
		// Converts seconds to mm:ss; for example 125 gives 02:05, and minutes are not capped, so
		// 6000 gives 100:00.
		int min = progress / 60;
		int sec = progress % 60;

		if (tvPlayTime != null)
		{
			tvPlayTime.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
		}

		if (mPlayBackSeekBar != null)
		{
			// The bar takes mSeekBar_progress rather than the argument; refreshPlayBackSeekBar
			// sets both to the same value before calling.
			mPlayBackSeekBar.setProgress(mSeekBar_progress);
		}
		else
		{
			Log.e(Tag, "[setSeekBarPlayTime]error! mPlayBackSeekBar == null");
		}
	}

	public void seekPlayBack(UtilityCommon.Owsp_DATE startdate, UtilityCommon.Owsp_TIME startime,
			int offset)
	{
		if (player == null)
		{
			LogOut.e(Tag, "[seekPlaback] error! player = null");
			return;
		}
		// Moves playback to the given date and time plus offset on the current player.
		player.SeekVideoFile(startdate, startime, offset);
	}

	public void setPTZ(int PtzCmd, int PtzData, int chn)
	{

		if (player != null)
		{
			// Sends a pan/tilt command for an explicit channel; without a player nothing is sent.
			player.SetPtzEx(PtzCmd, PtzData, chn);
		}
	}
	public void setPTZ(int PtzCmd, int PtzData)
	{

		if (player != null)
		{
			// Same as the three-argument overload, but without a channel number.
			player.SetPtzEx(PtzCmd, PtzData);
		}
	}

	/**
	 * 更新进度条的线程
	 */
	class UpdatePlayBackSeekBarThreed extends Thread
	{
		@Override
		public void run()
		{

			// Posts PROGRESS_CHANGED once a second; an interrupt during the sleep sets the flag
			// again so the loop ends.
			while (!Thread.currentThread().isInterrupted())
			{
				Message message = new Message();
				message.what = PROGRESS_CHANGED;
				mPlayBackSeekBarHandler.sendMessage(message);
				try
				{
					// 每隔1秒发送一个消息指令更新进度条
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public Handler mPlayBackSeekBarHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PROGRESS_CHANGED:
					// Every PROGRESS_CHANGED message sets the bar to 1; mPlayBackSeekBar must
					// already be set.
					mPlayBackSeekBar.setProgress(1);
					break;
			}
		}
	};

}
