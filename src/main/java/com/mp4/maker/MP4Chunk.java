/*
 * Collects the MP4 bytes in one growable buffer. initWriter writes ftyp and an 8-byte mdat header,
 * and writeChunk records each sample's size and key-frame flag in two parallel arrays. endWrite
 * then patches the mdat size, rewinds the buffer to dataOffset and appends moov, built from the
 * recorded sizes, SPS and PPS. The caller must make these calls in that order and stores the
 * sample bytes between the header and moov. Boxes are written with begin, which leaves a zero
 * size, and end, which patches that size once the box's contents are in.
 */
package com.mp4.maker;

import java.util.Arrays;

/**
 * Builds the boxes of an MP4 file with one H.264 track around sample data that is written
 * elsewhere: the header (ftyp, then the mdat header as its last 8 bytes) before the samples, and
 * the moov box after them. All numbers are big-endian.
 */
public class MP4Chunk {
	private byte[] buf;
	private int size;
	private int[] sampleSizes;
	private int sampleCount;
	private int[] keySamples;
	private int keyCount;
	private int fps;
	private int width;
	private int height;
	private byte[] sps;
	private byte[] pps;
	private byte[] desInfo;

	public MP4Chunk(int sampleCount, int bufCapacity) {
		// At least one slot, so the doubling in writeChunk never stays at zero.
		sampleSizes = new int[Math.max(sampleCount, 1)];
		keySamples = new int[sampleSizes.length];
		buf = new byte[Math.max(bufCapacity, 64)];
	}

	/** Starts the file: ftyp and an mdat header whose size endWrite fills in. */
	public void initWriter(int fps, int width, int height) {
		this.fps = fps > 0 ? fps : 25;
		this.width = width;
		this.height = height;
		size = 0;
		int ftyp = begin("ftyp");
		putType("isom");
		put32(0x200);
		putType("isom");
		putType("iso2");
		putType("avc1");
		putType("mp41");
		end(ftyp);
		put32(8);
		putType("mdat");
	}

	public void setSPSandPPS(byte[] sps, byte[] pps) {
		this.sps = sps;
		this.pps = pps;
	}

	public void setDesInfo(byte[] desInfo) {
		this.desInfo = desInfo;
	}

	/**
	 * Records the type (0: key frame, as SourceFrame) and size of the next sample; the sample's bytes
	 * are not kept here.
	 */
	public void writeChunk(int type, int sampleSize) {
		if (sampleCount == sampleSizes.length) {
			sampleSizes = Arrays.copyOf(sampleSizes, sampleCount * 2);
			keySamples = Arrays.copyOf(keySamples, sampleCount * 2);
		}
		if (type == 0) {
			// Sync-sample numbers are 1-based: the first sample, if it is a key frame, is listed
			// as 1.
			keySamples[keyCount++] = sampleCount + 1;
		}
		sampleSizes[sampleCount++] = sampleSize;
	}

