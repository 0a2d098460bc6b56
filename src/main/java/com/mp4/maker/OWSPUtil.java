package com.mp4.maker;

/**
 * Helpers for H.264 Annex B data (NAL units behind 00 00 00 01 start codes).
 */
public class OWSPUtil {
	/** Index of the first 00 00 00 01 start code, or -1 when there is none. */
	public static int getFirstNalu(byte[] src) {
		return nextStartCode(src, 0);
	}

	/** Bytes from the NAL header at pos up to the next start code or the end of the array. */
	public static int getNalLen(byte[] src, int pos) {
		int next = nextStartCode(src, pos);
		return (next < 0 ? src.length : next) - pos;
	}

	/**
	 * The 4-byte length that replaces a start code in an MP4 sample. MP4 stores it most
	 * significant byte first.
	 */
	public static byte[] LittleEdition(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	private static int nextStartCode(byte[] src, int from) {
		for (int i = Math.max(from, 0); i + 3 < src.length; i++) {
			if (src[i] == 0 && src[i + 1] == 0 && src[i + 2] == 0 && src[i + 3] == 1) {
				return i;
			}
		}
		return -1;
	}
}
