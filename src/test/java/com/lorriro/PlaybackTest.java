package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorriro.activity.AcSelectDevForPlayBack;
import com.lorriro.fragment.FgPlayBack;
import com.lorriro.service.ServiceCheckDevOnline;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private DvrStandIn dvr;
	private AcMain main;
	private FgPlayBack playback;

	@Before
	public void setUp() throws Exception {
		AppRun.newProcess();
		dvr = AppRun.startDevice();
	}

	@After
	public void tearDown() {
		if (playback != null) {
			playback.stopPlayBack();
		}
		dvr.stop();
		AppRun.cleanSdCard();
	}

	private void openPlayback() throws InterruptedException {
		main = AppRun.launchWithDevice(dvr);
		main.leftMenus[1].performClick();
		AppRun.idle();
		playback = main.fgPlayBack;
	}

	private View view(int id) {
		return playback.getView().findViewById(id);
	}

	/** Sets the picker to hoursAgo hours back (negative: ahead), minute 10, and presses start. */
	private static void startAt(AlertDialog picker, int hoursAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -hoursAgo);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) picker.findViewById(R.id.timePicker)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(10);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private AcSelectDevForPlayBack openPicker(View from) {
		from.performClick();
		// The click records the picker's start-for-result intent without opening it, so the picker
		// is built from that intent.
		return Robolectric.buildActivity(AcSelectDevForPlayBack.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
	}

	private void finishPick(AcSelectDevForPlayBack picker) throws InterruptedException {
		// The picker finishes only once its search has found recordings.
		assertTrue("the search finds recordings", AppRun.await(picker::isFinishing));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Robolectric does not route the picker's result back by itself, so its result code is
		// handed to the main activity's onActivityResult here.
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), null);
		AppRun.idle();
	}

	/** The page's four canvases (a private field of FgPlayBack). */
	private VideoCanvas canvas(int i) {
		try {
			java.lang.reflect.Field f = FgPlayBack.class.getDeclaredField("canvas");
			f.setAccessible(true);
			// The canvas array is private in FgPlayBack, so it is read through reflection; a
			// missing field fails the test.
			return ((VideoCanvas[]) f.get(playback))[i];
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private boolean playing(int canvas) {
		VideoCanvas c = canvas(canvas);
		// Counts as playing only when the status says so and the image view already shows a
		// decoded bitmap.
		return c.getPlayerStatus() == Constant.STATUS_PLAYING && c.imgView.getDrawable() instanceof BitmapDrawable;
	}

	private void awaitPlaying(int canvas) throws InterruptedException {
		assertTrue("canvas " + canvas + " plays", AppRun.await(() -> playing(canvas)));
	}

	private String timeLabel() {
		return ((TextView) view(R.id.playBackStartTime)).getText().toString();
	}

	/** Single pick from canvas 0's centre icon: channel 1, three hours ago. */
	private void pickOneForCanvas0() throws InterruptedException {
		// Child 2 of the canvas's layout is its centre icon.
		AcSelectDevForPlayBack picker = openPicker(((ViewGroup) canvas(0).getView()).getChildAt(2));
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		tree.expandGroup(0);
		// With group 0 expanded, list position 2 is the group's second channel row; the test later
		// expects Channel 1 for it.
		tree.performItemClick(null, 2, 2);
		startAt(ShadowAlertDialog.getLatestAlertDialog(), 3);
		finishPick(picker);
		awaitPlaying(0);
	}

	@Test
	public void searchByTimePlaysEachPickedChannel() throws Exception {
		DvrStandIn yard = new DvrStandIn("admin", "1234", "SN0043", "Yard", 2, 0x21).start("127.0.0.1", 0, 0);
		AppRun.addDevice(yard);
		openPlayback();
		// Waits until the second device, at index 1, is online, so its group in the picker can be
		// chosen.
		AppRun.await(() -> ServiceCheckDevOnline.m_devGrpArray.get(1).isOnline());
		AcSelectDevForPlayBack picker = openPicker(view(R.id.manage));
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		for (int g = 0; g < 2; g++) {
			((CheckBox) tree.getExpandableListAdapter().getGroupView(g, false, null, tree).findViewById(R.id.checkBox1))
					.performClick();
		}
		picker.findViewById(R.id.startPreview).performClick();
		// Checking both devices is refused with the four_playback toast. Unchecking the second
		// leaves a pick that goes ahead.
		assertEquals(picker.getString(R.string.four_playback), ShadowToast.getTextOfLatestToast());
		((CheckBox) tree.getExpandableListAdapter().getGroupView(1, false, null, tree).findViewById(R.id.checkBox1))
				.performClick();
		picker.findViewById(R.id.startPreview).performClick();

		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		// A time 30 hours ahead finds no recording: the no-I-frame toast shows and both the time
		// dialog and the picker stay open.
		startAt(time, -30);
		String none = picker.getString(R.string.local_file_play_no_i_frame);
		assertTrue(AppRun.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue("the picker stays for another time", time.isShowing());
		assertFalse(picker.isFinishing());

		startAt(time, 3);
		finishPick(picker);
		// The pick from the first device fills all four canvases.
		for (int i = 0; i < 4; i++) {
			awaitPlaying(i);
		}
		String first = timeLabel();
		// The label must change on its own as playback runs.
		assertTrue("the time label follows the play time", AppRun.await(() -> !timeLabel().equals(first)));
		yard.stop();
	}

	@Test
	public void aSecondSearchWithNoRecordingKeepsThePickerOpen() throws Exception {
		openPlayback();
		AcSelectDevForPlayBack picker = openPicker(view(R.id.manage));
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		((CheckBox) tree.getExpandableListAdapter().getGroupView(0, false, null, tree).findViewById(R.id.checkBox1))
				.performClick();
		picker.findViewById(R.id.startPreview).performClick();
		startAt(ShadowAlertDialog.getLatestAlertDialog(), 3);
		finishPick(picker);
		// Checking the first device plays on every canvas up to index 3.
		awaitPlaying(3);

		picker = openPicker(view(R.id.manage));
		tree = picker.findViewById(R.id.expandableListView1);
		// The second pick checks channel rows 2 and 3 of the first device, not the whole group.
		for (int c = 2; c < 4; c++) {
			((CheckBox) tree.getExpandableListAdapter().getChildView(0, c, false, null, tree)
					.findViewById(R.id.checkBox1)).performClick();
		}
		picker.findViewById(R.id.startPreview).performClick();
		startAt(ShadowAlertDialog.getLatestAlertDialog(), -30);
		String none = picker.getString(R.string.local_file_play_no_i_frame);
		assertTrue(AppRun.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(picker.isFinishing());
	}

	@Test
	public void aChannelTapWithCheckBoxesOrStartWithoutThemOpensNoTimePicker() throws Exception {
		openPlayback();
		AcSelectDevForPlayBack picker = openPicker(view(R.id.manage));
		ExpandableListView tree = picker.findViewById(R.id.expandableListView1);
		tree.expandGroup(0);
		// In the manage picker a channel row has check boxes, so tapping it opens no time dialog.
		tree.performItemClick(null, 2, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		picker.findViewById(R.id.title_left_image).performClick();
		// Leaves through the back image and returns the result so the next picker can be opened
		// cleanly.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), null);
		picker = openPicker(((ViewGroup) canvas(0).getView()).getChildAt(2));
		picker.findViewById(R.id.startPreview).performClick();
		// Start from the centre-icon picker, with nothing checked, opens no dialog either.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aShorterPageLaysTheCanvasesOutAgain() throws Exception {
		openPlayback();
		View page = view(R.id.playback_relativelayout);
		int top = ((RelativeLayout.LayoutParams) canvas(0).getView().getLayoutParams()).topMargin;
		// Shrinks the page by 200 pixels; the canvases' layout must react, seen as a new top
		// margin on canvas 0.
		page.getLayoutParams().height = page.getHeight() - 200;
		page.requestLayout();
		AppRun.idle();
		assertNotEquals(top, ((RelativeLayout.LayoutParams) canvas(0).getView().getLayoutParams()).topMargin);
	}

	@Test
	public void playBeforeAnyPickThenASinglePickPlays() throws Exception {
		openPlayback();
		// Play with nothing picked must not stop a later single pick from playing.
		view(R.id.playBackPlay).performClick();
		pickOneForCanvas0();
	}

	@Test
	public void centreIconPicksAChannelAndTimeForThatCanvas() throws Exception {
		openPlayback();
		pickOneForCanvas0();
		assertEquals(1, canvas(0).getPlayBackStartTime().Channel);
		// Canvas 1 stays untouched at status 0, since the centre-icon pick affects canvas 0 only.
		assertEquals(0, canvas(1).getPlayerStatus());
	}

	@Test
	public void pauseResumeSeekStopAndPlayAgain() throws Exception {
		openPlayback();
		pickOneForCanvas0();
		VideoCanvas canvas = canvas(0);
		view(R.id.playBackPause).performClick();
		assertTrue(AppRun.await(() -> canvas.getPlayerStatus() == Constant.STATUS_PAUSE));
		int held = canvas.player.GetCurrentPlayTime();
		// While paused, play time must not move over 1.5 seconds.
		Thread.sleep(1500);
		assertEquals(held, canvas.player.GetCurrentPlayTime());
		view(R.id.playBackPlay).performClick();
		assertTrue(AppRun.await(() -> canvas.player.GetCurrentPlayTime() > held));

		SeekBar bar = (SeekBar) view(R.id.playBackSeekBar);
		bar.setProgress(1500);
		// setProgress does not seek by itself, so the fragment's stop-tracking handler is called
		// directly.
		playback.onStopTrackingTouch(bar);
		assertTrue("seek moves the play time", AppRun.await(() -> canvas.player.GetCurrentPlayTime() >= held + 1400));
		assertTrue(AppRun.await(() -> timeLabel().startsWith("25:")));

		Thread.sleep(600);
		// Stop leaves the canvas at status 0. Play then starts the same pick again without a new
		// search.
		view(R.id.playback_menustop).performClick();
		AppRun.idle();
		assertEquals(0, canvas.getPlayerStatus());
		view(R.id.playBackPlay).performClick();
		awaitPlaying(0);
	}

	@Test
	public void soundSnapshotAndRecordOnThePlayingCanvas() throws Exception {
		openPlayback();
		pickOneForCanvas0();
		VideoCanvas canvas = canvas(0);
		view(R.id.playback_menusound).performClick();
		assertTrue(canvas.isAudioOpen());
		view(R.id.playback_menucamera).performClick();
		File snap = new File(AppRun.SD, "snap");
		// The snapshot is written in the background, so the test waits until the folder holds one
		// file.
		assertTrue(AppRun.await(() -> snap.list() != null && snap.list().length == 1));
		view(R.id.playback_menurecord).performClick();
		assertTrue(canvas.isRecording());
		// Records for 2.5 seconds; the recording must then hold frames, read back through jcodec.
		Thread.sleep(2500);
		view(R.id.playback_menurecord).performClick();
		File[] videos = new File(AppRun.SD, "video").listFiles();
		assertEquals(1, videos.length);
		assertNotEquals(0, FrameGrab.createFrameGrab(NIOUtils.readableChannel(videos[0])).getVideoTrack().getMeta()
				.getTotalFrames());
	}
}
