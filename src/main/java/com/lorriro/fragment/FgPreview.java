/*
 * Runs a live-video preview screen: a set of VideoCanvas views stacked in one RelativeLayout and
 * shown either as a single enlarged view or as a 4, 9 or 16 cell grid, with touch handling for
 * selecting, double-tapping, long-pressing, pinch-zooming and swiping pan/tilt directions.
 * onCreateView inflates the layout only once and reuses it. initView then reads options, binds
 * widgets, creates every canvas, wires listeners and applies the current configuration. That last
 * step goes through setLand, which registers a pre-draw listener that lays the canvases out once
 * the parent's real size is known. The methods share the selected index, the isSinglePlayView and
 * isShowPtz flags, the playWidth/playHeight pair and the ci hit-test boxes filled by layout().
 * Device and favorite selection use startActivityForResult with one request code, and
 * onActivityResult restarts playback from AcSelectDevice's static fields.
 */
package com.lorriro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.CanvasChnInfo;
import com.bean.DevInfo;
import com.talrirel.R;
import com.lorriro.AppMain;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.activity.AcSelectFavorite;
import com.lorriro.bean.CanvasBindDevInfo;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.helper.LogOut;
import com.lorriro.helper.Show;
import com.lorriro.helper.ShowProgress;
import com.lorriro.slidingmenu.lib.SlidingMenu;
import com.lorriro.utils.CanvasInfo;
import com.lorriro.utils.Constant;
import com.lorriro.utils.VideoCanvas;

/**
 * 实时预览页面
 * 
 */
public class FgPreview extends Fragment implements OnTouchListener, Runnable {

	public static final String Tag = "FgPreview";
	/** activity context */
	private Activity con;
	private View view;

	// 屏幕宽
	private int width;
	// 屏幕高
	private int height;
	// 播放宽
	private int playWidth;
	// 播放高
	private int playHeight;
	/**
	 * The one pre-draw listener registered by setLand, kept so that a later call can remove it
	 * before adding its own.
	 */
	private OnPreDrawListener preDrawListener;
	// 最大窗口数
	public VideoCanvas[] canvas = new VideoCanvas[Constant.MAX_PREVIEW_NUM];
	// 四至,用于比较触屏点集合
	public CanvasInfo[] ci = new CanvasInfo[Constant.MAX_PREVIEW_NUM];
	// 当前选中的窗格,默认第一个
	public int index;
	// 布局,承载显示控件
	private RelativeLayout preViewParent;
	// 功能布局 录像,录像,流类型,声音,PP,云台
	private View function_layout;
	private View ptz_layout;
	private View preview_layout;
	private View menu_layout;
	private View titie_layout;

	private ImageView menu_cloud;
	private ImageView menu_record, menu_capture;
	private ImageView menu_stream;
	private ImageView menu_sound;
	private ImageView menu_talk;
	private ImageView menu_eptz;

	private Button btnUp;
	private Button btnDown;
	private Button btnLeft;
	private Button btnRight;
	private Button btnZoom;
	private Button btnFocus;
	private Button btnAperture;

	private ImageView home_four_windows;
	private ImageView home_nine_windows;
	private ImageView home_sixteen_windows;
	private ImageView home_favorite;
	private ImageView title_left_image;
	private ImageView title_right_image;
	private TextView title_center;

	/**
	 * Starts as the same array object as appMain.mPrevDevInfos (assigned in onCreateView);
	 * startPreview may replace it with another array, and onHiddenChanged copies its non-null
	 * entries back to the application.
	 */
	public DevInfo[] devInfos = null;

	/**
	 * Mirrors the current orientation; setConfiguration sets it and setLand stores it, and the
	 * layout math in canvasToOne and canvas() branches on it.
	 */
	private boolean isLand;
	private SlidingMenu sm;
	/**
	 * Set when the device-select screen is launched so a second tap before its result arrives does
	 * nothing; cleared only by the result codes handled in onActivityResult.
	 */
	private boolean bShowDeviceListTable = false;
	private AppMain appMain;

	/**
	 * Canvas shown in single view after a double-tap; read when swiping between canvases in single
	 * view.
	 */
	private int singleViewIndex;
	// 是否单画面播放模式
	private boolean isSinglePlayView;

	/**
	 * Request code shared by the device-select and favorite screens; onActivityResult tells their
	 * results apart only by result code.
	 */
	private final int ACTION_TO_SELECT = 17;
	// 偏移量
	public final int OFFSET_VAULE = 120;
	public boolean fav_chanel = false;
	/**
	 * True while the PTZ panel is shown. setCloudPtz sets it and canvas() clears it. While true,
	 * long-press and pinch-zoom are ignored and drags become pan/tilt directions.
	 */
	boolean isShowPtz = false;

