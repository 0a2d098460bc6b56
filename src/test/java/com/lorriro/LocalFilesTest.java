/*
 * Tests the local files page against snapshot JPEGs and MP4 recordings that each test writes
 * itself into the folders under AppRun.SD. Each test opens the page through the main menu, then
 * drives its grids, the photo viewer or the video player by clicking views and polling with
 * AppRun.await until the app's background work shows up in the folders or the views. setUp starts
 * a fresh app process and remakes both folders; tearDown wipes the card after every test.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorriro.activity.AcLocalVideoPlayBack;
import com.lorriro.activity.ImageViewerActivity;
import com.lorriro.adapter.ImageAdapter;
import com.lorriro.fragment.FgLocalVideo;
import com.mp4.maker.MP4Thread;
import com.talrirel.R;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
	/**
	 * The snapshot and recording folders that the helpers below write into and that the asserts
	 * count files in.
	 */
	private static final File SNAP = new File(AppRun.SD, "snap"), VIDEO = new File(AppRun.SD, "video");
	private AcMain main;

	@Before
	public void setUp() {
		AppRun.newProcess();
		// photo and video open files straight inside these folders, so the folders must exist
		// first or the output streams would fail.
		SNAP.mkdirs();
		VIDEO.mkdirs();
	}

	@After
	public void tearDown() {
		AppRun.cleanSdCard();
	}

	/** A snapshot as the app writes one: a JPEG of a picture. */
	private static void photo(String name, int colour) throws Exception {
		// Flat 176x144 pictures, so each photo differs from the others only by its colour.
		Bitmap b = Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(new File(SNAP, name + ".jpeg"))) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A recording as the app writes one: H.264 frames through MP4Thread, 10 frames a second. */
	private static File video(String name, int seconds) throws Exception {
		MP4Thread mp4 = new MP4Thread();
		// Writes at 10 frames a second, so a recording of n seconds holds n*10 frames. A 6-second
		// recording gives 60 frames, which the player shows as a bar of 6000.
		mp4.initMP4Writer(176, 144, 10, new File(VIDEO, name + ".tmp").getPath());
		H264Encoder encoder = H264Encoder.createH264Encoder();
		// A key interval of 10 puts one key frame in each second of video at this frame rate.
		encoder.setKeyInterval(10);
		Picture pic = Picture.create(176, 144, ColorSpace.YUV420J);
		for (int i = 0; i < seconds * 10; i++) {
			// Gives each frame a different flat brightness in its first plane, stepping by 2 per
			// frame, so no two consecutive frames are alike.
			Arrays.fill(pic.getPlaneData(0), (byte) (i * 2 - 100));
			// The buffer is 176*144*3 = 76032 bytes, twice the 38016 bytes of a raw 4:2:0 frame of
			// this size.
			ByteBuffer data = encoder.encodeFrame(pic, ByteBuffer.allocate(176 * 144 * 3)).getData();
			// writeQueue takes a byte array, so the encoded bytes are copied out of the buffer
			// into an array of exactly their length.
			byte[] frame = new byte[data.remaining()];
			data.get(frame);
			mp4.writeQueue(frame);
		}
		File file = new File(VIDEO, name + ".mp4");
		// The frames were queued against the .tmp path; WriteMP4 then produces the .mp4 file that
		// the videos tab lists.
		mp4.WriteMP4(file.getPath());
		return file;
	}

	private void openLocalFiles() throws InterruptedException {
		main = AppRun.launchMain();
		// Menu entry 3 is Local files.
		main.leftMenus[3].performClick();
		AppRun.idle();
		// The photos tab loads first; its handler ends the load by giving the grid its adapter.
		grid(R.id.photo_grid);
	}

	/**
	 * Looks the id up inside the local files fragment's view, so ids are resolved on that page
	 * only.
	 */
	private View local(int id) {
		return main.fgLocalFile.getView().findViewById(id);
	}

	private GridView grid(int id) throws InterruptedException {
		GridView grid = (GridView) local(id);
		// The returned grid may be read as soon as its adapter is set. If the await gives up, the
		// adapter can still be null.
		AppRun.await(() -> grid.getAdapter() != null);
		return grid;
	}

	private static void tapCell(GridView grid, int i) {
		// The cell is built fresh from the adapter and is not attached to the grid. If it has its
		// own click handler, that handler runs; otherwise the tap goes through the grid's item
		// click listener.
		View cell = grid.getAdapter().getView(i, null, grid);
		if (!cell.performClick()) {
			grid.performItemClick(cell, i, i);
		}
	}

	@Test
	public void photosGridSelectsAndDeletes() throws Exception {
		photo("a", Color.RED);
		photo("b", Color.GREEN);
		photo("c", Color.BLUE);
		openLocalFiles();
		GridView grid = grid(R.id.photo_grid);
		assertEquals(3, grid.getAdapter().getCount());
		local(R.id.localfile_manage).performClick();
		assertEquals(View.VISIBLE, local(R.id.localfilephoto_menu).getVisibility());
		tapCell(grid, 1);
		local(R.id.localfilephoto_manage_delete).performClick();
		// The reload has run once the adapter's selection is rebuilt for the two files left.
		ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
		// Waits on three things together: the file is gone from disk, the adapter lists two
		// photos, and its selection array has been resized to two.
		assertTrue(AppRun.await(() -> SNAP.list().length == 2 && adapter.getCount() == 2 && adapter.isSelected.length == 2));
		assertEquals("edit mode stays on", View.VISIBLE, local(R.id.localfilephoto_menu).getVisibility());

		local(R.id.localfilephoto_manage_allselect).performClick();
		local(R.id.localfilephoto_manage_delete).performClick();
		// Selecting all and deleting empties the folder, and the grid's background view, which
		// shows when there are no files, becomes visible.
		assertTrue(AppRun.await(() -> SNAP.list().length == 0 && View.VISIBLE == local(R.id.photo_grid_background).getVisibility()));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void aDeleteThatEndsAfterTheAppClosedShowsNothing() throws Exception {
		photo("a", Color.RED);
		// Builds AcMain through a controller so the test can destroy it while the delete is still
		// running.
		ActivityController<AcMain> app = Robolectric.buildActivity(AcMain.class, AppRun.launch()).setup();
		main = app.get();
		main.leftMenus[3].performClick();
		AppRun.idle();
		GridView grid = grid(R.id.photo_grid);
		local(R.id.localfile_manage).performClick();
		tapCell(grid, 0);
		local(R.id.localfilephoto_manage_delete).performClick();
		// The activity is torn down right after delete is pressed. The delete must still finish
		// removing the file without the finished activity showing anything.
		app.pause().stop().destroy();
		assertTrue(AppRun.await(() -> SNAP.list().length == 0));
	}

	@Test
	public void photoViewerPagesZoomsAndDeletes() throws Exception {
		photo("a", Color.RED);
		photo("b", Color.GREEN);
		photo("c", Color.BLUE);
		openLocalFiles();
		GridView grid = grid(R.id.photo_grid);
		tapCell(grid, 0);
		// The tap records an intent instead of starting the viewer, so the viewer is built from
		// that intent.
		Intent open = shadowOf(main).getNextStartedActivity();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().visible().get();
		TextView number = viewer.findViewById(R.id.number_photos);
		// The label reads position/count, here the first of three photos.
		assertTrue(AppRun.await(() -> "1/3".equals(number.getText().toString())));
		viewer.findViewById(R.id.next_photo).performClick();
		AppRun.idle();
		assertEquals("2/3", number.getText().toString());
		// Going back twice from 2/3 lands on 3/3: back from the first photo wraps round to the
		// last.
		viewer.findViewById(R.id.last_photo).performClick();
		viewer.findViewById(R.id.last_photo).performClick();
		AppRun.idle();
		assertEquals("3/3", number.getText().toString());

		ImageView img = viewer.findViewById(R.id.img);
		float[] before = new float[9], after = new float[9];
		img.getImageMatrix().getValues(before);
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Puts a second pointer down, with index 1 shifted into the action. The move then widens
		// the last argument from 20 to 80, and the assert expects the image scale to more than
		// triple.
		img.dispatchTouchEvent(AppRun.twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 20));
		img.dispatchTouchEvent(AppRun.twoFingers(t, MotionEvent.ACTION_MOVE, 100, 100, 80));
		img.getImageMatrix().getValues(after);
		assertTrue("pinch zooms in", after[Matrix.MSCALE_X] > 3 * before[Matrix.MSCALE_X]);

		// Index 2 of the photo list is the photo on show at 3/3. Its path is read before the
		// delete removes it from the list.
		String shown = FgLocalPhotoFile(2);
		viewer.findViewById(R.id.delete).performClick();
		// Delete asks for confirmation first; the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(!new File(shown).exists());
		// Deleting the last of three photos leaves the viewer on the new last one, 2/2.
		assertEquals("2/2", number.getText().toString());
	}

	private static String FgLocalPhotoFile(int i) {
		return com.lorriro.fragment.FgLocalPhoto.data.get(i).fileName;
	}

	@Test
	public void videosGridAfterARecordingSelectsAndDeletes() throws Exception {
		video("Hall_1", 1);
		video("Hall_2", 1);
		// Set before the page opens, as it would be after a recording.
		FgLocalVideo.isRecord = true;
		openLocalFiles();
		local(R.id.localfile_tag_video).performClick();
		AppRun.idle();
		GridView grid = grid(R.id.video_grid);
		assertTrue(AppRun.await(() -> grid.getAdapter().getCount() == 2));
		local(R.id.localfile_manage).performClick();
		// A single tap on manage must open the menu, not merely toggle it.
		assertEquals("one tap opens edit mode", View.VISIBLE, local(R.id.localfile_menu).getVisibility());
		local(R.id.localfile_manage_allselect).performClick();
		local(R.id.localfile_manage_delete).performClick();
		assertTrue(AppRun.await(() -> VIDEO.list().length == 0));
		assertTrue(AppRun.await(() -> View.VISIBLE == local(R.id.video_grid_background).getVisibility()));

		// The next recording's list opens out of edit mode, so one tap enters it again.
		video("Hall_3", 1);
		FgLocalVideo.isRecord = true;
		// Switching to photos and back to videos makes the videos tab load again, now with the new
		// recording.
		local(R.id.localfile_tag_photo).performClick();
		AppRun.idle();
		local(R.id.localfile_tag_video).performClick();
		AppRun.idle();
		GridView again = grid(R.id.video_grid);
		assertTrue(AppRun.await(() -> again.getAdapter().getCount() == 1));
		local(R.id.localfile_manage).performClick();
		assertEquals(View.VISIBLE, local(R.id.localfile_menu).getVisibility());
	}

	/** Opens the recording from the videos tab; it starts playing. */
	private AcLocalVideoPlayBack play() throws InterruptedException {
		openLocalFiles();
		local(R.id.localfile_tag_video).performClick();
		AppRun.idle();
		GridView grid = grid(R.id.video_grid);
		AppRun.await(() -> grid.getAdapter().getCount() == 1);
		tapCell(grid, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		AcLocalVideoPlayBack player = Robolectric.buildActivity(AcLocalVideoPlayBack.class, open).setup().visible().get();
		// The pause button is visible only while the player is playing.
		assertEquals(View.VISIBLE, player.findViewById(R.id.local_play_btn_pause).getVisibility());
		return player;
	}

	@Test
	public void recordingPlaysPausesStopsAndSeeks() throws Exception {
		video("Hall_1", 6);
		AcLocalVideoPlayBack player = play();
		SeekBar bar = player.findViewById(R.id.local_play_seekbar);
		TextView time = player.findViewById(R.id.tvProgress);
		// 6 seconds at 10 frames a second gives a bar maximum of 6000.
		assertEquals(6000, bar.getMax());
		// Playing has started but not finished: shown time between 1 and 5 seconds of 6.
		assertTrue(AppRun.await(() -> time.getText().toString().matches("00:00:0[1-5]/00:00:06")));

		player.findViewById(R.id.local_play_btn_pause).performClick();
		int held = bar.getProgress();
		// The condition never holds, so the call only waits. The result is ignored, and a player
		// that kept running would move the bar in that time.
		AppRun.await(() -> false);
		assertEquals(held, bar.getProgress());
		player.findViewById(R.id.local_play_btn_play).performClick();
		assertTrue(AppRun.await(() -> bar.getProgress() > held));

		// setProgress alone does not seek. Calling the listener's stop-tracking method makes it
		// seek to 4500, that is 4.5 s, so the time shows second 4 or 5.
		bar.setProgress(4500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AppRun.idle();
		assertTrue(AppRun.await(() -> time.getText().toString().startsWith("00:00:04") || time.getText().toString()
				.startsWith("00:00:05")));

		player.findViewById(R.id.local_play_btn_stop).performClick();
		// Stop rewinds the bar to 0 and brings back the play button.
		assertEquals(0, bar.getProgress());
		assertEquals(View.VISIBLE, player.findViewById(R.id.local_play_btn_play).getVisibility());
		player.findViewById(R.id.local_play_btn_play).performClick();
		AppRun.idle();
		assertEquals(View.VISIBLE, player.findViewById(R.id.local_play_btn_pause).getVisibility());
	}

	@Test
	public void snapshotOfThePlayingRecordingShowsInThePhotos() throws Exception {
		video("Hall_1", 6);
		AcLocalVideoPlayBack player = play();
		// Lets more than one second play so the snapshot is not of the first frame.
		AppRun.await(() -> ((SeekBar) player.findViewById(R.id.local_play_seekbar)).getProgress() > 1000);
		// Where the JPEG cannot be written the snapshot says so and closes its progress dialog.
		Phone.delete(SNAP);
		assertTrue(SNAP.createNewFile());
		player.findViewById(R.id.local_play_btn_snap).performClick();
		String failed = main.getString(R.string.snap_fail);
		assertTrue(AppRun.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Restores the folder so the second snapshot can be saved.
		assertTrue(SNAP.delete() && SNAP.mkdirs());
		player.findViewById(R.id.local_play_btn_snap).performClick();
		// The snapshot ends with its toast, posted after the JPEG is written and closed.
		String saved = main.getString(R.string.savetips);
		assertTrue(AppRun.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved)));
		assertEquals(1, SNAP.list().length);
		File jpeg = SNAP.listFiles()[0];
		assertTrue(jpeg.getName().endsWith(".jpeg"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpeg.getPath(), size);
		// The saved snapshot is 1280 wide, not the recording's 176.
		assertEquals(1280, size.outWidth);
		player.finish();

		// Leaving for menu 0 and coming back reloads the photos tab. Its first load in play() had
		// found the folder empty.
		main.leftMenus[0].performClick();
		main.leftMenus[3].performClick();
		AppRun.idle();
		GridView grid = grid(R.id.photo_grid);
		// The reload's handler hides the "no files" text that the first, empty load showed.
		assertTrue(AppRun.await(() -> grid.getAdapter().getCount() == 1
				&& View.GONE == local(R.id.photo_grid_background).getVisibility()));
	}
}

