package com.mp4.maker;

/**
 * One converted sample of MP4Thread: type 0 is a key-frame group, 1 a P frame.
 */
public class SourceFrame {
	public int type;
	public byte[] iData;
}
