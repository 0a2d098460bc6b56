/*
 * Plays one device channel into an ImageView. connect builds an AllSource and turns its login
 * result into a state code. start then runs a video thread that plays the source, spawns an audio
 * thread and decodes H.264 frames with jcodec; each raw frame goes to any open MP4 recording
 * first, and each bitmap is posted to the main thread. Both loops share the volatile running flag,
 * which stopThreads clears before joining them. Stop ends talk, recording, threads and source in
 * that order and drops the source, so a later Play reconnects from the saved channel info.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Source.AllSource;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;
import com.bean.CanvasChnInfo;
import com.lorriro.utils.Constant;
import com.mp4.maker.MP4Thread;
import com.utils.LogOut;
import com.utils.UtilityCommon;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The player behind one canvas: connects to a device channel through AllSource, pulls its frames on
 * worker threads, decodes the H.264 video into the canvas's ImageView, plays G.711 audio while audio
 * is open, sends microphone audio while talking, and takes snapshots and recordings. The state that
 * GetPlayerState reports uses the codes of com.lorriro.utils.Constant.
 */
public class PlayerCore {
	private static final String Tag = "PlayerCore";
	/** GetSourceState codes of the stream parser library. */
	private static final int SOURCE_NO_USER = 2, SOURCE_BAD_PASSWORD = 3, SOURCE_NET_FAILURE = 5,
			SOURCE_STREAM_ENDED = 268443649;
	/** No frame for this long while playing counts as buffering. */
	private static final long STALL_MS = 2000;

	public Context mContext;
	public String mAddress;
	public int mPort;
	public String mUsrName;
	public String mPswd;
	public int mStreamParserType;
	public int mCurChn;
	public int mStreamType;
	public String CompanyIdentity;
	public boolean IsPausing = false;

	/**
	 * Null before the first connect and after each stop; the video thread tests it to decide
	 * whether to reconnect.
	 */
	private AllSource source;
	private volatile boolean connected;
	/**
	 * Written by the worker threads and by the control calls, and read from any thread through
	 * GetPlayerState, hence volatile.
	 */
	private volatile int state = Constant.STATUS_ConnectingServer;
	/**
	 * running keeps both playback loops alive, talking keeps the microphone loop alive, and
	 * snapPending asks the video loop to save the next decoded frame.
	 */
	private volatile boolean running, audioOpen, snapPending, talking;
	private Thread videoThread, audioThread, talkThread;
	private String albumPath = "", videoPath = "";
	private int playModel;
	/**
	 * Set by the video thread from each shown frame's TimeStamp.
	 */
	private volatile int playTime;
	private CanvasChnInfo chnInfo;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Guards mp4, recordFrames and recordStart between the video thread, which appends frames, and
	 * the caller that starts or ends a recording.
	 */
	private final Object recordLock = new Object();
	private MP4Thread mp4;
	private volatile boolean recording;
	/**
	 * frameWidth and frameHeight hold the size of the bitmap decoded last and give a new recording
	 * its dimensions.
	 */
	private int recordFrames, frameWidth, frameHeight;
	private long recordStart;

	/**
	 * Only stores the context and parser type; nothing connects until initParam.
	 */
	public PlayerCore(Context context, int streamParserType) {
		mContext = context;
		mStreamParserType = streamParserType;
	}

	public void SetAlbumPath(String path) {
		albumPath = path;
	}

	public void SetVideoPath(String path) {
		videoPath = path;
	}

	public void SetPlayModel(int model) {
		playModel = model;
	}

	/**
	 * Takes the channel to play and connects (blocking): afterwards isConnected tells whether the
	 * device answered, and a refused login shows in GetPlayerState.
	 */
	public void initParam(CanvasChnInfo info, int unused) {
		chnInfo = info;
		mAddress = info.devAddr;
		mPort = info.devPort;
		mUsrName = info.devUsrName;
		mPswd = info.devPswd;
		mCurChn = info.devChn;
		mStreamType = info.streamType;
		connect();
	}

