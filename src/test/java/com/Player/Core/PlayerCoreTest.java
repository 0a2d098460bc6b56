/*
 * Runs PlayerCore end to end against a DvrStandIn started on loopback before each test and stopped
 * after it, with the shared player stopped first. connect fills a CanvasChnInfo for that device
 * and sends album and video output to a per-test temporary folder before initParam. playLive then
 * plays a channel into one ImageView and polls until a bitmap is shown and the state is
 * STATUS_PLAYING. The tests cover live decoding per channel, login and connection failures, JPEG
 * snapshots, MP4 recording read back by two readers, PTZ and talk, and remote playback with pause,
 * seek and replay.
 */
package com.Player.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.Player.Source.TVideoFile;
import com.bean.CanvasChnInfo;
import com.frame.FrameGrabber;
import com.lorriro.utils.Constant;
import com.utils.UtilityCommon;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerCoreTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private DvrStandIn dvr;
	private PlayerCore player;
	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

	@Before
	public void startDevice() throws Exception {
		// The device accepts admin/1234, the password connect passes by default, so a login
		// failure needs another password. Port 0 is passed, and connect reads the port back
		// through dvr.port().
		dvr = new DvrStandIn("admin", "1234", "SN0042", "Hall", 4, 0x21).start("127.0.0.1", 0, 0);
	}

	@After
	public void stopDevice() {
		// player stays null when a test fails before connecting; it is stopped before the device.
		if (player != null) {
			player.Stop();
		}
		dvr.stop();
	}

	/**
	 * Album and video paths both point at the temporary folder, so the snapshot and recording
	 * tests can list their output there.
	 */
	private PlayerCore connect(int chn, String password) {
		CanvasChnInfo info = new CanvasChnInfo();
		info.devName = "Hall";
		info.devAddr = "127.0.0.1";
		info.devPort = dvr.port();
		info.devUsrName = "admin";
		info.devPswd = password;
		info.devChn = chn;
		info.streamType = 1;
		PlayerCore p = new PlayerCore(RuntimeEnvironment.getApplication(), -1);
		p.SetAlbumPath(dir.getRoot().getPath() + "/");
		p.SetVideoPath(dir.getRoot().getPath() + "/");
		p.initParam(info, 1);
		return p;
	}

	/**
	 * Fails with the given message when AppRun.await gives up, after at most 200 steps of 50 ms of
	 * main-looper time and sleep.
	 */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		assertTrue(what, com.lorriro.AppRun.await(condition));
	}

	/**
	 * Null until the view holds a BitmapDrawable, so callers can poll it before the first frame.
	 */
	private Bitmap shown() {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private Bitmap playLive(int chn) throws InterruptedException {
		player = connect(chn, "1234");
		assertTrue(player.isConnected());
		player.Play(chn, view);
		await("a decoded frame is shown", () -> shown() != null && player.GetPlayerState() == Constant.STATUS_PLAYING);
		return shown();
	}

	@Test
	public void livePlayShowsMovingDecodedFramesThatDifferPerChannel() throws Exception {
		Bitmap first = playLive(1);
		assertEquals(DvrStandIn.WIDTH, first.getWidth());
		assertEquals(DvrStandIn.HEIGHT, first.getHeight());
		// Both checks are needed: != only proves a new Bitmap object, and sameAs proves its pixels
		// changed.
		await("the picture moves", () -> shown() != first && !shown().sameAs(first));
		// The bottom-left pixel at (2, HEIGHT - 2) is compared with channel 2's at the same spot,
		// so the two channels must differ there.
		int colourOfChannel1 = shown().getPixel(2, DvrStandIn.HEIGHT - 2);
		player.Stop();
		assertEquals(Constant.STATUS_STOP, player.GetPlayerState());
		int colourOfChannel2 = playLive(2).getPixel(2, DvrStandIn.HEIGHT - 2);
		assertNotEquals(colourOfChannel1, colourOfChannel2);
	}

	@Test
	public void wrongPasswordOrNoDeviceEndInTheirStates() throws Exception {
		// isConnected is still true with a wrong password; the login error only shows up after
		// Play, hence the 300 ms wait.
		player = connect(0, "wrong");
		assertTrue(player.isConnected());
		player.Play(0, view);
		Thread.sleep(300);
		assertEquals(Constant.STATUS_LOGIN_ERROR_PASSWORD, player.GetPlayerState());
		// With the device gone, connect itself reports no connection and STATUS_ConnectFail,
		// without any Play.
		dvr.stop();
		PlayerCore unreachable = connect(0, "1234");
		assertFalse(unreachable.isConnected());
		assertEquals(Constant.STATUS_ConnectFail, unreachable.GetPlayerState());
	}

	@Test
	public void snapshotSavesTheNextFrameAsJpeg() throws Exception {
		playLive(0);
		player.SetSnapPicture(true);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds fills only outWidth and outHeight, so the loop checks the size
		// without decoding pixels.
		size.inJustDecodeBounds = true;
		// The decode thread writes the file, so it may exist before its picture can be read.
		await("a snapshot is written", () -> {
			File[] jpegs = dir.getRoot().listFiles((d, n) -> n.endsWith(".jpeg"));
			if (jpegs.length == 1) {
				BitmapFactory.decodeFile(jpegs[0].getPath(), size);
			}
			// Exactly one .jpeg must exist, and it must decode with the device's width.
			return jpegs.length == 1 && size.outWidth == DvrStandIn.WIDTH;
		});
		assertEquals(DvrStandIn.HEIGHT, size.outHeight);
	}

	@Test
	public void recordingWritesAnMp4ThatFrameGrabberAndJcodecRead() throws Exception {
		playLive(0);
		// The "Hall_" prefix starts the file name, which the listing below relies on.
		player.SetSnapVideo(true, "Hall_");
		assertTrue(player.isRecodingVideo());
		Thread.sleep(3000);
		player.SetSnapVideo(false, "Hall_");
		assertFalse(player.isRecodingVideo());
		File[] mp4 = dir.getRoot().listFiles((d, n) -> n.startsWith("Hall_") && n.endsWith(".mp4"));
		assertEquals(1, mp4.length);
		FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4[0]));
		// After about 3 s of recording, at least FPS frames, about one second of video, must be in
		// the track.
		assertTrue(grab.getVideoTrack().getMeta().getTotalFrames() >= DvrStandIn.FPS);
		assertEquals(DvrStandIn.WIDTH, grab.getNativeFrame().getWidth());

		FrameGrabber grabber = new FrameGrabber();
		grabber.setDataSource(mp4[0].getPath());
		// The frame must come out at 320x180, the target size, whatever the source size is.
		grabber.setTargetSize(320, 180);
		grabber.init();
		Bitmap frame = grabber.getFrameAtTime(500_000);
		grabber.release();
		assertEquals(320, frame.getWidth());
		assertEquals(180, frame.getHeight());
	}

	@Test
	public void ptzAndTalkReachTheDevice() throws Exception {
		playLive(3);
		player.SetPtzEx(Constant.MD_LEFT, 5);
		player.SetPtzEx(Constant.MD_STOP, 0, 3);
		// The device counts PTZ commands, and the last one carries channel 3, the channel being
		// played.
		await("both PTZ commands arrive", () -> dvr.ptzCommands.get() == 2);
		assertEquals(3, dvr.lastPtzChannel);
		player.StartPPTAudio();
		await("microphone audio arrives", () -> dvr.talkBytes.get() > 0);
		player.StopPPTAudio();
		// One Start/Stop pair must open exactly one talk session.
		assertEquals(1, dvr.talkSessions.get());
	}

	@Test
	public void remotePlaybackAdvancesPausesAndSeeks() throws Exception {
		// Three hours back at minute 10; the date fields below come from the same Calendar, so
		// they follow it across midnight.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, -3);
		start.set(Calendar.MINUTE, 10);
		start.set(Calendar.SECOND, 0);
		TVideoFile file = new TVideoFile();
		file.Channel = 1;
		file.syear = (short) start.get(Calendar.YEAR);
		file.smonth = (short) (start.get(Calendar.MONTH) + 1);
		file.sday = (byte) start.get(Calendar.DAY_OF_MONTH);
		file.shour = (byte) start.get(Calendar.HOUR_OF_DAY);
		file.sminute = 10;
		player = connect(1, "1234");
		player.Play(file, view);
		// Seconds since midnight of the recording's start; for shour 14 that is 14 * 3600 + 600 =
		// 51000.
		int startSec = file.shour * 3600 + 600;
		await("playback starts at the recording's time", () -> player.GetCurrentPlayTime() >= startSec);
		await("play time advances", () -> player.GetCurrentPlayTime() >= startSec + 1);
		player.Pause();
		assertEquals(Constant.STATUS_PAUSE, player.GetPlayerState());
		// The held time is read after 300 ms and must stay equal for the next 1.2 s while paused.
		Thread.sleep(300);
		int held = player.GetCurrentPlayTime();
		Thread.sleep(1200);
		assertEquals(held, player.GetCurrentPlayTime());
		player.Resume();
		UtilityCommon.Owsp_DATE d = new UtilityCommon.Owsp_DATE();
		d.m_year = file.syear;
		d.m_month = (byte) file.smonth;
		d.m_day = file.sday;
		UtilityCommon.Owsp_TIME t = new UtilityCommon.Owsp_TIME();
		t.m_hour = file.shour;
		t.m_minute = file.sminute;
		// An offset of 1200 s from the file's start must move the play time to at least startSec +
		// 1200, twenty minutes on.
		player.SeekVideoFile(d, t, 1200);
		await("seek moves the play time", () -> player.GetCurrentPlayTime() >= startSec + 1200);

		// After Stop, the same file must restart within its first minute, not at the earlier seek
		// position of startSec + 1200.
		player.Stop();
		player.Play(file, view);
		await("a stopped recording plays again", () -> player.GetCurrentPlayTime() < startSec + 60
				&& player.GetPlayerState() == Constant.STATUS_PLAYING);
	}
}
