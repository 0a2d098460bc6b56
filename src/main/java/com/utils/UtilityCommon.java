package com.utils;

public class UtilityCommon {
	/** A date: year, month from 1, day. */
	public static class Owsp_DATE {
		public short m_year;
		public byte m_month;
		public byte m_day;
	}

	/** A time of day. */
	public static class Owsp_TIME {
		public byte m_hour;
		public byte m_minute;
		public byte m_second;
	}
}