	private void connect() {
		state = Constant.STATUS_ConnectingServer;
		// A device whose parser type was never probed (-1) or not found (<= 0) gets the default one.
		if (mStreamParserType <= 0) {
			mStreamParserType = Constant.STREAM_THIS_LINK_PARSER_TYPE;
		}
		CompanyIdentity = mContext.getPackageName();
		source = new AllSource(mStreamParserType);
		// InitParam receives this whole object, so the address, credentials and CompanyIdentity
		// are all set before it runs.
		connected = source.InitParam(this);
		// A failed connect reports ConnectFail; a connect that answered is mapped from the
		// source's state, e.g. code 3 becomes STATUS_LOGIN_ERROR_PASSWORD.
		state = connected ? loginState(source.GetSourceState()) : Constant.STATUS_ConnectFail;
	}

	/**
	 * Only codes 2 and 3 count as refused logins; any other code, 5 included, reads as login
	 * success.
	 */
	private static int loginState(int sourceState) {
		switch (sourceState) {
		case SOURCE_NO_USER:
			return Constant.STATUS_LOGIN_ERROR_USER;
		case SOURCE_BAD_PASSWORD:
			return Constant.STATUS_LOGIN_ERROR_PASSWORD;
		default:
			return Constant.STATUS_LOGINSUCESS;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public int GetPlayerState() {
		return state;
	}

	/** Seconds of the day of the frame shown last. */
	public int GetCurrentPlayTime() {
		return playTime;
	}

	/** Starts live play of channel chn; returns at once. */
	public void Play(int chn, final ImageView view) {
		// The channel is stored before start so the video thread passes it to SetCurChanel.
		mCurChn = chn;
		start(view, null);
	}

	/** Plays a recording from its start time; also again after Stop. */
	public void Play(final TVideoFile file, final ImageView view) {
		start(view, file);
	}

	private synchronized void start(final ImageView view, final TVideoFile file) {
		// Earlier loops are ended (or their 3 s join waited out) before new ones start; start is
		// synchronized with stop for the same reason.
		stopThreads();
		running = true;
		videoThread = new Thread("player-video") {
			@Override
			public void run() {
				// Connecting blocks, so it happens here off the caller's thread; it runs only
				// after a stop dropped the source and once initParam has supplied channel info.
				if (source == null && chnInfo != null) {
					connect();
				}
				// A negative state code, a connect the device did not answer, or no source at all
				// ends the thread without playing.
				if (source == null || state < 0 || !connected) {
					return;
				}
				source.SetCurChanel(mCurChn);
				boolean ok = file == null ? source.Play() : source.Play(file);
				if (!ok) {
					// A refused Play turns login success into ConnectFail but keeps a login error
					// code already reported.
					state = state == Constant.STATUS_LOGINSUCESS ? Constant.STATUS_ConnectFail : state;
					return;
				}
				IsPausing = false;
				// The source is new after a stop, so an audio switch set earlier is applied to it
				// again here.
				if (audioOpen) {
					source.OpenAudio();
				}
				// The audio thread starts only once Play succeeded, and shares running with this
				// loop.
				audioThread = new Thread(PlayerCore.this::audioLoop, "player-audio");
				audioThread.start();
				videoLoop(view);
			}
		};
		videoThread.start();
	}

	private void videoLoop(final ImageView view) {
		H264Decoder decoder = new H264Decoder();
		// Plane buffers are sized once, from the first frame whose codec metadata jcodec can read,
		// and reused for every later frame.
		byte[][] planes = null;
		long lastFrame = System.currentTimeMillis();
		while (running) {
			if (IsPausing) {
				sleepQuietly(20);
				// Pause time is not counted as a stall: the clock restarts on each poll.
				lastFrame = System.currentTimeMillis();
				continue;
			}
			TSourceFrame frame = source.GetNextVideoFrame();
			if (frame == null) {
				// With no frame, the source state tells a network failure or an end of stream
				// apart from a queue that is merely empty.
				int s = source.GetSourceState();
				if (s == SOURCE_NET_FAILURE) {
					state = Constant.STATUS_NET_ERROR;
					return;
				}
				if (s == SOURCE_STREAM_ENDED) {
					state = Constant.STATUS_STOP;
					return;
				}
				// Only a playing stream changes state: after more than STALL_MS (2 s) with no
				// frame it becomes 11, and the next decoded frame sets PLAYING again.
				if (state == Constant.STATUS_PLAYING && System.currentTimeMillis() - lastFrame > STALL_MS) {
					state = 11;
				}
				sleepQuietly(10);
				continue;
			}
			lastFrame = System.currentTimeMillis();
			// Every received frame is offered to the recording before decoding, so frames that
			// fail to decode are still recorded.
			record(frame.iData);
			try {
				if (planes == null) {
					VideoCodecMeta meta = decoder.getCodecMeta(ByteBuffer.wrap(frame.iData));
					if (meta == null) {
						// Frames before the first one with readable metadata are skipped.
						continue;
					}
					// Both sides are rounded up to a multiple of 16, the H.264 macroblock size: a
					// height of 1080 gives (1080 + 15) & ~15 = 1088 rows.
					int w = (meta.getSize().getWidth() + 15) & ~15, h = (meta.getSize().getHeight() + 15) & ~15;
					planes = Picture.create(w, h, org.jcodec.common.model.ColorSpace.YUV420J).getData();
				}
				Picture pic = decoder.decodeFrame(ByteBuffer.wrap(frame.iData), planes);
				if (pic == null) {
					continue;
				}
				final Bitmap bitmap = toBitmap(pic);
				frameWidth = bitmap.getWidth();
				frameHeight = bitmap.getHeight();
				playTime = frame.TimeStamp;
				// A Pause that arrived during decoding keeps its PAUSE state.
				if (!IsPausing) {
					state = Constant.STATUS_PLAYING;
				}
				if (snapPending) {
					// The flag is cleared before saving, so one request saves one frame.
					snapPending = false;
					saveSnapshot(bitmap);
				}
				// Views may only be touched on the main thread, so the bitmap is handed over
				// through uiHandler.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			} catch (RuntimeException e) {
				// A frame that jcodec throws on is logged and skipped, and the loop goes on with
				// the next.
				LogOut.e(Tag, "undecodable frame: " + e);
			}
		}
	}

	private void audioLoop() {
		AudioTrack track = null;
		try {
			while (running) {
				// While paused no audio is pulled; the loop only sleeps.
				TSourceFrame frame = IsPausing ? null : source.GetNextAudioFrame();
				if (frame == null || frame.iData == null) {
					sleepQuietly(10);
					continue;
				}
				// With audio closed, frames are still taken from the source and dropped; any
				// encoding other than G.711 A-law is dropped too.
				if (!audioOpen || frame.EncodeType != TSourceFrame.ENCODE_G711A) {
					continue;
				}
				// The track is made on the first playable frame: 8 kHz mono 16-bit, with at least
				// 3200 bytes of buffer, which is 1600 samples or 0.2 s.
				if (track == null) {
					int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200), AudioTrack.MODE_STREAM);
					track.play();
				}
				// Each A-law byte becomes one 16-bit sample written low byte first; e.g. 32256
				// (0x7E00) is stored as 0x00, 0x7E.
				byte[] pcm = new byte[frame.iLen * 2];
				for (int i = 0; i < frame.iLen; i++) {
					short sample = alawToPcm(frame.iData[i]);
					pcm[2 * i] = (byte) sample;
					pcm[2 * i + 1] = (byte) (sample >> 8);
				}
				track.write(pcm, 0, pcm.length);
			}
		} finally {
			// The track is stopped and released however the loop ends, an exception included.
			if (track != null) {
				track.stop();
				track.release();
			}
		}
	}

