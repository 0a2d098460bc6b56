package com.Player.Source;

/**
 * One video or audio frame from the stream parser. The parser writes iLen bytes into the caller's
 * buffer; AllSource copies them into iData.
 */
public class TSourceFrame {
	/** Audio: G.711 A-law. Video frames are H.264 (Annex B) whatever this says. */
	public static final int ENCODE_G711A = 1;
	public int iLen;
	public byte[] iData;
	public int EncodeType;
	/** Media time of the frame, in seconds of its day. */
	public int TimeStamp;
}
