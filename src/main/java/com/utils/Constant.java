/*
 * Shared integer and byte codes for stream choice, camera movement and lens actions, preview
 * layouts, limits, and status results. Several groups reuse the same numbers, so a bare value only
 * has meaning alongside the call or field that produced it.
 */
package com.utils;

public class Constant {

	public static final int MAIN_STREAM_TYPE = 0;
	public static final int SUB_STREAM_TYPE = 1;
	
	/**
	 * Direction bytes fall in two runs, 0x09-0x0c for the four straight moves and 0x15-0x18
	 * (21-24) for the diagonals, with 0x00 to stop.
	 */
	public static final byte MD_STOP = 0x00;
	public static final byte MD_UP = 0x09;
	public static final byte MD_DOWN = 0x0a;
	public static final byte MD_LEFT = 0x0b;
	public static final byte MD_RIGHT = 0x0c;
	public static final byte MD_LEFT_UP = 0x15;
	public static final byte MD_LEFT_DOWN = 0x16;
	public static final byte MD_RIGHT_UP = 0x17;
	public static final byte MD_RIGHT_DOWN = 0x18;
	
	/**
	 * Each zoom, focus and circle pair differs by one, but the add value is the higher one only
	 * for zoom.
	 */
	public static final byte ACTION_ZOOMADD = 0x06;
	public static final byte ACTION_ZOOMReduce = 0x05;
	public static final byte ACTION_FOCUSADD = 0x07;
	public static final byte ACTION_FOCUSReduce = 0x08;
	public static final byte ACTION_Circle_Add = 0x0d;
	public static final byte ACTION_Circle_Reduce = 0x0e;
	
	/**
	 * Each preview mode value equals its pane count, and the largest, 16, matches MAX_PREVIEW_NUM.
	 */
	public static final int PREVIEW_MODE_SINGLE = 1;
	public static final int PREVIEW_MODE_FOUR = 4;
	public static final int PREVIEW_MODE_NINE = 9;
	public static final int PREVIEW_MODE_SIXTEEN = 16;
	
	public static final boolean VG200_ENABLE = true;
	public static final boolean PLAYER_VERSION = true;
	public static final int MAX_PREVIEW_NUM = 16;
	public static final int MAX_PLAYBACK_NUM = 4;
	public static final int MAX_CHN_NUM = 16;

	public static final int ERR_RENAME = 1;
	public static final int ERR_RESN = 2;

	/**
	 * The error codes from STATUS_Unknow_ERROR through STATUS_SESSION_CLOSED_TIMEOUT use each
	 * value from -1 to -29 exactly once, not in order. STATUS_LOGINSUCESS is the only positive
	 * login result.
	 */
	public static final int STATUS_Unknow_ERROR = -7;
	public static final int STATUS_HavenoRight_ERROR = -16;
	public static final int STATUS_NoAccessCamera = -20;
	public static final int STATUS_PROTOCAL_ERROR = -8;
	public static final int STATUS_NET_ERROR = -9;
	public static final int STATUS_NODATA_ERROR = -10;
	public static final int STATUS_Exception_ERROR = -11;
	public static final int STATUS_NosupportDevice_ERROR = -12;
	public static final int STATUS_Beyondmaxchannels_ERROR = -13;
	public static final int STATUS_MAXUSER_ERROR = -14;
	public static final int STATUS_RecordFileOver = -15;
	public static final int STATUS_LOGIN_ERROR_PASSWORD = -1;
	public static final int STATUS_LOGIN_ERROR_USER = -2;
	public static final int STATUS_LOGIN_ERROR_TIMEOUT = -3;
	public static final int STATUS_LOGIN_ERROR_RELOGGIN = -4;
	public static final int STATUS_LOGIN_ERROR_LOCKED = -5;
	public static final int STATUS_LOGIN_ERROR_BUSY = -6;
	public static final int STATUS_DeviceIsNotOnLine = -17;
	public static final int STATUS_HaveOpened = -18;
	public static final int STATUS_ServerOffLine = -19;
	public static final int STATUS_VideoNotOpen = -22;
	public static final int STATUS_DeviceNotExit = -21;
	public static final int STATUS_DeviceNotSupport = -24;
	public static final int STATUS_ReqOverflow = -25;
	public static final int STATUS_InvaildTimeRange = -23;
	public static final int STATUS_System_Error = -26; 
	public static final int STATUS_Param_Error = -27;
	public static final int STATUS_LOGINSUCESS = 10;
	public static final int STATUS_Not_Login = -28;
	public static final int STATUS_SESSION_CLOSED_TIMEOUT = -29;
	public static final int STREAM_PRASER_TYPE = 29;
	public static final int STREAM_NAT_PRASER_TYPE = 30;
	public static final int STREAM_THIS_LINK_PARSER_TYPE = 32;
	public static final int STREAM_THIS_LINK_IP_PARSER_TYPE = 33;
	public static final String KEY_CHECK_STATUS = "check_status";
	
	/**
	 * Connection and playback states share values 0 to 6 with the _PPT set below, so the two
	 * cannot be told apart by value alone.
	 */
	public static final int STATUS_ConnectFail = 3;
	public static final int STATUS_ConnectingServer = 4;
	public static final int STATUS_ConnectingSucess = 5;
	public static final int STATUS_PAUSE = 6;
	public static final int STATUS_READY = 0;
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_STOP = 2;
	public static final int MAX_RECONNECT_COUNT = 100;
	
	/**
	 * STATUS_ERROR_BUSY_PPT reuses -1, the same value as STATUS_LOGIN_ERROR_PASSWORD.
	 */
	public static final int STATUS_ERROR_BUSY_PPT = -1;
	public static final int STATUS_ConnectFail_PPT = 3;
	public static final int STATUS_ConnectingServer_PPT = 4;
	public static final int STATUS_ConnectingSucess_PPT = 5;
	public static final int STATUS_Ready_PPT = 0;
	public static final int STATUS_PLAYING_PPT = 1;
	public static final int STATUS_STOP_PPT = 2;
	
	public static final int CONNECT_P2P = 0;
	public static final int CONNECT_IP_OR_DNS = 1;
	
	public static final int CANVAS_STATUS_ADD = 0;
	public static final int CANVAS_STATUS_BIND = 1;
	public static final int CANVAS_STATUS_PLAYING = 2;
}