	/** ITU-T G.711 A-law to a 16-bit sample. */
	static short alawToPcm(byte a) {
		// The even bits are inverted first; then v's top bit is the sign, bits 4 to 6 the segment
		// and bits 0 to 3 the step. E.g. a = 0x55 gives v = 0, segment 0, t = 8, returned as -8.
		int v = (a ^ 0x55) & 0xff;
		int t = (v & 0x0f) << 4;
		int seg = (v & 0x70) >> 4;
		if (seg == 0) {
			t += 8;
		} else {
			// Higher segments add the implied leading bit and scale up: v = 0xFF gives t = (0xF0 +
			// 0x108) << 6 = 32256, the largest value.
			t = (t + 0x108) << (seg - 1);
		}
		return (short) ((v & 0x80) != 0 ? t : -t);
	}

	/** A decoded YUV 4:2:0 picture (jcodec's signed samples) as an ARGB bitmap of its visible size. */
	public static Bitmap toBitmap(Picture pic) {
		// The crop gives the visible size; without one, the whole coded picture is used.
		Rect crop = pic.getCrop();
		int w = crop != null ? crop.getWidth() : pic.getWidth();
		int h = crop != null ? crop.getHeight() : pic.getHeight();
		int stride = pic.getPlaneWidth(0), cstride = pic.getPlaneWidth(1);
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		int[] argb = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				// jcodec stores samples as signed bytes, so adding 128 restores luma to 0..255,
				// while chroma stays centred on 0.
				int yy = y[row * stride + col] + 128;
				// Chroma is subsampled 2x2: the pixel at row 5, column 7 reads chroma entry 2 *
				// cstride + 3.
				int c = (row >> 1) * cstride + (col >> 1);
				int uu = u[c], vv = v[c];
				// Fixed-point full-range YUV to RGB with factors over 1024 (1436 for 1.402, 352
				// for 0.344, 731 for 0.714, 1815 for 1.772); yy 128 with zero chroma gives grey
				// 128, 128, 128.
				int r = clamp(yy + (1436 * vv >> 10)), g = clamp(yy - ((352 * uu + 731 * vv) >> 10)),
						b = clamp(yy + (1815 * uu >> 10));
				argb[row * w + col] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}

