/*
 * Plays the local video file named by the "fileName" intent extra on a SurfaceView through
 * MediaPlayer, with play, pause, stop, snapshot and back controls and a seek bar. The surface
 * callback creates and prepares a player once the surface exists. The prepared listener then
 * starts playback, sizes the seek bar to the duration and starts a one-second timer that moves the
 * seek bar. The flags m_bStoping, m_bFinishPlay and m_bPausing decide whether Play prepares the
 * file again or just resumes. A snapshot records the current position, grabs that frame on a
 * worker thread, writes it as JPEG and reports back to the main thread through snapHandler.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.frame.FrameGrabber;
import com.utils.Config;
import com.talrirel.R;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.helper.ShowProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AcLocalVideoPlayBack extends Activity {
	private static final String Tag = "AcLocalVideoPlayBack";
	
	private ImageView btnPlay, btnPause, btnSnap, btnStop;
	private Button btnBack;
	private RelativeLayout	mLayOutTitle;   

	private MediaPlayer mMediaPlayer = null;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;

	private int mDuration = 0;  // 文件播放总时长
	/**
	 * Set only in handleClickSnap, from getCurrentPosition in milliseconds, just before the
	 * snapshot thread reads it.
	 */
	private int mCurPosMs = 0;   // 当前播放时间

	/**
	 * Set by the completion listener; with m_bStoping it sends the next Play through a full reset
	 * and prepare. The prepared listener clears all three flags.
	 */
	private boolean m_bFinishPlay = false;
	private boolean m_bStoping = false;
	private boolean m_bPausing = false;

	private SeekBar mSeekBarPlay;
	private SeekBar mSeekBarFPS;
	private TextView tvProgress; // 播放进度时间
	private TextView tvFPS;
	/**
	 * True while the user drags the seek bar, so timer ticks leave the thumb alone.
	 */
	public boolean m_bSeekBarPlayChanging = false;
	public boolean m_bPlayFlag = false;
	public boolean m_bPauseFlag = false;
	public long mCurtime = 0;
	private String mFilePath;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private int mFPS = 6;

	private ImageView mImgView;

	private FrameGrabber mFrameGrabber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake for the whole time this activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.localfile_video_playback);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 强制竖屏幕显示
		Intent intent = getIntent();
		mFilePath = intent.getStringExtra("fileName");
		// initMediaPlayer only registers the surface callback. The player is created later in
		// surfaceCreated, and its listeners use the seek bar and buttons that InitView looks up.
		initMediaPlayer();
		InitView();
	}

	public void InitView() {
		 tvProgress = (TextView) findViewById(R.id.tvProgress);

		mLayOutTitle = (RelativeLayout) findViewById(R.id.layout_title_local_play);

		PlayerMenuClickListener onCtontrolClick = new PlayerMenuClickListener();
		btnPlay = (ImageView) findViewById(R.id.local_play_btn_play);
		btnPlay.setOnClickListener(onCtontrolClick);
		btnPause = (ImageView) findViewById(R.id.local_play_btn_pause);
		btnPause.setOnClickListener(onCtontrolClick);
		btnSnap = (ImageView) findViewById(R.id.local_play_btn_snap);
		btnSnap.setOnClickListener(onCtontrolClick);
		btnStop = (ImageView) findViewById(R.id.local_play_btn_stop);
		btnStop.setOnClickListener(onCtontrolClick);
		btnBack = (Button) findViewById(R.id.local_play_btn_back);
		btnBack.setOnClickListener(onCtontrolClick);

		// The change listener is attached in onPrepared, once the duration is known.
		mSeekBarPlay = (SeekBar) findViewById(R.id.local_play_seekbar);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title, seek panel and menu and goes full screen. Portrait restores
		// all three and leaves full screen first.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(Tag, "横屏模式");
			mImgView.setScaleType(ImageView.ScaleType.FIT_XY);  //使显示控件渲染尺寸适应控件大小
			mLayOutTitle.setVisibility(View.GONE);
			// 横屏模式，进度条隐藏
			findViewById(R.id.file_playback_seekbarpanel).setVisibility(
					View.GONE);
			// 横屏模式，主菜单隐藏
			findViewById(R.id.localfile_playback_menu).setVisibility(View.GONE);
			fullScreenChange(true);
		} else {
			Log.d(Tag, "竖屏模式");
			fullScreenChange(false);
			mImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mLayOutTitle.setVisibility(View.VISIBLE);
			findViewById(R.id.file_playback_seekbarpanel).setVisibility(
					View.VISIBLE);
			findViewById(R.id.localfile_playback_menu).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN through the window attributes and pairs it with
	 * FLAG_LAYOUT_NO_LIMITS, so both flags are always changed together.
	 */
	private void fullScreenChange(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (!on) {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			win.setAttributes(winParams);
			win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			win.setAttributes(winParams);
			win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Attaches the player callbacks to whatever mMediaPlayer holds now. It is called after each
	 * prepare in surfaceCreated and handleClickPlay.
	 */
	public void initMediaPlayerListener() {

		try {
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							Log.d(Tag, "mMediaPlayer:: onPrepared");
							// The seek bar max is the duration in milliseconds, so the progress
							// value equals the playback position. For example, a 90,000 ms file
							// gives max 90000, and a tick at 45,000 ms puts the thumb at the
							// middle.
							mDuration = mMediaPlayer.getDuration(); // 读取文件总长度
							mSeekBarPlay.setMax(mDuration); // 设置进度条长度长度为文件长度
							mSeekBarPlay
									.setOnSeekBarChangeListener(new SeekBarChangeEvent());  //进度条监听

							mMediaPlayer.start();

							// Each start makes a new Timer. Completion, stop, seek and surface
							// destruction each cancel the running one.
							initPlayTimer();
							// 交换播放标志
							btnPlay.setVisibility(View.GONE);
							btnPause.setVisibility(View.VISIBLE);

							m_bFinishPlay = false;
							m_bStoping = false;
							m_bPausing = false;

						}
					});

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {   // 播放完毕后

						@Override
						public void onCompletion(MediaPlayer mp) {  
							// The last tick may lag by up to a second, so progress is pinned to
							// the full duration at the end.
							mTimer.cancel();
							mSeekBarPlay.setProgress(mDuration);
							m_bFinishPlay = true;
							btnPlay.setVisibility(View.VISIBLE);
							btnPause.setVisibility(View.GONE);
						}
					});

			mMediaPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

						@Override
						public void onSeekComplete(MediaPlayer mp) {
							Log.d(Tag, "mMediaPlayer:: Seek Complete!");
							// Resumes playback after the pause in onStopTrackingTouch and replaces
							// the timer that was cancelled there.
							mMediaPlayer.start();
							initPlayTimer();
						}
					});

			mMediaPlayer
					.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

						@Override
						public void onVideoSizeChanged(MediaPlayer mp,
								int width, int height) {
							Log.d(Tag, "mMediaPlayer:: Video Size Changed!");
						}
					});

			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(Tag, "mMediaPlayer:: OnError!");
					// Returning false means MediaPlayer then calls the completion listener, which
					// shows the Play button again.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initSurfaceHolder() {
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.d(Tag, "surface Changed called!");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d(Tag, "surfaceCreated called!");

				// A fresh player for each new surface, because surfaceDestroyed releases the
				// previous one. A failed prepare is only printed, and the listeners are still
				// attached.
				mMediaPlayer = new MediaPlayer();
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(mFilePath);
					mMediaPlayer.setDisplay(mSurfaceHolder);
					mMediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				initMediaPlayerListener();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d(Tag, "surfaceDestroyed called!");
				if (mMediaPlayer != null) {
					// A playing player is stopped and its timer cancelled before release.
					if (mMediaPlayer.isPlaying()) {
						mTimer.cancel();
						mMediaPlayer.stop();
					} else if (mTimer != null) {
						// A paused player's timer is still scheduled; a new surface starts another.
						mTimer.cancel();
					}
					mMediaPlayer.release();
				}
			}
		});
	}

	public void initMediaPlayer() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview_play);
		mSurfaceHolder = mSurfaceView.getHolder();
		initSurfaceHolder();
	}

	public class PlayerMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener instance serves all five controls and dispatches by view id. Ids it
			// does not know are ignored.
			switch (v.getId()) {
			case R.id.local_play_btn_back:
				handleClickBack();
				break;
			case R.id.local_play_btn_snap:
				handleClickSnap();
				break;
			case R.id.local_play_btn_play:
				handleClickPlay();
				break;
			case R.id.local_play_btn_pause:
				handleClickPause();
				break;
			case R.id.local_play_btn_stop:
				handleClickStop();
				break;
			default:
				break;
			}
		}
	}

	public void handleClickPlay() {
		Log.d(Tag, "Play1");
		if (mMediaPlayer == null) {
			Log.e(Tag, "error! Play mMediaPlayer=null");
			return;
		}
		// After stop or completion the player is reset and prepared again from the file, and the
		// prepared listener restarts playback. After pause, start resumes from the same position.
		if (m_bStoping || m_bFinishPlay) { // 停止或完成播放
			try {
				Log.d(Tag, "Play2");
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mFilePath);
				mMediaPlayer.setDisplay(mSurfaceHolder);
				mMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			initMediaPlayerListener();
		} else if (m_bPausing) {
			mMediaPlayer.start();
		}
		// 交换播放标志
		btnPlay.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
	}

	public void handleClickStop() {
		Log.d(Tag, "Stop");
		if (mMediaPlayer != null) {
			// stop followed by reset leaves the player idle, and m_bStoping sends the next Play
			// through the reprepare branch.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			if( mTimer != null )
				mTimer.cancel();
			m_bStoping = true;
			mSeekBarPlay.setProgress(0);

			// 交换播放标志
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
		}
	}

	public void handleClickPause() {
		Log.d(Tag, "Pause");
		if (mMediaPlayer != null) {
			// 交换播放标志
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);

			// The timer keeps running after pause, but its task skips updates while isPlaying is
			// false.
			mMediaPlayer.pause();
			m_bPausing = true;
		}
	}

	// 基于FrameGrabber取指定时间的帧
	private Bitmap getFrameAtTimeByFrameGrabber(String filePath, long frameTime,
			int width, int height) {
		// A new grabber for each snapshot is kept in the field, so the snap thread can release it
		// on both the success path and the failure path.
		mFrameGrabber = new FrameGrabber();
		mFrameGrabber.setDataSource(filePath);
		mFrameGrabber.setTargetSize(width, height);
		mFrameGrabber.init();
		return mFrameGrabber.getFrameAtTime(frameTime);
	}

	private String mJpgFilePath;

	/**
	 * Runs off the main thread. The output name is the current time to the second plus ".jpeg"
	 * under Config.UserImageDir.
	 */
	public void startSnapThread() {
		new Thread() {
			public void run() {
				super.run();
				Date currentTime = new Date();  
	            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
	            String dateString = formatter.format(currentTime);  

				Bitmap bitmap = getFrameAtTimeByFrameGrabber(mFilePath,
						mCurPosMs * 1000L, 1280, 720);
				mJpgFilePath = Config.UserImageDir + dateString + ".jpeg";

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(
							mJpgFilePath);
					// JPEG quality 80 on the 0–100 scale.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.close();
					mFrameGrabber.release();
					Message msg = new Message();
					msg.what = MSG_SNAP_SUCCESS;
					// The worker thread cannot touch views, so the result goes to snapHandler,
					// which runs on the main thread that created it.
					snapHandler.sendMessage(msg);
				} catch (Exception e) {
					// No frame or no file: the partial file goes, and the failure is shown.
					e.printStackTrace();
					try {
						if (fos != null)
							fos.close();
					} catch (Exception closeError) {
						closeError.printStackTrace();
					}
					new File(mJpgFilePath).delete();
					mFrameGrabber.release();
					snapHandler.sendEmptyMessage(MSG_SNAP_FAILED);
				}
			};
		}.start();
	}

	private ShowProgress mProgressDlg; // 显示等待对话框

	/**
	 * One dialog is created lazily and reused. Passing false dismisses it only if it was ever
	 * created.
	 */
	public void showProgDialog(boolean ret) {
		if (ret) {
			if (mProgressDlg == null)
				mProgressDlg = new ShowProgress(this);
			mProgressDlg.setMessage(getString(R.string.remote_snaptshot));
			mProgressDlg.show();
		} else if (mProgressDlg != null)
			mProgressDlg.dismiss();
	}

	/**
	 * Result codes the snapshot thread sends to snapHandler.
	 */
	private final int MSG_SNAP_SUCCESS = 0;
	private final int MSG_SNAP_FAILED = 1;
	Handler snapHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SNAP_SUCCESS:
				// send Broadcast通知系统重新扫描SD卡，这样图片才会在相册中显示
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(mJpgFilePath));
				intent.setData(uri);
				sendBroadcast(intent);

				showProgDialog(false);
				// Sets a static flag on FgLocalPhoto after a successful save.
				FgLocalPhoto.isSnap = true;
				Toast.makeText(
						AcLocalVideoPlayBack.this,
						getString(R.string.savetips) + Config.UserImageDir
								+ getString(R.string.dirctory),
						Toast.LENGTH_SHORT).show();
				
				break;
			case MSG_SNAP_FAILED:
				showProgDialog(false);
				Toast.makeText(AcLocalVideoPlayBack.this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void handleClickSnap() {
		// Snapshots are taken only while playing. The position is read here on the main thread
		// because the worker thread uses mCurPosMs.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mCurPosMs = mMediaPlayer.getCurrentPosition();
				showProgDialog(true);
				startSnapThread();
			} else {
				Toast.makeText(AcLocalVideoPlayBack.this, "截图失败,SD卡不存在",
						1000).show();
			}
		}
	}

	public void handleClickBack() {
		finish();
	}

	/**
	 * The task first runs at once and then every 1000 ms until mTimer is cancelled.
	 */
	public void initPlayTimer() {
		mTimer = new Timer();
		mCurtime = System.currentTimeMillis();
		mTimerTask = new TimerTask() {
			public void run() {
				// Skipped while dragging, so the timer does not pull the thumb back under the
				// user's finger.
				if (!m_bSeekBarPlayChanging) {
					try {
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							int curPos = mMediaPlayer.getCurrentPosition();
							mSeekBarPlay.setProgress(curPos);
						}
					} catch (Exception e) {

					}
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1 * 1000);
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is in milliseconds and is shown as whole seconds. For example, 75,500 ms
			// becomes 75 s and displays "00:01:15".
			int playTime = seekBar.getProgress();
			tvProgress.setText(getStringTime(playTime / 1000) + "/"
					+ getStringTime(mDuration / 1000));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			int skb_progress = seekBar.getProgress();
			m_bSeekBarPlayChanging = true;
			Log.d(Tag, "SeekBarChangeEvent::onStartTrackingTouch skb_progress=" + skb_progress);
		}

		/**
		 * The seek is applied only while playing. A paused player is not moved, though the thumb
		 * stays where it was dropped.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			int skb_progress = seekBar.getProgress();

			{
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {					
					// Pause, seek and timer cancel happen together. The seek-complete listener
					// restarts playback and the timer.
					mMediaPlayer.pause();
					mMediaPlayer.seekTo(skb_progress);
					seekBar.setProgress(skb_progress);
					mTimer.cancel();
				}

			}
			Log.d(Tag, "SeekBarChangeEvent::onStopTrackingTouch skb_progress=" + skb_progress);
			m_bSeekBarPlayChanging = false;
		}
	}

	/**
	 * cnt is in seconds. For example, 3725 gives hour 1, min 2, sec 5, which prints as "01:02:05".
	 */
	public String getStringTime(int cnt) {
		int hour = cnt / (60 * 60);
		int min = cnt % (60 * 60) / (60);
		int sec = cnt % (60);
		return getStringTime(hour, min, sec);
	}

	/**
	 * Pads each field to two digits. Hours of 100 or more keep all their digits.
	 */
	public String getStringTime(int hour, int min, int sec) {
		String strHour = String.valueOf(hour);
		String strMin = String.valueOf(min);
		String strSec = String.valueOf(sec);

		if (hour < 10)
			strHour = "0" + strHour;
		if (min < 10)
			strMin = "0" + strMin;
		if (sec < 10)
			strSec = "0" + sec;

		// Zero or negative values print as "00".
		if (hour <= 0)
			strHour = "00";
		if (min <= 0)
			strMin = "00";
		if (sec <= 0)
			strSec = "00";

		strHour = strHour + ":" + strMin + ":" + strSec;
		return strHour;
	}

	protected void onDestroy() {
		super.onDestroy();
		
	}

}
