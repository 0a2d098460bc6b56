package com.Player.Source;

/**
 * A date and time as the stream parser takes it (search windows, seek targets); month counts from 1.
 */
public class Date_Time {
	public short year;
	public short month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public byte minsecond;
}