	public void SetSnapPicture(boolean snap) {
		// The video loop saves the next decoded frame; nothing is saved while no frame arrives.
		snapPending = snap;
	}

	private void saveSnapshot(Bitmap bitmap) {
		// Milliseconds in the name keep two snapshots taken in one second apart; Locale.US keeps
		// the digits ASCII.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		// The device name, when known, prefixes the file name, and the file goes straight into
		// albumPath.
		File file = new File(albumPath, (chnInfo != null ? chnInfo.devName + "_" : "") + name + ".jpeg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90; an I/O failure is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogOut.e(Tag, "snapshot not saved: " + e);
		}
	}

	public boolean isRecodingVideo() {
		return recording;
	}

	/** Starts a recording, or ends it into videoPath + prefix + time + ".mp4". */
	public void SetSnapVideo(boolean start, String prefix) {
		if (start) {
			MP4Thread writer = new MP4Thread();
			// Frames go to a temporary file in the cache directory, named after this object's
			// identity hash.
			File tmp = new File(mContext.getCacheDir(), "record_" + System.identityHashCode(this) + ".tmp");
			// The writer gets the size of the frame decoded last (0 x 0 before the first) and a
			// nominal 25 fps, which finishRecording replaces with the measured rate.
			if (writer.initMP4Writer(frameWidth, frameHeight, 25, tmp.getPath())) {
				// If the writer cannot be set up, recording stays off and the caller is not told.
				synchronized (recordLock) {
					mp4 = writer;
					recordFrames = 0;
					recordStart = System.currentTimeMillis();
					recording = true;
				}
			}
		} else {
			finishRecording(prefix);
		}
	}

	private void record(byte[] frame) {
		MP4Thread writer = mp4;
		// recording is checked outside the lock, so while nothing records a frame costs no
		// locking.
		if (recording && writer != null) {
			synchronized (recordLock) {
				try {
					// The writer gets its own copy of the bytes, so later changes to frame.iData
					// do not reach it.
					writer.writeQueue(Arrays.copyOf(frame, frame.length));
					recordFrames++;
				} catch (IOException e) {
					LogOut.e(Tag, "recording: " + e);
				}
			}
		}
	}

	private void finishRecording(String prefix) {
		synchronized (recordLock) {
			// A second stop, or a stop without a recording, does nothing.
			if (!recording) {
				return;
			}
			recording = false;
			// The frame rate is measured over at least one second: 250 frames in 10 s give 25 fps,
			// 3 frames in 0.4 s give 3 fps, and no frames give 1.
			long seconds = Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
			mp4.SetMP4WHF(frameWidth, frameHeight, (int) Math.max(1, Math.round(recordFrames / (double) seconds)));
			String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			// The final path is videoPath, the prefix (empty if null), the time and .mp4 joined
			// with no separator, so videoPath must end with its own separator.
			mp4.WriteMP4(videoPath + (prefix == null ? "" : prefix) + name + ".mp4");
			mp4 = null;
		}
	}

