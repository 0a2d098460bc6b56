package com.Player.Source;

/**
 * One recording on the device: its channel and its start (s*) and end (e*) times.
 */
public class TVideoFile {
	public short Channel;
	public int nFileSize;
	public int nFileType;
	public String FileName;
	public short syear, smonth;
	public byte sday, shour, sminute, ssecond;
	public short eyear, emonth;
	public byte eday, ehour, eminute, esecond;
}