	/**
	 * Closes the file whose first sample byte sits at dataOffset, the header's length: sets the
	 * mdat size and appends moov behind the header in this buffer.
	 */
	public void endWrite(int dataOffset) {
		if (sampleCount == 0 || sps == null || pps == null || sps.length < 4) {
			throw new IllegalStateException("no key frame was written");
		}
		long total = 0;
		for (int i = 0; i < sampleCount; i++) {
			total += sampleSizes[i];
		}
		// The mdat size includes its own 8-byte header; samples of 100 and 50 bytes give 158.
		set32(dataOffset - 8, (int) (8 + total));
		// Drops anything after the header, so moov starts right where the header ends.
		size = dataOffset;
		// With a timescale of fps*1000 and a stts delta of 1000 per sample, each sample lasts
		// 1/fps second, which is 40 ms at 25 fps; mdhd's duration of sampleCount*1000 matches
		// that.
		int trackScale = fps * 1000;
		int moov = begin("moov");
		int mvhd = begin("mvhd");
		put32(0);
		put32(0);
		put32(0);
		put32(1000);
		// The movie timescale is 1000, so this is the length in milliseconds: 250 samples at 25
		// fps give 10000.
		put32((int) (sampleCount * 1000L / fps));
		put32(0x00010000);
		put16(0x0100);
		zeros(10);
		matrix();
		zeros(24);
		put32(2);
		end(mvhd);
		int trak = begin("trak");
		int tkhd = begin("tkhd");
		put32(7);
		put32(0);
		put32(0);
		put32(1);
		put32(0);
		put32((int) (sampleCount * 1000L / fps));
		zeros(8);
		put32(0);
		put32(0);
		matrix();
		put32(width << 16);
		put32(height << 16);
		end(tkhd);
		int mdia = begin("mdia");
		int mdhd = begin("mdhd");
		put32(0);
		put32(0);
		put32(0);
		put32(trackScale);
		put32(sampleCount * 1000);
		put16(0x55c4);
		put16(0);
		end(mdhd);
		int hdlr = begin("hdlr");
		put32(0);
		put32(0);
		putType("vide");
		zeros(12);
		putBytes("VideoHandler\0".getBytes());
		end(hdlr);
		int minf = begin("minf");
		int vmhd = begin("vmhd");
		put32(1);
		zeros(8);
		end(vmhd);
		int dinf = begin("dinf");
		int dref = begin("dref");
		put32(0);
		put32(1);
		put32(12);
		putType("url ");
		put32(1);
		end(dref);
		end(dinf);
		int stbl = begin("stbl");
		int stsd = begin("stsd");
		put32(0);
		put32(1);
		int avc1 = begin("avc1");
		zeros(6);
		put16(1);
		zeros(16);
		put16(width);
		put16(height);
		put32(0x00480000);
		put32(0x00480000);
		put32(0);
		put16(1);
		zeros(32);
		put16(0x18);
		put16(0xffff);
		int avcC = begin("avcC");
		// avcC header: version 1, then profile, compatibility and level copied from SPS bytes 1 to
		// 3, then 0xff for 4-byte NAL lengths and 0xe1 for one SPS. Reading these bytes is why
		// endWrite needs at least 4 SPS bytes.
		putBytes(new byte[] { 1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1 });
		put16(sps.length);
		putBytes(sps);
		putBytes(new byte[] { 1 });
		put16(pps.length);
		putBytes(pps);
		end(avcC);
		end(avc1);
		end(stsd);
		int stts = begin("stts");
		put32(0);
		put32(1);
		put32(sampleCount);
		put32(1000);
		end(stts);
		int stss = begin("stss");
		put32(0);
		put32(keyCount);
		for (int i = 0; i < keyCount; i++) {
			put32(keySamples[i]);
		}
		end(stss);
		int stsc = begin("stsc");
		put32(0);
		// One entry saying every chunk holds one sample, so stco lists one offset per sample.
		put32(1);
		put32(1);
		put32(1);
		put32(1);
		end(stsc);
		int stsz = begin("stsz");
		put32(0);
		put32(0);
		put32(sampleCount);
		for (int i = 0; i < sampleCount; i++) {
			put32(sampleSizes[i]);
		}
		end(stsz);
		int stco = begin("stco");
		put32(0);
		put32(sampleCount);
		// Offsets run on from the first sample byte: a dataOffset of 40 with sizes 100 and 50
		// gives 40 and 140.
		long offset = dataOffset;
		for (int i = 0; i < sampleCount; i++) {
			put32((int) offset);
			offset += sampleSizes[i];
		}
		end(stco);
		end(stbl);
		end(minf);
		end(mdia);
		end(trak);
		end(moov);
	}

	public byte[] getChunkBuf() {
		return buf;
	}

	public int getChunkSize() {
		return size;
	}

	private int begin(String type) {
		int start = size;
		put32(0);
		putType(type);
		return start;
	}

	private void end(int start) {
		set32(start, size - start);
	}

	private void matrix() {
		put32(0x00010000);
		zeros(12);
		put32(0x00010000);
		zeros(12);
		put32(0x40000000);
	}

	private void putType(String type) {
		putBytes(type.getBytes());
	}

	private void zeros(int n) {
		putBytes(new byte[n]);
	}

	private void put16(int v) {
		putBytes(new byte[] { (byte) (v >>> 8), (byte) v });
	}

	private void put32(int v) {
		putBytes(OWSPUtil.LittleEdition(v));
	}

	private void set32(int at, int v) {
		System.arraycopy(OWSPUtil.LittleEdition(v), 0, buf, at, 4);
	}

	private void putBytes(byte[] b) {
		if (size + b.length > buf.length) {
			// Grows to double the size or to exactly what is needed, whichever is larger; a
			// 64-byte buffer with 60 used and 10 more coming becomes 128.
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + b.length));
		}
		System.arraycopy(b, 0, buf, size, b.length);
		size += b.length;
	}
}