	public void OpenAudio() {
		// The switch is remembered so that a later Play opens audio on its new source.
		audioOpen = true;
		if (source != null) {
			source.OpenAudio();
		}
	}

	public void CloseAudio() {
		audioOpen = false;
		if (source != null) {
			source.CloseAudio();
		}
	}

	/** Starts talk: microphone audio (8 kHz, 16-bit PCM) goes to the device until StopPPTAudio. */
	public void StartPPTAudio() {
		// The source is captured so the talk thread keeps using it even after stop clears the
		// field.
		final AllSource s = source;
		// Ignored without a source or while a talk is already running.
		if (s == null || talking) {
			return;
		}
		s.StartPPtTalk();
		talking = true;
		talkThread = new Thread("player-talk") {
			@Override
			public void run() {
				// The microphone buffer is at least 640 bytes, which is one read of 320 samples or
				// 40 ms at 8 kHz.
				int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), 640);
				AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				byte[] buf = new byte[640];
				try {
					mic.startRecording();
					while (talking) {
						int n = mic.read(buf, 0, buf.length);
						// Only the filled bytes are sent; an empty or failed read waits 20 ms.
						if (n > 0) {
							s.SendPPTAudio(ByteBuffer.wrap(buf), n, 1);
						} else {
							sleepQuietly(20);
						}
					}
				} finally {
					// The microphone is released however the loop ends.
					mic.release();
				}
			}
		};
		talkThread.start();
	}

	public void StopPPTAudio() {
		if (!talking) {
			return;
		}
		talking = false;
		// Waiting for the talk thread before StopPPtTalk lets the last audio go out before the
		// talk ends, within join's 3 s cap.
		join(talkThread);
		if (source != null) {
			source.StopPPtTalk();
		}
	}

	public void SetPtzEx(int cmd, int data) {
		if (source != null) {
			source.SetPtzEx(cmd, data);
		}
	}

	public void SetPtzEx(int cmd, int data, int chn) {
		if (source != null) {
			source.SetPtzEx(cmd, data, chn);
		}
	}

	public void Pause() {
		if (source != null) {
			source.Pause();
			// The flag makes both loops idle; without a source Pause does nothing.
			IsPausing = true;
			state = Constant.STATUS_PAUSE;
		}
	}

	public void Resume() {
		if (source != null) {
			source.Resume();
			IsPausing = false;
			state = Constant.STATUS_PLAYING;
		}
	}

	/** Moves playback to offset seconds after the recording's start date and time. */
	public void SeekVideoFile(UtilityCommon.Owsp_DATE date, UtilityCommon.Owsp_TIME time, int offset) {
		if (source != null) {
			source.Seek(date, time, offset);
		}
	}

	public void Stop() {
		stop(false);
	}

	public void StopandRelease() {
		stop(true);
	}

	private synchronized void stop(boolean release) {
		// Talk and recording end before the threads stop; the recording is named after the device
		// followed by an underscore.
		StopPPTAudio();
		finishRecording(chnInfo != null ? chnInfo.devName + "_" : "");
		// The loops are joined before the source is stopped, so they are no longer reading from
		// it.
		stopThreads();
		if (source != null) {
			if (release) {
				source.StopandRelease();
			} else {
				source.Stop();
			}
			// Dropping the source makes the next Play reconnect from chnInfo on its video thread.
			source = null;
		}
		IsPausing = false;
		state = Constant.STATUS_STOP;
	}

	/** Ends the worker threads; the source may then be stopped, which waits for them. */
	private void stopThreads() {
		// Both loops test running on each pass, so clearing it ends them within one poll or
		// decode.
		running = false;
		join(videoThread);
		join(audioThread);
		videoThread = audioThread = null;
	}

	private static void join(Thread t) {
		// A thread never waits for itself, and each wait is capped at 3 s.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(3000);
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void sleepQuietly(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
