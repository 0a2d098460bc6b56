package com.frame;

import android.graphics.Bitmap;

import com.Player.Core.PlayerCore;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Takes single frames out of an H.264 MP4 file: the frame shown at a given time, decoded and scaled
 * to the target size.
 */
public class FrameGrabber {
	private String path;
	private int width, height;
	private SeekableByteChannel channel;
	private FrameGrab grab;

	public void setDataSource(String path) {
		this.path = path;
	}

	public void setTargetSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void init() {
		try {
			channel = NIOUtils.readableChannel(new File(path));
			grab = FrameGrab.createFrameGrab(channel);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
	}

	/** The frame at timeUs microseconds; null when the file has none there. */
	public Bitmap getFrameAtTime(long timeUs) {
		try {
			grab.seekToSecondPrecise(timeUs / 1e6);
			Picture pic = grab.getNativeFrame();
			return pic == null ? null : Bitmap.createScaledBitmap(PlayerCore.toBitmap(pic), width, height, true);
		} catch (Exception e) {
			throw new IllegalStateException("no frame at " + timeUs + " us in " + path, e);
		}
	}

	public void release() {
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (IOException ignored) {
		}
	}
}
