/*
 * Checks MP4Thread's recording path: initMP4Writer starts a recording, writeQueue takes raw H.264
 * frames, and WriteMP4 turns the queue into a file that jcodec reads back. The tests cover size
 * and rate set after init through SetMP4WHF, frames with bytes before the start code, reuse of one
 * writer for a second recording, and a queue with no key frame.
 */
package com.mp4.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.api.FrameGrab;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class MP4ThreadTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void writesAnMp4ThatJcodecReadsBackFrameByFrame() throws Exception {
		MP4Thread mp4 = new MP4Thread();
		File out = new File(dir.getRoot(), "rec.mp4");
		// Size and rate are passed as zero here and set afterwards through SetMP4WHF.
		mp4.initMP4Writer(0, 0, 0, new File(dir.getRoot(), "rec.tmp").getPath());
		mp4.SetMP4WHF(64, 48, 10);
		H264Encoder encoder = H264Encoder.createH264Encoder();
		// Key frames fall at 0, 5 and 10 of the 12.
		encoder.setKeyInterval(5);
		Picture pic = Picture.create(64, 48, ColorSpace.YUV420J);
		for (int i = 0; i < 12; i++) {
			// Each frame gets its own luma level, e.g. frame 0 fills with (byte) -60 and frame 11
			// with 50.
			Arrays.fill(pic.getPlaneData(0), (byte) (i * 10 - 60));
			ByteBuffer data = encoder.encodeFrame(pic, ByteBuffer.allocate(64 * 48 * 3)).getData();
			// Every other packet, key frame 5 among them, has bytes before its first start code.
			int lead = i % 2 * 6;
			// For i = 5, lead is 6, so the encoded bytes start at offset 6 of a zero-filled array.
			byte[] frame = new byte[lead + data.remaining()];
			data.get(frame, lead, frame.length - lead);
			mp4.writeQueue(frame);
		}
		assertEquals(true, mp4.WriteMP4(out.getPath()));

		FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out));
		// All 12 frames, those with leading bytes too, must be in the file and decode at 64×48.
		assertEquals(12, grab.getVideoTrack().getMeta().getTotalFrames());
		int frames = 0;
		for (Picture decoded; (decoded = grab.getNativeFrame()) != null; frames++) {
			assertEquals(64, decoded.getWidth());
			assertEquals(48, decoded.getHeight());
		}
		assertEquals(12, frames);
	}

	@Test
	public void aSecondRecordingOfTheSameWriterHoldsOnlyItsOwnFrames() throws Exception {
		MP4Thread mp4 = new MP4Thread();
		// Start code then NAL header 0x65, an IDR slice in H.264, so each recording starts with a
		// key frame.
		byte[] key = { 0, 0, 0, 1, 0x65, 1, 2, 3 };
		for (int n = 1; n <= 2; n++) {
			mp4.initMP4Writer(64, 48, 10, new File(dir.getRoot(), n + ".tmp").getPath());
			mp4.writeQueue(key.clone());
			// After the second initMP4Writer the count is again 1, so init drops the frames of the
			// earlier recording.
			assertEquals(1, mp4.getMP4FrameSize());
			mp4.WriteMP4(new File(dir.getRoot(), n + ".mp4").getPath());
		}
	}

	@Test
	public void nothingIsWrittenBeforeTheFirstKeyFrame() throws Exception {
		MP4Thread mp4 = new MP4Thread();
		mp4.initMP4Writer(64, 48, 10, new File(dir.getRoot(), "p.tmp").getPath());
		// NAL header 0x41 is a non-IDR slice; with no key frame before it nothing is queued and
		// WriteMP4 returns false.
		mp4.writeQueue(new byte[] { 0, 0, 0, 1, 0x41, 1, 2, 3 });
		assertEquals(0, mp4.getMP4FrameSize());
		assertFalse(mp4.WriteMP4(new File(dir.getRoot(), "p.mp4").getPath()));
	}
}
