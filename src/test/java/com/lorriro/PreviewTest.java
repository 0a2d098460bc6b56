/*
 * Drives the live-preview screen of AcMain under Robolectric against a local DvrStandIn device. It
 * checks channel picking, canvas layout and gestures, stream and sound switching, snapshots,
 * recording, talk, PTZ and favourites. Each test gets a fresh process and device in setUp,
 * launches the main activity with launch(), binds channels through pick(), and waits for frames
 * with awaitPlaying() before acting. Touches go to preview_parent at points computed from each
 * canvas's layout margins, so gestures follow the current grid. Decoding, recording and audio run
 * on other threads, so checks poll with AppRun.await instead of asserting at once.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.CanvasChnInfo;
import com.bean.DevInfo;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.activity.AcSelectFavorite;
import com.lorriro.fragment.FgPreview;
import com.lorriro.utils.Constant;
import com.lorriro.utils.VideoCanvas;
import com.talrirel.R;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	/**
	 * The device the app connects to; wrongPasswordAndALostDeviceShowTheirStates replaces it, so
	 * tearDown stops whichever one is current.
	 */
	private DvrStandIn dvr;
	private AcMain main;
	/**
	 * Null until launch() runs; tearDown checks it so a test that fails before launching still
	 * stops its device.
	 */
	private FgPreview preview;

	@Before
	public void setUp() throws Exception {
		AppRun.newProcess();
		dvr = AppRun.startDevice();
	}

	@After
	public void tearDown() {
		if (preview != null) {
			// Runs before dvr.stop() so the canvases end their sessions before the device and the
			// SD card are torn down.
			preview.destroy();
		}
		dvr.stop();
		AppRun.cleanSdCard();
	}

	private void launch() throws InterruptedException {
		main = AppRun.launchWithDevice(dvr);
		preview = main.fgPreview;
	}

	private View view(int id) {
		return preview.getView().findViewById(id);
	}

	/** Opens the multi-select picker from the title, checks the devices given and starts. */
	private AcSelectDevice pick(int... groups) {
		// The title's right icon starts the picker for a result; Robolectric only records that
		// start, so the picker is built here from the recorded intent.
		view(R.id.title_right_image).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		AcSelectDevice picker = Robolectric.buildActivity(AcSelectDevice.class, pick).setup().get();
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		// Each index is a device group; its checkbox is clicked in a group view freshly built by
		// the adapter.
		for (int g : groups) {
			((CheckBox) tree.getExpandableListAdapter().getGroupView(g, false, null, tree).findViewById(R.id.checkBox1))
					.performClick();
		}
		picker.findViewById(R.id.startPreview).performClick();
		// The picker finishes only when it accepts the choice; when it refuses, as with more than
		// 16 channels, it stays open, no result is delivered, and callers see that through the
		// returned picker.
		if (picker.isFinishing()) {
			shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			// Lets the main looper run whatever the delivered result sets off.
			AppRun.idle();
		}
		return picker;
	}

	private Bitmap shown(int canvas) {
		ImageView img = preview.canvas[canvas].imgView;
		// Null when the canvas holds no bitmap yet, so playing() can require a drawn frame and not
		// just a status.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
	}

	private boolean playing(int canvas) {
		// A canvas counts as playing only when both its status is STATUS_PLAYING and a bitmap is
		// on its ImageView.
		return preview.canvas[canvas].getPlayerStatus() == Constant.STATUS_PLAYING && shown(canvas) != null;
	}

	private void awaitPlaying(int canvas) throws InterruptedException {
		// Polls through AppRun.await; the message names the canvas that timed out.
		assertTrue("canvas " + canvas + " plays", AppRun.await(() -> playing(canvas)));
	}

	private String state(int canvas) {
		// Reads the text view with id 16 inside the canvas view; tests compare it with string
		// resources such as dev_state_disconnected.
		return ((TextView) preview.canvas[canvas].getView().findViewById(16)).getText().toString();
	}

	private RelativeLayout.LayoutParams box(int canvas) {
		// Canvas position and size live in these RelativeLayout margins and width/height, which
		// the grid and full-screen modes rewrite; a hidden canvas has width 0.
		return (RelativeLayout.LayoutParams) preview.canvas[canvas].getView().getLayoutParams();
	}

	/** A finger on preview_parent, a quarter into the canvas (away from its centre icon). */
	private void touch(int canvas, int action, long downTime, float dx, float dy) {
		RelativeLayout.LayoutParams b = box(canvas);
		// The event time equals the down time for ACTION_DOWN and is 600 ms later for any other
		// action, so a MOVE sent this way reports the finger as held 600 ms; tests send DOWN then
		// a 2-pixel MOVE to get a long press without waiting. Example: a canvas at left margin 0
		// and width 400 is touched at x = 0 + 100 + dx.
		MotionEvent e = MotionEvent.obtain(downTime, downTime + (action == MotionEvent.ACTION_DOWN ? 0 : 600), action,
				b.leftMargin + b.width / 4f + dx, b.topMargin + b.height / 4f + dy, 0);
		// Sent to the parent preview_parent, as a real finger would reach it, rather than to the
		// canvas view.
		view(R.id.preview_parent).dispatchTouchEvent(e);
		AppRun.idle();
	}

	private void tap(int canvas) {
		// A DOWN and an UP 50 ms later at the same point, well short of the 600 ms stamp used for
		// long presses; two calls in a row make a double tap.
		long t = SystemClock.uptimeMillis();
		touch(canvas, MotionEvent.ACTION_DOWN, t, 0, 0);
		RelativeLayout.LayoutParams b = box(canvas);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, b.leftMargin + b.width / 4f,
				b.topMargin + b.height / 4f, 0);
		view(R.id.preview_parent).dispatchTouchEvent(up);
		AppRun.idle();
	}

	@Test
	public void pickedChannelsPlayOnTheFirstCanvasesAndASeventeenthIsRefused() throws Exception {
		DvrStandIn yard = new DvrStandIn("admin", "1234", "SN0043", "Yard", 13, 0x21).start("127.0.0.1", 0, 0);
		AppRun.addDevice(yard);
		launch();
		// Group 1 is the Yard device added above; the wait (its result is not asserted) lets the
		// online check see it before picking.
		AppRun.await(() -> com.lorriro.service.ServiceCheckDevOnline.m_devGrpArray.get(1).isOnline());
		pick(0);
		// Choosing channels must write the canvas bindings to this file in app data.
		assertTrue(new File("/data/data/" + AppRun.PACKAGE + "/CanvasBindDevInfo.xml").length() > 0);
		// Hall has 4 channels, so group 0 fills canvases 0 to 3 and canvas 4 stays idle with
		// status 0.
		for (int i = 0; i < 4; i++) {
			awaitPlaying(i);
		}
		assertEquals(0, preview.canvas[4].getPlayerStatus());

		// Adding Yard's 13 channels would make 4 + 13 = 17 bound channels, so the picker must
		// refuse with over_sixteen_chn and stay open.
		AcSelectDevice picker = pick(1);
		assertFalse(picker.isFinishing());
		assertEquals(picker.getString(R.string.over_sixteen_chn), ShadowToast.getTextOfLatestToast());
		yard.stop();
	}

	@Test
	public void centreIconPicksOneChannelAndRefreshIconReconnects() throws Exception {
		launch();
		preview.canvas[0].getView().findViewById(View.NO_ID);
		// Child 2 of the canvas view is the centre icon; on an empty canvas it opens the picker in
		// single-select mode.
		View centre = ((android.view.ViewGroup) preview.canvas[0].getView()).getChildAt(2);
		centre.performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra("isSingleSelect", false));
		AcSelectDevice picker = Robolectric.buildActivity(AcSelectDevice.class, pick).setup().get();
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		tree.expandGroup(0);
		// In the expanded list, position 0 is the group row and positions 1 to 4 are its channels,
		// so position 3 is channel index 2, which the canvas then plays.
		tree.performItemClick(null, 3, 3);
		// Only the result code goes back to main; the binding is checked through preview.devInfos.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		awaitPlaying(0);
		assertEquals(2, preview.devInfos[0].currentChannel);

		long t = SystemClock.uptimeMillis();
		// The long press stops the canvas to status 0; clicking the same centre icon then
		// reconnects it.
		touch(0, MotionEvent.ACTION_DOWN, t, 0, 0);
		touch(0, MotionEvent.ACTION_MOVE, t, 2, 2);
		assertTrue(AppRun.await(() -> preview.canvas[0].getPlayerStatus() == 0));
		centre.performClick();
		awaitPlaying(0);
		assertEquals("the device's channel count", 4, preview.devInfos[0].getChannelNum());

		// Another channel picked for the same canvas replaces its binding.
		tree = Robolectric.buildActivity(AcSelectDevice.class, pick).setup().get().findViewById(R.id.expandableListView1);
		tree.expandGroup(0);
		// Position 2 is channel index 1; it must replace the earlier binding, leaving one entry in
		// the application's canvasChnInfoList.
		tree.performItemClick(null, 2, 2);
		List<CanvasChnInfo> bound = ((AppMain) main.getApplication()).canvasChnInfoList;
		assertEquals(1, bound.size());
		assertEquals(1, bound.get(0).devChn);
	}

	@Test
	public void wrongPasswordAndALostDeviceShowTheirStates() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		// Kept so the new device can take the same address after the old one is stopped.
		int port = dvr.port();
		dvr.stop();
		String disconnected = main.getString(R.string.dev_state_disconnected);
		assertTrue(AppRun.await(() -> disconnected.equals(state(0))));
		// Same serial, name and channel count but another password, on the old port, so the
		// canvas's reconnect meets a login failure.
		dvr = new DvrStandIn("admin", "changed", "SN0042", "Hall", 4, 0x21).start("127.0.0.1", port, 0);
		// Waits, unasserted, until the canvas has stopped and set brefresh, so the centre icon
		// then acts as refresh.
		AppRun.await(() -> preview.canvas[0].brefresh && preview.canvas[0].getPlayerStatus() == 0);
		((android.view.ViewGroup) preview.canvas[0].getView()).getChildAt(2).performClick();
		String wrongPassword = main.getString(R.string.passworderro);
		assertTrue(AppRun.await(() -> wrongPassword.equals(state(0))));
	}

	@Test
	public void selectSplitDoubleTapAndPinch() throws Exception {
		launch();
		pick(0);
		awaitPlaying(1);
		tap(1);
		// One tap selects the canvas under the finger.
		assertEquals(1, preview.getSelectCanvasIndex());
		// Nine windows shows canvases 0 to 8 and gives canvas 9 width 0; sixteen shows through
		// canvas 15; four hides canvas 4 again.
		view(R.id.home_nine_windows).performClick();
		assertTrue(box(8).width > 0);
		assertEquals(0, box(9).width);
		view(R.id.home_sixteen_windows).performClick();
		assertTrue(box(15).width > 0);
		view(R.id.home_four_windows).performClick();
		assertEquals(0, box(4).width);
		// One cell of the 2×2 grid, the base for the full-screen and restore checks.
		int gridWidth = box(1).width;

		// Two taps make a double tap, and idling 300 ms lets pending tap handling run; canvas 1
		// must then be twice the cell width with canvas 0 hidden, so it fills the screen.
		tap(1);
		tap(1);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertEquals(2 * gridWidth, box(1).width);
		assertEquals(0, box(0).width);
		awaitPlaying(1);
		RelativeLayout.LayoutParams b = box(1);
		// The pinch centre is mid-width and a third down the canvas; the first finger lands 20
		// pixels left of it.
		float cx = b.leftMargin + b.width / 2f, cy = b.topMargin + b.height / 3f;
		long t = SystemClock.uptimeMillis();
		View parent = view(R.id.preview_parent);
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action's index bits adds the
		// second finger; AppRun.twoFingers gets spreads of 20, then 60 on the move.
		parent.dispatchTouchEvent(AppRun.twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
		parent.dispatchTouchEvent(AppRun.twoFingers(t, MotionEvent.ACTION_MOVE, cx, cy, 60));
		ImageView img = preview.canvas[1].imgView;
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		// Scale that fits the bitmap to the view width; a zoom above 2.5 times it, with a MATRIX
		// scale type, shows the pinch took effect.
		float fitted = img.getWidth() / (float) img.getDrawable().getIntrinsicWidth();
		assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());
		assertTrue("pinch zooms in", m[Matrix.MSCALE_X] > 2.5f * fitted);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

		// A second double tap must restore the grid cell width.
		tap(1);
		tap(1);
		assertEquals(gridWidth, box(1).width);
	}

	@Test
	public void streamSwitchRestartsTheCanvasWithTheMainStream() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		// The canvas first plays frames DvrStandIn.WIDTH wide.
		assertEquals(DvrStandIn.WIDTH, shown(0).getWidth());
		// The double tap puts canvas 0 full-screen before the stream menu is opened.
		tap(0);
		tap(0);
		view(R.id.menu_stream).performClick();
		// Item 0 of the stream dialog restarts the canvas; the check waits for frames MAIN_WIDTH
		// wide and then expects media stream type 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(AppRun.await(() -> playing(0) && shown(0).getWidth() == DvrStandIn.MAIN_WIDTH));
		assertEquals(0, preview.canvas[0].getMediaStreamType());
	}

	@Test
	public void soundOnPlaysTheCanvasAudioAndOffStops() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		AtomicInteger samples = new AtomicInteger();
		// Adds up the lengths of audio written to any AudioTrack while the test runs.
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> samples.addAndGet(audio.length));
		view(R.id.menu_sound).performClick();
		assertTrue(preview.canvas[0].isAudioOpen());
		// More than 1600 samples must arrive while sound is on.
		assertTrue("the device's audio reaches the speaker", AppRun.await(() -> samples.get() > 1600));
		view(R.id.menu_sound).performClick();
		assertFalse(preview.canvas[0].isAudioOpen());
		// The first pause lets audio already in flight land; the count must then hold for another
		// full second.
		Thread.sleep(500);
		int heard = samples.get();
		Thread.sleep(1000);
		assertEquals(heard, samples.get());
	}

	@Test
	public void snapshotWritesTheCaptureModeNumberOfJpegs() throws Exception {
		// Capture mode 3 in the option preferences should give three snapshots per capture.
		RuntimeEnvironment.getApplication().getSharedPreferences("LorriRoOption", 0).edit().putInt("CaptureMode", 3).commit();
		launch();
		pick(0);
		awaitPlaying(0);
		view(R.id.menu_capture).performClick();
		File snap = new File(AppRun.SD, "snap");
		// The decode thread writes each file, so a file may exist before its picture can be read.
		assertTrue(AppRun.await(() -> snap.list() != null && snap.list().length == 3
				&& Arrays.stream(snap.listFiles()).allMatch(f -> android.graphics.BitmapFactory.decodeFile(f.getPath()) != null)));
		for (File f : snap.listFiles()) {
			assertTrue(f.getName().endsWith(".jpeg"));
		}

		// Shots cut short by a stopped canvas end there and close their progress dialog.
		assertTrue(AppRun.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		// A new capture, then a long press that stops the canvas mid-series; the progress dialog
		// must still close.
		view(R.id.menu_capture).performClick();
		long t = SystemClock.uptimeMillis();
		touch(0, MotionEvent.ACTION_DOWN, t, 0, 0);
		touch(0, MotionEvent.ACTION_MOVE, t, 2, 2);
		assertTrue(AppRun.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void recordingWritesAnMp4ThatPlays() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		view(R.id.menu_record).performClick();
		assertTrue(preview.canvas[0].isRecording());
		// Three seconds of recording; the file must hold more than DvrStandIn.FPS frames, that is
		// more than one second of video.
		Thread.sleep(3000);
		view(R.id.menu_record).performClick();
		File[] videos = new File(AppRun.SD, "video").listFiles();
		assertEquals(1, videos.length);
		// The file name starts with the device name Hall and an underscore.
		assertTrue(videos[0].getName().startsWith("Hall_") && videos[0].getName().endsWith(".mp4"));
		FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(videos[0]));
		assertTrue(grab.getVideoTrack().getMeta().getTotalFrames() > DvrStandIn.FPS);
		// Frames keep the DvrStandIn.WIDTH size the canvas was playing.
		assertEquals(DvrStandIn.WIDTH, grab.getNativeFrame().getWidth());
	}

	@Test
	public void recordingWhereTheFolderCannotBeMadeSaysSo() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		AppRun.SD.mkdirs();
		// A one-byte regular file named video sits where the video folder would go, so the folder
		// cannot be made.
		Files.write(new File(AppRun.SD, "video").toPath(), new byte[1]);
		view(R.id.menu_record).performClick();
		// The toast is snap_fail followed by the folder path, and no recording may start.
		assertEquals(main.getString(R.string.snap_fail) + "/sdcard/VG Lite/video/", ShadowToast.getTextOfLatestToast());
		assertFalse(preview.canvas[0].isRecording());
	}

	@Test
	public void talkSendsMicrophoneAudioToTheDevice() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		view(R.id.menu_talk).performClick();
		assertTrue(AppRun.await(() -> preview.canvas[0].isTalking()));
		// talkBytes counts the bytes the device receives from the app's talk stream.
		assertTrue(AppRun.await(() -> dvr.talkBytes.get() > 0));
		view(R.id.menu_talk).performClick();
		assertFalse(preview.canvas[0].isTalking());
		// Bytes sent within 500 ms of stopping may still arrive; after that the count must hold
		// for a second.
		Thread.sleep(500);
		long sent = dvr.talkBytes.get();
		Thread.sleep(1000);
		assertEquals(sent, dvr.talkBytes.get());
	}

	@Test
	public void ptzSwipeAndButtonsReachTheDevice() throws Exception {
		launch();
		pick(0);
		awaitPlaying(0);
		view(R.id.menu_cloud).performClick();
		// The PTZ menu shows the second cloud bar; swipes on the canvas then steer the camera.
		assertEquals(View.VISIBLE, view(R.id.menu_second_cloud).getVisibility());
		long t = SystemClock.uptimeMillis();
		touch(0, MotionEvent.ACTION_DOWN, t, 0, 0);
		// A 200-pixel swipe to the right must give MD_RIGHT with data 5, followed by MD_STOP.
		touch(0, MotionEvent.ACTION_MOVE, t, 200, 0);
		touch(0, MotionEvent.ACTION_UP, t, 200, 0);
		assertTrue(AppRun.await(() -> dvr.lastPtzCmd == Constant.MD_RIGHT));
		assertEquals(5, dvr.lastPtzData);
		assertTrue("then stop", AppRun.await(() -> dvr.lastPtzCmd == Constant.MD_STOP));

		view(R.id.cloud_ptz_zoom).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The zoom popup's buttons use the PTZ action constants as view ids; ZOOMADD must send
		// data 9, then a stop.
		popup.getContentView().findViewById(Constant.ACTION_ZOOMADD).performClick();
		assertTrue(AppRun.await(() -> dvr.lastPtzCmd == Constant.ACTION_ZOOMADD && dvr.lastPtzData == 9));
		assertTrue(AppRun.await(() -> dvr.lastPtzCmd == Constant.MD_STOP));
	}

	@Test
	public void longPressStopsTheCanvas() throws Exception {
		launch();
		pick(0);
		awaitPlaying(2);
		long t = SystemClock.uptimeMillis();
		touch(2, MotionEvent.ACTION_DOWN, t, 0, 0);
		touch(2, MotionEvent.ACTION_MOVE, t, 2, 2);
		// The long-pressed canvas 2 stops with brefresh set while canvas 1 keeps playing.
		assertTrue(AppRun.await(() -> preview.canvas[2].getPlayerStatus() == 0 && preview.canvas[2].brefresh));
		assertTrue(playing(1));
	}

	@Test
	public void favouriteButtonStoresThePlayingChannelInAGroup() throws Exception {
		launch();
		pick(0);
		awaitPlaying(1);
		// Tapping selects canvas 1, whose channel home_favorite then stores.
		tap(1);
		view(R.id.home_favorite).performClick();
		Intent fav = shadowOf(main).getNextStartedActivityForResult().intent;
		AcSelectFavorite select = Robolectric.buildActivity(AcSelectFavorite.class, fav).setup().get();
		ListView groups = select.findViewById(R.id.pre_favorite_list);
		// Clicking group 0 stores the channel and must finish the selector.
		groups.performItemClick(null, 0, 0);
		assertTrue(select.isFinishing());
		List<DevInfo> saved = JSON.parseArray(new String(Files.readAllBytes(
				new File("/data/data/" + AppRun.PACKAGE + "/favorite.xml").toPath())), DevInfo.class);
		// favorite.xml is JSON: two entries, the second at level 1 naming Hall and channel 1, the
		// one canvas 1 was playing.
		assertEquals(2, saved.size());
		assertEquals(1, saved.get(1).level);
		assertEquals("Hall", saved.get(1).devName);
		assertEquals(1, saved.get(1).currentChannel);
	}
}