	private boolean m_bStop = false;
	public ShowProgress showProgress;
	/**
	 * Masked action of the last touch event on the preview parent, so pointer-index bits are
	 * already stripped.
	 */
	public int mMotionEvent = 0;
	// 是否多点触控
	public boolean bMultiTouch = false;
	Dialog builder;
	/** 云ptz操作弹出框 */
	private PopupWindow popupWindow;
	/** 移动方向 */
	public int moveDirection = -1;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FgPreview() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		devInfos = appMain.mPrevDevInfos;
		// The view is inflated once and kept in a field, so the canvases and their playback
		// survive the framework asking for a new view.
		if (null == view) {
			initView(inflater, container);
		}
		// A kept view may still be attached to its previous container; returning it while it has a
		// parent would make adding it fail, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * init view completlly
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.preview, container, false);
		// Options are loaded before initData because the pre-draw listener registered by setLand
		// reads optionInfo.playViewTotal.
		appMain.optionInfo = Option.Read(con);
		initUiView(view);
		initData();
		setListeners();
		// Applied last because setConfiguration toggles layouts bound in initUiView and calls
		// setLand, which needs preViewParent and the canvases created by initData.
		setConfiguration(con.getResources().getConfiguration());
	}

	/** 初始化UI空间 */
	private void initUiView(View view) {
		function_layout = view.findViewById(R.id.parent_fuction_layout);
		ptz_layout = view.findViewById(R.id.menu_second_cloud);
		preview_layout = view.findViewById(R.id.menu_second_home);
		menu_layout = view.findViewById(R.id.menu_layout);
		titie_layout = view.findViewById(R.id.title_preview);

		menu_record = (ImageView) view.findViewById(R.id.menu_record);
		menu_capture = (ImageView) view.findViewById(R.id.menu_capture);
		title_left_image = (ImageView) view.findViewById(R.id.title_left_image);
		title_right_image = (ImageView) view
				.findViewById(R.id.title_right_image);
		preViewParent = (RelativeLayout) view.findViewById(R.id.preview_parent);
		Drawable btnDrawable2 = getResources().getDrawable(
				R.drawable.title_dev_list_btn);
		title_right_image.setBackgroundDrawable(btnDrawable2);
		title_right_image.setVisibility(View.VISIBLE);
		title_center = (TextView) view.findViewById(R.id.title_center);
		title_center.setText(R.string.main_category_preview);
		menu_cloud = (ImageView) view.findViewById(R.id.menu_cloud);
		menu_stream = (ImageView) view.findViewById(R.id.menu_stream);
		menu_sound = (ImageView) view.findViewById(R.id.menu_sound);
		menu_talk = (ImageView) view.findViewById(R.id.menu_talk);
		menu_eptz = (ImageView) view.findViewById(R.id.menu_eptz);
		home_four_windows = (ImageView) view.findViewById(R.id.home_four_windows);
		home_nine_windows = (ImageView) view.findViewById(R.id.home_nine_windows);
		home_sixteen_windows = (ImageView) view.findViewById(R.id.home_sixteen_windows);
		home_favorite = (ImageView) view.findViewById(R.id.home_favorite);

		// 控制button
		btnUp = (Button) view.findViewById(R.id.btn_up);
		btnDown = (Button) view.findViewById(R.id.btn_down);
		btnRight = (Button) view.findViewById(R.id.btn_right);
		btnLeft = (Button) view.findViewById(R.id.btn_left);

		btnZoom = (Button) view.findViewById(R.id.cloud_ptz_zoom);
		btnFocus = (Button) view.findViewById(R.id.cloud_ptz_focus);
		btnAperture = (Button) view.findViewById(R.id.cloud_ptz_aperture);
	}

	private void setListeners() {
		preViewParent.setOnTouchListener(this);
		// One CloudListener instance serves all four arrow buttons; it tells them apart by view
		// id.
		OnTouchListener cloudListener = new CloudListener();
		btnUp.setOnTouchListener(cloudListener);
		btnDown.setOnTouchListener(cloudListener);
		btnLeft.setOnTouchListener(cloudListener);
		btnRight.setOnTouchListener(cloudListener);
		
		title_left_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] title_left_image click");
				if (sm != null) {
					sm.showMenu();
				}
			}
		});

		title_right_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] title_right_image click");
				// The flag is set right after launching so repeated taps cannot stack screens; the
				// orientation is locked to portrait while the other screen is open and unlocked
				// again in onActivityResult.
				if (!bShowDeviceListTable) {
					Intent intent = new Intent(con, AcSelectDevice.class);
					startActivityForResult(intent, ACTION_TO_SELECT);
					bShowDeviceListTable = true;
					setScreenOrientationSensor(false);
				}
			}
		});

		menu_capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] menu_capture click");
				try {
					// Any exception from the snapshot is printed and swallowed, so a failed
					// capture leaves the screen unchanged.
					canvas[index].Snap(OptionInfo.CaptureMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		menu_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] menu_record click");
				try {
					canvas[index].startRecordVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		menu_cloud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] menu_cloud click");
				handlePtzClick();
			}
		});

		menu_stream.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] ########## menu_stream click");
				final String[] typeArr_stream = con.getResources().getStringArray(R.array.streamType);
				// Only the first two entries of the streamType array are offered. The checked row
				// is the canvas's current stream type, and the chosen position is passed straight
				// to setMediaStreamType, so positions 0 and 1 are used directly as stream type
				// values.
				AlertDialog dialog1 = new AlertDialog.Builder(con).setTitle(R.string.main_category_preview).setSingleChoiceItems(new String[] { typeArr_stream[0], typeArr_stream[1] },
						canvas[index].getMediaStreamType(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { // which是被选中的位置
								 canvas[index].setMediaStreamType(which);
								 canvas[index].imgView.setScaleType(ScaleType.FIT_XY);
								dialog.dismiss();
							}
						}).show();
				dialog1.show();
			}
		});

		menu_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] menu_sound click");
				handleSoundClick(index);
			}
		});

		menu_talk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(Tag, "[onClick] menu_talk click");
				handlePPTalkClick();
			}
		});

		menu_eptz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		btnZoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the zoom, focus and aperture buttons opens a popup of two buttons whose
				// view ids are the two PTZ action codes; PtzClick switches on those ids.
				showPTZView(R.drawable.ptz_enlarge_big, R.drawable.ptz_enlarge_narrow,
						Constant.ACTION_ZOOMADD, Constant.ACTION_ZOOMReduce);
			}
		});
		btnFocus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPTZView(R.drawable.ptz_focus_big, R.drawable.ptz_focus_narrow,
						Constant.ACTION_FOCUSADD, Constant.ACTION_FOCUSReduce);
			}
		});
		btnAperture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPTZView(R.drawable.ptz_aperture_narrow, R.drawable.ptz_aperture_big,
						Constant.ACTION_Circle_Add, Constant.ACTION_Circle_Reduce);
			}
		});

		// 分屏
		home_four_windows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected canvas is set to the sub stream before the grid is built.
				canvas[index].imgView.setScaleType(ScaleType.FIT_XY);
				canvas[index].setMediaStreamType(Constant.SUB_STREAM_TYPE);
				menu_stream.setVisibility(View.GONE);
				isSinglePlayView = false;
				// canvas() lays out the grid and also stores the mode in optionInfo.playViewTotal,
				// which later re-layouts and the return from single view reuse.
				canvas(Constant.PREVIEW_MODE_FOUR);
			}
		});
		home_nine_windows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				canvas[index].imgView.setScaleType(ScaleType.FIT_XY);
				canvas[index].setMediaStreamType(Constant.SUB_STREAM_TYPE);
				menu_stream.setVisibility(View.GONE);
				isSinglePlayView = false;
				canvas(Constant.PREVIEW_MODE_NINE);
			}
		});

		home_sixteen_windows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				canvas[index].imgView.setScaleType(ScaleType.FIT_XY);
				canvas[index].setMediaStreamType(Constant.SUB_STREAM_TYPE);
				menu_stream.setVisibility(View.GONE);
				isSinglePlayView = false;
				canvas(Constant.PREVIEW_MODE_SIXTEEN);
			}
		});
		home_favorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A favorite can be added only while the selected canvas's player status is
				// STATUS_PLAYING. A deep copy is passed so the other screen cannot change devInfos.
				if (!isShowFavoriteAc) {
					if (canvas[index].getPlayerStatus() == Constant.STATUS_PLAYING) {
						// Only reached when the player status is STATUS_PLAYING.
						DevInfo info = DevInfo.DeepCopy(devInfos[index]);
						Intent in = new Intent(con, AcSelectFavorite.class);
						in.putExtra("devinfo", info);
						startActivityForResult(in, ACTION_TO_SELECT);
						 // Cleared only when onActivityResult receives result code 119, so until
						 // then further taps on the favorite button do nothing.
						 isShowFavoriteAc = true;
						 setScreenOrientationSensor(false);
					} else {
						Show.toast(con, R.string.preview_addfav);
					}
				}
			}
		});
	}

	private void setScreenOrientationSensor(boolean isSensor) {
		// With true, rotation follows the sensor and the screen is kept on; with false, the
		// activity is locked to portrait. False is passed when leaving for a selection screen and
		// true when one of the handled results comes back.
		if (isSensor) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/** 初始化数据 */
	private void initData() {
		// One instance of each listener and callback is shared by every canvas; the click listener
		// reads the canvas index from the view tag and the callbacks compare msg.what with the
		// selected index.
		CanvasClickListener addClickListener = new CanvasClickListener();
		SoundCallback soundCallback = new SoundCallback();
		RecordCallback recordCallback = new RecordCallback();
		TalkCallback talkCallback = new TalkCallback();
		for (int i = 0; i < canvas.length; i++) {
			 // width and height are still zero here because setLand has not run yet; real sizes
			 // are applied later by layout() from the pre-draw listener. bCanvasBindDev tells each
			 // canvas whether a saved binding exists for its id.
			 canvas[i] = new VideoCanvas(con, width, height, false, i ,false,bCanvasBindDev(i));
			 ci[i] = new CanvasInfo();
			 // Canvases are added in index order, so a later canvas draws over an earlier one
			 // until selectCanvas lifts the selected one with bringToFront.
			 preViewParent.addView(canvas[i].getView());

			 canvas[i].setSoundCallback(soundCallback);
			 canvas[i].setRecordCallback(recordCallback);
			 canvas[i].setTalkCallBack(talkCallback);
			 canvas[i].setCanvasOnClicKListener(addClickListener);
		}
		// setConfiguration calls setLand again right after this, and that call's listener replaces
		// the one registered here.
		setLand(isLand);
	}

	private boolean bCanvasBindDev(final int canvasId) {
		// Linear search of appMain.canvasChnInfoList for an entry with this canvas id; a null or
		// empty list gives false, and a duplicate id makes no difference.
		boolean bBind = false;
		if (null != appMain.canvasChnInfoList 
				&& !appMain.canvasChnInfoList.isEmpty()) {
			for (int i = 0; i < appMain.canvasChnInfoList.size(); i++) {
				if (appMain.canvasChnInfoList.get(i).canvasId == canvasId) {
					bBind = true;
					break;
				}
			}
		}
		return bBind;
	}

	/**
	 * 开始解码播放
	 * 
	 * @param canvasId
	 *            窗口
	 * @param devInfo
	 *            参数
	 */
	public void startCanvasPlay(int canvasId, DevInfo devInfo) {
		// A canvas that is already running, or any canvas given a null devInfo, is stopped and has
		// its refresh flag cleared, so passing null simply empties that canvas.
		if (canvas[canvasId].getCanvasStatus() || devInfo == null) {
			canvas[canvasId].stopPlay(true);
			canvas[canvasId].setBrefresh(false);
		}
		if (devInfo == null) {
			LogOut.e(Tag, "[startCanvasPlay] error! devInfo == null canvasId=" + canvasId);
		} else {
			// Playback is built from a CanvasChnInfo made from the DevInfo, and audio is switched
			// off afterwards so sound only starts when handleSoundClick is used.
			CanvasChnInfo canvasChnInfo = new CanvasChnInfo(devInfo);
			LogOut.d(Tag, "========= addr:" + canvasChnInfo.devAddr + " devChn: "
					+ canvasChnInfo.devChn + " canvasId=" + canvasId);
			canvas[canvasId].startPreviewPlay(canvasChnInfo);
			canvas[canvasId].setAudioOpen(false);
		}
	}

	/**
	 * 四至
	 */
	private Rect getPreViewParams() {
		// Returns the selected canvas's visible bounds in screen coordinates; handleActionUP
		// passes them to the toast and showPopuWindow uses them to place the popup.
		Rect rect = new Rect();
		canvas[index].getView().getGlobalVisibleRect(rect);
		return rect;
	}

	public int getSelectCanvasIndex() {
		return index;
	}

	/**
	 * 重新布局,主要是横竖屏切换
	 * 
	 * @param isLand
	 */
	private void setLand(boolean isLand) {
		Log.i("fgPreview", "[setLand] isLand=" + isLand
				+ ", isSinglePlayView=" + isSinglePlayView);
		this.isLand = isLand;
		RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) preViewParent.getLayoutParams();
		WindowManager wm = con.getWindowManager();
		// Display size in pixels for the current rotation; the field height is later used to place
		// the PTZ popup and the direction toast.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Margins are given in pixels: 1 above and below in landscape, 15 in portrait.
		if (isLand) {
			layoutP.topMargin = 1;
			layoutP.bottomMargin = 1;
		} else {
			layoutP.topMargin = 15;
			layoutP.bottomMargin = 15;
		}

		preViewParent.setLayoutParams(layoutP);
		ViewTreeObserver vto = preViewParent.getViewTreeObserver();
		// One listener serves: the last call's replaces it.
		if (preDrawListener != null)
			vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The parent's real size is only known at draw time, so laying the canvases out is
				// deferred to this callback instead of happening in setLand.
				int hight = preViewParent.getHeight();
				int width = preViewParent.getWidth();
				// The canvases are re-laid out when the width or the height differs from the
				// last laid-out size. Returning true lets the frame draw either way.
				if (width != playWidth || playHeight != hight) {
					playHeight = hight;
					playWidth = width;
					// Single view keeps showing the selected canvas enlarged; otherwise the saved
					// grid mode is rebuilt, and a playViewTotal that matches none of the four
					// cases lays nothing out.
					if (isSinglePlayView) {
						canvasToOne(index);
					} else {
						switch (appMain.optionInfo.playViewTotal) {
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
					// Reselecting after layout restores the highlight and brings the selected
					// canvas back in front.
					selectCanvas(index);
				}
				return true;
			}
		});
	}

	/**
	 * 窗口声音开关
	 * 
	 * @param index
	 */
	public void handleSoundClick(int index) {
		try {
			// Audio is toggled only while the canvas is playing; otherwise it is forced off and
			// the user is told to pick a playing canvas. The parameter shadows the index field.
			if (canvas[index].isPlaying()) {
				boolean isopen = !canvas[index].isAudioOpen();
				Log.v(Tag, "####### 音频开关,isopen=" + isopen);
				canvas[index].setAudioOpen(isopen);
			} else {
				canvas[index].setAudioOpen(false);
				Show.toast(con, R.string.no_select_played);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 云台事件处理监听
	 */
	public void handlePtzClick() {
		// 单画面,更新流,切换窗口,结束云台
		if (isSinglePlayView && isShowPtz) {
			// First branch: PTZ is on in single view, so this returns to the saved grid, sets the
			// selected canvas back to the sub stream, lets the sliding menu open from anywhere,
			// and turns PTZ off. Second branch: PTZ is off, so the selected canvas is enlarged,
			// the menu responds only to edge drags so swipes on the video are not taken, and PTZ
			// is turned on. With PTZ on outside single view, neither branch runs.
			menu_stream.setVisibility(View.GONE);
			isSinglePlayView = false;
			this.canvas(appMain.optionInfo.playViewTotal);
			canvas[index].setMediaStreamType(Constant.SUB_STREAM_TYPE);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			setCloudPtz(false);
		} else if (!isShowPtz) {
			// 画布至一屏更新窗口,云台
			menu_stream.setVisibility(View.VISIBLE);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			canvasToOne(index);
			setCloudPtz(true);
		}
	}

	/**
	 * 对讲事件监听
	 */
	public void handlePPTalkClick() {
		// Only one canvas may talk at a time. If any canvas is talking, the tap stops it when it
		// is the selected one and only shows a toast otherwise; talk starts on the selected canvas
		// only when no canvas is talking.
		for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
			if (canvas[i].isTalking()) {
				if (i == index) {
					canvas[i].stopTalk();
				} else {
					Show.toast(con,R.string.preview_talk_already_opend);
				}
				return;
			}
		}
		try {
			canvas[index].startTalk();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 选中 */
	private void selectCanvas(int index) {
		// The field is updated before the loop; the menu handlers and the Handler callbacks all
		// act on whichever canvas it names.
		this.index = index;
		for (int i = 0; i < canvas.length; i++) {
			if (index == i) {
				canvas[i].setHightLight(true);
				canvas[i].getView().bringToFront();
				// 保留声音
				if (canvas[i].isPlaying()) {
					// The selected canvas keeps its current audio state by setting it again, while
					// the loop closes audio on every other playing canvas, so only the selected
					// one is heard.
					boolean isopen = canvas[i].isAudioOpen();
					canvas[i].setAudioOpen(isopen);
				}
			} else {
				canvas[i].setHightLight(false);
				// 关闭非选中
				if (canvas[i].isPlaying()) {
					canvas[i].closeAudio();
				}
			}
		}
	}

	/** 画布全屏 */
	private void canvasToOne(int index) {
		// In portrait the enlarged view is 4/5 of the width high and centred vertically. For
		// example, playWidth 1080 and playHeight 1200 give h = 864 and m = 600 - 432 = 168. In
		// landscape it fills the whole parent.
		isSinglePlayView = true;
		int w = playWidth;
		int h = isLand ? playHeight : w * 4 / 5;
		int m = (playHeight / 2) - (h / 2);
		if (!isLand) {
			// 选中窗口铺满,其余窗口区域大小为0
			for (int i = 0; i < canvas.length; i++) {
				if (i == index) {
					layout(canvas[i], ci[i], 0, m, w, h);
					canvas[index].imgView.setScaleType(ScaleType.FIT_XY);
					canvas[index].setCanvasMode(1);
				} else {
					// Every other canvas collapses to zero size at 0,0, and its hit-test box
					// shrinks to that point.
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}
			}
		} else {
			for (int i = 0; i < canvas.length; i++) {
				if (i == index) {
					layout(canvas[i], ci[i], 0, 0, w, h);
					canvas[index].imgView.setScaleType(ScaleType.FIT_XY);
				} else {
					layout(canvas[i], ci[i], 0, 0, 0, 0);
				}
			}
		}
	}

	/** 分屏N */
	private void canvas(int totalView) {
		Log.i(Tag, "[canvas] totalView=" + totalView);
		showControlBtn(false);
		isShowPtz = false;
		appMain.optionInfo.playViewTotal = totalView;
		// If the selected canvas falls outside the new grid, selection moves to canvas 0 first.
		if (index > totalView - 1) {
			selectCanvas(0);
		}
		// Cells per row is the integer square root: 4 gives 2, 9 gives 3 and 16 gives 4. A
		// non-square total is truncated; for example, 6 gives 2.
		int line = (int) Math.sqrt(totalView);
		int w = playWidth / line;
		// In landscape the cells split the parent height; in portrait each cell is 5/6 of its
		// width high and the grid is centred vertically. For example, four cells with playWidth
		// 1080 and playHeight 1200 give w = 540, h = 450 and m = (1200 - 900) / 2 = 150.
		int h = isLand ? playHeight / line : w * 5 / 6;
		int m = (playHeight - h * line) / 2;
		// j is the column and k the row; every line placements, addCount wraps to the next row. In
		// a nine-cell grid, canvas 3 lands at j = 0, k = 1.
		int j = 0, k = 0, addCount = 0;
		for (int i = 0; i < canvas.length; i++) {
			if (i > totalView - 1) {
				// Canvases beyond the chosen total collapse to zero size.
				layout(canvas[i], ci[i], 0, 0, 0, 0);
			} else {
				layout(canvas[i], ci[i], j * w, k * h + m, w, h);
				j++;
				addCount += 1;
				if (addCount % line == 0) {
					k++;
					j = 0;
				}
				canvas[i].setCanvasMode(totalView);
				canvas[i].imgView.setScaleType(ScaleType.FIT_XY);
			}
		}
	}

	private void layout(VideoCanvas vc, CanvasInfo ci, int left, int top, int w, int h) {
		// Keeps each canvas's on-screen placement and its ci hit-test box in step. The box is in
		// preViewParent coordinates, the same ones touch events report.
		vc.setPosition(left, top);
		vc.setSize(w, h);

		ci.left = left;
		ci.right = left + w;
		ci.top = top;
		ci.bottom = top + h;
	}

	/** 检测用户触屏所在窗口 */
	private int getCanvasIndexByPos(float x, float y) {
		// Returns the first enabled canvas whose box contains the point, or -1. Edges are
		// inclusive, so on a shared edge the lower index wins: in a two-column grid with w = 540,
		// x = 540 selects the left canvas.
		int dexCanvas = -1;
		for (int i = 0; i < canvas.length; i++) {
			if (ci[i] == null)
				continue;
			// canvas处于显示状态
			if (canvas[i].isEnable()) {
				if (x >= ci[i].left && x <= ci[i].right) {
					if (y >= ci[i].top && y <= ci[i].bottom) {
						return i;
					}
				}
			}
		}
		return dexCanvas;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This listener is attached only to preViewParent in setListeners.
		if (v.getId() == R.id.preview_parent) {
			// ACTION_MASK strips the pointer index, so a second finger's down and up events are
			// recognised.
			mMotionEvent = event.getAction() & MotionEvent.ACTION_MASK;
			switch (mMotionEvent) {
			case MotionEvent.ACTION_DOWN: // 选中触屏所在窗口
				handleViewActionDown(event);
				Log.d(Tag, "[onTouch]  ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d(Tag, "[onTouch]  ACTION_MOVE");
				// A long press is only checked when a MOVE event arrives, measured against the
				// saved down time and position.
				handleLongPressed(event);
				handleActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				Log.d(Tag, "[onTouch]  ACTION_UP");
				handleActionUP(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				bMultiTouch = true;
				if (!isShowPtz && isSinglePlayView) {
					Log.d(Tag, "[onTouch]  ACTION_POINTER_DOWN");
					// MATRIX scale type hands the image to the canvas's zoom helper; this only
					// happens in single view with PTZ off.
					canvas[index].imgView.setScaleType(ScaleType.MATRIX);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				bMultiTouch = false;
				Log.d(Tag, "[onTouch]  ACTION_POINTER_UP");
				break;
			}
			// Every event is forwarded to the zoom handler, which only acts while the image is in
			// MATRIX mode.
			handleImgViewZoom(canvas[index], event);
		}
		// All touches are consumed, so the parent keeps receiving the MOVE and UP events of the
		// gesture.
		return true;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	private float action_down_x;
	private float action_down_y;
	private long action_down_time;
	/** 手指按下事件 */
	public void handleViewActionDown(MotionEvent event) {
		// The down position and time are the reference for the long-press test and the PTZ drag
		// direction.
		action_down_x = event.getX();
		action_down_y = event.getY();
		action_down_time = event.getEventTime();
		int i = getCanvasIndexByPos(action_down_x, action_down_y);
		if (i != -1) {
			// doubleClickCanvas runs before selectCanvas because it compares the tapped canvas
			// with the previously selected index, so the first tap on another canvas only selects
			// it.
			doubleClickCanvas(i);
			selectCanvas(i);
		}
	}

	/**
	 * 长按事件监听
	 */
	public void handleLongPressed(MotionEvent event) {
		// PTZ模式下不处理长按事件
		if (isShowPtz) {
			// In PTZ mode drags mean pan/tilt, so a long press is not looked for.
			return;
		}
		// 多点触控下不处理长按事件
		if (bMultiTouch) {
			return;
		}
		float this_x = event.getX();
		float this_y = event.getY();
		long this_time = event.getEventTime();
		// 500 ms is the hold time; isLongPressed also requires the finger to stay within 50 px of
		// the down point.
		if (isLongPressed(action_down_x, action_down_y, this_x, this_y,
				action_down_time, this_time, 500)) {
			Log.d(Tag, "####### handleLongPressed ");
			int index = getCanvasIndexByPos(action_down_x, action_down_y);
			// Stops the held canvas if it is running. If it has a saved binding, its refresh flag
			// is set so the next tap on it replays the binding instead of opening the device list,
			// and its DevInfo is dropped.
			if (index != -1 && canvas[index].getCanvasStatus()) {
				canvas[index].stopPlay(false);
				canvas[index].setBrefresh(false);
				for (int i = 0; i < appMain.canvasChnInfoList.size(); i++) {
					CanvasChnInfo canvasChn = appMain.canvasChnInfoList.get(i);
					if (canvasChn.canvasId == index) {
						canvas[index].setBrefresh(true);
						if (devInfos[index] != null) {
							devInfos[index] = null;
						}
						break;
					}
				}
			}
		}
	}

	/** 手指移动事件,云台模式下判断滑动方向 */
	public void handleActionMove(MotionEvent event) {
		float this_x = event.getX();
		float this_y = event.getY();
		if (isShowPtz) {
			// Vertical movement is tested first, and a diagonal is chosen only when both axes pass
			// the 120 px offset. For example, moving 150 px left and 130 px up gives MD_LEFT_UP,
			// while 130 px down and 40 px right gives MD_DOWN. Movements under 120 px on both axes
			// leave the direction unchanged. Each later MOVE can overwrite it, measured from the
			// down point.
			if ((this_y - action_down_y) > OFFSET_VAULE) {
				// Clearing count cancels a pending double-tap once the drag becomes a direction.
				count = 0;
				if ((this_x - action_down_x) > OFFSET_VAULE) {
					System.out.println("已进入右下方向");
					moveDirection = Constant.MD_RIGHT_DOWN;
				} else if ((action_down_x - this_x) > OFFSET_VAULE) {
					moveDirection = Constant.MD_LEFT_DOWN;
				} else {
					moveDirection = Constant.MD_DOWN;
				}
			} else if ((action_down_y - this_y) > OFFSET_VAULE) {
				count = 0;
				if ((this_x - action_down_x) > OFFSET_VAULE) {
					System.out.println("已进入右上方向");
					moveDirection = Constant.MD_RIGHT_UP;
				} else if ((action_down_x - this_x) > OFFSET_VAULE) {
					moveDirection = Constant.MD_LEFT_UP;
				} else {
					moveDirection = Constant.MD_UP;
				}
			} else if ((this_x - action_down_x) > OFFSET_VAULE) {
				count = 0;
				moveDirection = Constant.MD_RIGHT;
			} else if ((action_down_x - this_x) > OFFSET_VAULE) {
				count = 0;
				moveDirection = Constant.MD_LEFT;
			}
		}
	}

	public void handleActionUP(MotionEvent event) {
		// 云台滑动
		if (moveDirection != -1) {
			// A direction set during the drag is acted on once per release: a toast placed from
			// the screen height and canvas bounds, then a move with the configured PtzLen.
			Rect rect = getPreViewParams();
			Show.toast(con, height, rect, moveDirection, isLand);
			// The stop is sent 1000 ms later to whatever canvas is selected at that moment.
			canvas[index].setPTZ(moveDirection, appMain.optionInfo.PtzLen);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canvas[index].setPTZ(Constant.MD_STOP, 0);
				}
			}, 1000);
			// Resetting to -1 makes the next release without a qualifying drag do nothing.
			moveDirection = -1;
		}
	}
	
	/** 多点触控缩放 */
	public void handleImgViewZoom(VideoCanvas vc, MotionEvent event) {
		// 多点触控,是否需要放大缩小
		if (!isShowPtz && isSinglePlayView	&& vc.imgView.getScaleType() == ScaleType.MATRIX) {
			// When the zoom helper reports true, the image goes back to FIT_XY, which ends matrix
			// mode until the next second-finger down.
			if (vc.deal.set(vc.imgView, event)) {
				vc.imgView.setScaleType(ScaleType.FIT_XY);
			}
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setConfiguration(newConfig);
	}

	/**
	 * 更新配置信息
	 */
	private void setConfiguration(Configuration newConfig) {
		DisplayMetrics dm = new DisplayMetrics();
		con.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Landscape hides the title, menu and function bars, shows the content and locks the
		// sliding menu; portrait restores all of them and re-enables sliding.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			this.function_layout.setVisibility(View.GONE);
			this.menu_layout.setVisibility(View.GONE);
			titie_layout.setVisibility(View.GONE);
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
		} else {
			isLand = false;
			this.function_layout.setVisibility(View.VISIBLE);
			this.menu_layout.setVisibility(View.VISIBLE);
			titie_layout.setVisibility(View.VISIBLE);
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
		}
		// Window flags change first; setLand then re-registers the pre-draw listener, and the
		// resulting size change triggers a re-layout.
		fullScreenChange(isLand);
		setLand(isLand);
	}

	/**
	 * 是否全屏
	 * 
	 * @param fullScreen
	 */
	private void fullScreenChange(boolean fullScreen) {
		Window window = con.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!fullScreen) {
			// Leaving full screen clears FLAG_FULLSCREEN in the attributes and drops
			// FLAG_LAYOUT_NO_LIMITS, so content again stays inside the system bars; the other
			// branch does the reverse.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private int count;
	private long fTime;
	private Handler clickHandler = new Handler();

	private boolean doubleClickCanvas(int n) {
		// Only taps on the canvas that is already selected count.
		if (count == 0 && index == n) {
			count++;
			fTime = System.currentTimeMillis();
			// run() resets count 200 ms after the first tap, so a second tap only counts as a
			// double-tap inside that window.
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == n) {
			// 两次点击小于500ms，也就是连续点击
			if (System.currentTimeMillis() - fTime < 500) {
				canvas[n].imgView.setScaleType(ScaleType.FIT_XY);
				// A double-tap toggles between single view of the tapped canvas and the saved
				// grid; going back to the grid also returns the selected canvas to the sub stream
				// and turns PTZ off.
				if (!isSinglePlayView) {
					isSinglePlayView = true;
					menu_stream.setVisibility(View.VISIBLE);
					singleViewIndex = n;
					canvasToOne(n);
				} else {
					isSinglePlayView = false;
					menu_stream.setVisibility(View.GONE);
					canvas[index].setMediaStreamType(Constant.SUB_STREAM_TYPE);
					this.canvas(appMain.optionInfo.playViewTotal);
					setCloudPtz(false);
				}
				return false;
			} else {
				count = 0;
				return true;
			}
		}
		return true;
	}

	/**
	 * 滑动画面切换通道 start_x 滑动的开始时x坐标 end_x 滑动的结束x坐标
	 */
	private int handleSwitchCanvas(float start_x, float end_x, boolean isSingleView) {
		if (isSingleView) {
			int i = singleViewIndex;
			float dx = end_x - start_x;
			int totalView = appMain.optionInfo.playViewTotal;
			Log.v(Tag, "[handleSwitchCanvas]  Move i=" + i + ",dx=" + dx
					+ ",totalView =" + totalView);
			if (dx > 200) {
				// 右拉
				int next = i - 1;
				if (next >= 0) {
					canvas[next].imgView.setScaleType(ScaleType.FIT_XY);
					singleViewIndex = next;
					canvasToOne(next);
					selectCanvas(next);
				}
			} else if (dx < -200) {
				// 左拉
				int next = i + 1;
				if (next < totalView) {
					canvas[next].imgView.setScaleType(ScaleType.FIT_XY);
					singleViewIndex = next;
					canvasToOne(next);
					selectCanvas(next);
				}
			}
		}
		return 0;
	}

	// 双击计时结束,重置点击次数
	@Override
	public void run() {
		count = 0;
	}

	@Override
	public void onResume() {
		Log.v(Tag, "######### FgPreview onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.v(Tag, "######### FgPreview onPause");
		// 关闭云台PTZ界面
		dismissWindowPtz();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.v(Tag, "######### FgPreview onStop");
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v(Tag, "######### FgPreview bShow=" + !hidden);
		// When shown, the canvas bindings are reloaded from CanvasBindDevInfo.xml in the app's
		// data directory, and each idle canvas's refresh flag is set by whether it is bound. When
		// hidden, the current selections are saved to the application.
		if (!hidden) {
			String canvasBindInfoPath = "//data//data//" + appMain.getPackageName()
					+ "//CanvasBindDevInfo.xml";
			appMain.canvasChnInfoList = CanvasBindDevInfo.Read(canvasBindInfoPath);
			for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
				boolean bBind = bCanvasBindDev(i);
				if (!canvas[i].getCanvasStatus())
					canvas[i].setBrefresh(bBind);
			}
		} else {
			if (null != devInfos) {
				for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
					if (null != devInfos[i]) {
						// Null entries are skipped, so a slot cleared here keeps its earlier entry
						// in mPrevDevInfos.
						appMain.mPrevDevInfos[i] = DevInfo.DeepCopy(devInfos[i]);
					}
				}
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		Log.v(Tag, "######### FgPreview destroy");
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		 Log.v(Tag, "######### FgPreview onAttach");
		super.onAttach(activity);
	}

	/**
	 * 所有通道停止预览
	 */
	public void destroy() {
		for (int i = 0; i < canvas.length; i++) {
			canvas[i].stopPlay(false);
		}
	}

	/**
	 * 点击停止all Preview
	 */
	public void handleClickStopPreview() {
		// Works as a toggle: if any canvas is running, every running canvas is marked for refresh
		// and stopped; if none was running, preview restarts from the saved mPrevDevInfos.
		int counter = 0;
		for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
			if (canvas[i].getCanvasStatus()) {
				canvas[i].setBrefresh(true);
				canvas[i].stopPlay(true);
				counter++;
			}
		}
		if (counter == 0) {
			startPreview(appMain.mPrevDevInfos);
		}
	}

	/**
	 * 所有通道停止预览
	 */
	public void stopPreview() {
		for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
			canvas[i].stopPlay(false);
		}
		m_bStop = true;
	}

	/**
	 * 指定画布重置预览
	 *
	 */
	public int resetPreview(int canvasId) {
		LogOut.d(Tag, "[resetPreview] ################# 刷新重置");
		 // The method returns -1 only when there is no binding list; it returns 0 both when the
		 // canvas was replayed and when no binding matched.
		 if (appMain.canvasChnInfoList != null) {
			 if (devInfos == null) {
				 devInfos = new DevInfo[Constant.MAX_PREVIEW_NUM];
			 }
			 for (int i = 0; i < appMain.canvasChnInfoList.size(); i++) {
				 CanvasChnInfo canvasChn = appMain.canvasChnInfoList.get(i);
				 if (canvasChn.canvasId == canvasId) {
					 canvas[canvasId].stopPlay(true);
					 // The canvas's current stream type is written into the binding before
					 // replaying, so a reset keeps the stream the user chose.
					 canvasChn.streamType = canvas[canvasId].getMediaStreamType();
					 Log.d(Tag, "[resetPreview]: "+canvasChn.devAddr+":"+canvasChn.devPort+
							 " devChn="+canvasChn.devChn+" canvasId="+canvasChn.canvasId);
					 canvas[canvasId].startPreviewPlay(canvasChn);
					 canvas[canvasId].setAudioOpen(false);
					 // The DevInfo slot is rebuilt from the binding, so the favorite button and
					 // onHiddenChanged see the replayed device.
					 devInfos[canvasId] = canvasChn.canvasChnInfoToDevInfo();
					 return 0;
				 }
			}
		 } else {
			 return -1;
		 }
		 return 0;
	}	
	
	/**
	 * 当前是否有预览画面
	 * 
	 */
	public boolean hasCanvasChnPreview() {
		boolean bRet = false;
		for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
			if (canvas[i].getCanvasStatus()) {
				bRet = true;
				break;
			}
		}
		return  bRet;
	}
	/**
	 * 启动指定通道集合的预览
	 * 
	 * @param stDevInfos
	 *            通道
	 */
	public void startPreview(final DevInfo[] stDevInfos) {
		if (appMain.canvasChnInfoList != null) {
			// Every canvas is stopped first. With an empty binding list nothing restarts, and
			// devInfos keeps its old array.
			for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
				canvas[i].stopPlay(true);
			}
			int size = appMain.canvasChnInfoList.size();
			Log.d(Tag, "[startPreview] size = " + size);
			if (size != 0) {
				// The caller's array is adopted by reference, not copied.
				devInfos = stDevInfos;
				if (devInfos == null) {
					LogOut.e(Tag, "error! devInfos = null");
					return;
				}
				// One startCanvasPlay per entry; a null entry leaves that canvas stopped.
				for (int i = 0; i < devInfos.length; i++) {
					startCanvasPlay(i, devInfos[i]);
				}
			}
		} else {
			LogOut.e(Tag, "error! appMain.canvasChnInfoList = null");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK restarts every canvas from AcSelectDevice.devInfos and unlocks rotation.
		if (requestCode == ACTION_TO_SELECT && resultCode == Activity.RESULT_OK) {
			Log.d(Tag, "[onActivityResult] resultCode = RESULT_OK");
			selectCanvas(index);
			startPreview(AcSelectDevice.devInfos);
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		} else if (requestCode == ACTION_TO_SELECT  && resultCode == 85) {
			// Result code 85 plays AcSelectDevice.devInfo on the selected canvas only and records
			// it in that slot.
			selectCanvas(index);
			devInfos[index] = AcSelectDevice.devInfo;
			startCanvasPlay(index, AcSelectDevice.devInfo);
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		} else if (requestCode == ACTION_TO_SELECT && resultCode == 102) {
			// This result only clears the device-list flag and unlocks rotation.
			Log.i(Tag, "[onActivityResult] resultCode == 0x66");
			bShowDeviceListTable = false;
			setScreenOrientationSensor(true);
		} else if (requestCode == ACTION_TO_SELECT && resultCode == 119) {
			// This result closes out the favorite screen: its flag is cleared so the favorite
			// button works again.
			Log.i(Tag, "[onActivityResult] resultCode == 0x77");
			isShowFavoriteAc = false;
			setScreenOrientationSensor(true);
		} else {
			// Any other result code leaves both flags and the portrait lock as they are.
			Log.i(Tag, "[onActivityResult] resultCode =" + resultCode);
		}
	}

	public void showSelectDeviceList() {
		if (!bShowDeviceListTable) {
			Intent intent = new Intent(con, AcSelectDevice.class);
			// Asks for a single device for the currently selected canvas, passing its index as
			// canvasID.
			intent.putExtra("isSingleSelect", true);
			intent.putExtra("canvasID", index);
			LogOut.v(Tag, "[showSelectDeviceList] canvasID = " + index);
			startActivityForResult(intent, ACTION_TO_SELECT);
			bShowDeviceListTable = true;
			setScreenOrientationSensor(false);
		}
	}

	/**
	 * 取得指定通道的播放状态
	 * 
	 * @param canvasId
	 *            指定通道
	 * @return 播放状态
	 */
	public int getPlayerStatus(int canvasId) {
		// Returns 0 when the slot has no canvas; CloudListener compares the result with
		// STATUS_PLAYING.
		if (canvas[canvasId] != null) {
			return canvas[canvasId].getPlayerStatus();
		} else {
			return 0;
		}
	}

	class CanvasClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The view tag is read as the canvas index. A tap on another canvas only selects it. A
			// tap on the selected canvas either replays its saved binding, when its refresh flag
			// is set, or opens the device list.
			int tag = (Integer) v.getTag();
			if (index != tag) {
				index = tag;
				selectCanvas(index);
			} else {
				selectCanvas(index);
				if (canvas[index].brefresh) {
					resetPreview(index);
				} else {
					showSelectDeviceList();
				}
			}
		}
	}

	class SoundCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages about canvases other than the selected one are ignored, so the icon always
			// reflects the selected canvas; a Boolean true in obj shows the highlighted icon.
			// Returning false leaves the message unmarked as handled.
			if (msg.what == index) {
				if ((Boolean) msg.obj) {
					menu_sound.setImageResource(R.drawable.liveperview_soundoff_h);
				} else {
					menu_sound.setImageResource(R.drawable.liveperview_soundoffy);
				}
			}
			return false;
		}
	};

	class TalkCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Same pattern as SoundCallback, for the talk icon.
			if (msg.what == index) {
				if ((Boolean) msg.obj) {
					menu_talk.setImageResource(R.drawable.liveperview_talkoff_h);
				} else {
					menu_talk.setImageResource(R.drawable.liveperview_talkoff);
				}
			}
			return false;
		}
	};

	class RecordCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Same pattern as SoundCallback, for the record icon.
			if (msg.what == index) {
				if ((Boolean) msg.obj) {
					menu_record.setImageResource(R.drawable.liveperview_video_h);
				} else {
					menu_record.setImageResource(R.drawable.liveperview_video);
				}
			}
			return false;
		}
	};

	class CloudListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// PTZ arrows act only while the selected canvas's player status is STATUS_PLAYING. In
			// that case false is returned so the button's own press handling still runs; otherwise
			// the touch is consumed.
			int ret = getPlayerStatus(index);
			if (ret == Constant.STATUS_PLAYING) {
				int action = event.getAction();
				try {
					switch (v.getId()) {
					case R.id.btn_up:
						ExcuteCommand(btnUp, R.drawable.btn_ptz_up, R.drawable.btn_ptz_up_h, action, Constant.MD_UP);
						break;
					case R.id.btn_left:
						ExcuteCommand(btnLeft, R.drawable.btn_ptz_left, R.drawable.btn_ptz_left_h, action, Constant.MD_LEFT);
						break;
					case R.id.btn_down:
						ExcuteCommand(btnDown, R.drawable.btn_ptz_down, R.drawable.btn_ptz_down_h, action, Constant.MD_DOWN);
						break;
					case R.id.btn_right:
						ExcuteCommand(btnRight, R.drawable.btn_ptz_right, R.drawable.btn_ptz_right_h, action, Constant.MD_RIGHT);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			return true;
		}
	}

	class PtzClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view's id is the PTZ action code set by showPTZView; each action is sent
			// at speed 9.
			switch (v.getId()) {
			case Constant.ACTION_ZOOMReduce:
				canvas[index].player.SetPtzEx(Constant.ACTION_ZOOMReduce, 9);
				break;
			case Constant.ACTION_ZOOMADD:
				canvas[index].player.SetPtzEx(Constant.ACTION_ZOOMADD, 9);
				break;
			// focus+和focus-
			case Constant.ACTION_FOCUSADD:
				canvas[index].player.SetPtzEx(Constant.ACTION_FOCUSADD, 9);
				break;
			case Constant.ACTION_FOCUSReduce:
				canvas[index].player.SetPtzEx(Constant.ACTION_FOCUSReduce, 9);
				break;
			// aperture小和大
			case Constant.ACTION_Circle_Add:
				canvas[index].player.SetPtzEx(Constant.ACTION_Circle_Add, 9);
				break;
			case Constant.ACTION_Circle_Reduce:
				canvas[index].player.SetPtzEx(Constant.ACTION_Circle_Reduce, 9);
				break;
			}
			// A stop is posted 1000 ms after the click, addressed to whichever canvas is selected
			// when it runs.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canvas[index].player.SetPtzEx(Constant.MD_STOP, 0);
				}
			}, 1000);
		}
	}

	/**
	 * ptz控制,4个按钮点击事件
	 */
	private void ExcuteCommand(View btn, int bg0, int bg1, int action, byte command) {
		// Only ACTION_DOWN starts a move at speed 5 and shows the pressed background. Every other
		// action, including MOVE, sends MD_STOP and restores the normal background.
		if (action == MotionEvent.ACTION_DOWN) {
			btn.setBackgroundResource(bg1);
			canvas[index].player.SetPtzEx(command, 5);
		} else {
			btn.setBackgroundResource(bg0);
			canvas[index].player.SetPtzEx(Constant.MD_STOP, 5);
		}
	}

	/**
	 * 右下角箭头
	 */
	private void showControlBtn(boolean isShow) {
		// canvas() hides the four arrows whenever the grid is rebuilt.
		if (isShow) {
			btnDown.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnUp.setVisibility(View.VISIBLE);
		} else {
			btnDown.setVisibility(View.GONE);
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			btnUp.setVisibility(View.GONE);
		}
	}

	/*****************************************************************************
	 *  用于PTZ
	 ****************************************************************************/
	// 收藏页面是否已打开
	protected boolean isShowFavoriteAc;
	protected int snapTimes;

	static boolean isLongPressed(float downX, float downY, float thisX,
			float thisY, long lastDownTime, long thisEventTime, long longPressTime) {
		float offsetX = Math.abs(thisX - downX);
		float offsetY = Math.abs(thisY - downY);
		long intervalTime = thisEventTime - lastDownTime;
		// True when the finger stayed within 50 px on both axes and at least longPressTime ms
		// passed. For example, a 30 px drift after 600 ms with a 500 ms threshold counts.
		if (offsetX <= 50 && offsetY <= 50 && intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}

	void dismissWindowPtz() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	void showPopuWindow(View contentView) {
		// Any open popup is closed first, so at most one PTZ popup is showing.
		dismissWindowPtz();
		// 窗口设置
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Rect rect = getPreViewParams();
		// With BOTTOM gravity the y offset is measured from the screen bottom, so height -
		// rect.bottom lines the popup up with the canvas's bottom edge. For example, height 1920
		// and rect.bottom 1400 give 520.
		popupWindow.showAtLocation(preViewParent, Gravity.BOTTOM | Gravity.RIGHT, 20,
				height - rect.bottom);
	}

	void showPTZView(int d1, int d2, int id1, int id2) {
		LinearLayout linearLayout = new LinearLayout(con);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ImageButton button1 = new ImageButton(con);
		ImageButton button2 = new ImageButton(con);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The button ids carry the two action codes so the shared PtzClick can switch on them.
		button1.setId(id1);
		button2.setId(id2);

		button1.setLayoutParams(lp2);
		button2.setLayoutParams(lp3);
		button1.setImageResource(d1);
		button2.setImageResource(d2);
		button2.setBackgroundResource(R.drawable.ptz_view_bg);
		button1.setBackgroundResource(R.drawable.ptz_view_bg);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lp);
		linearLayout.addView(button1);
		linearLayout.addView(button2);

		PtzClick ptzClick = new PtzClick();
		button1.setOnClickListener(ptzClick);
		button2.setOnClickListener(ptzClick);
		showPopuWindow(linearLayout);
	}

	/**
	 * 启动或关闭云台
	 * 
	 * @param isShow
	 */
	void setCloudPtz(boolean isShow) {
		// Swaps the PTZ panel and the preview panel and updates the cloud icon; turning PTZ off
		// also closes the zoom/focus/aperture popup.
		if (isShow) {
			isShowPtz = isShow;
			ptz_layout.setVisibility(View.VISIBLE);
			preview_layout.setVisibility(View.GONE);
			menu_cloud.setImageResource(R.drawable.liveperview_ptz_h);
		} else {
			isShowPtz = isShow;
			ptz_layout.setVisibility(View.GONE);
			preview_layout.setVisibility(View.VISIBLE);
			menu_cloud.setImageResource(R.drawable.liveperview_ptz);
			dismissWindowPtz();
		}
	}
}
