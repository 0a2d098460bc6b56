/*
 * Collects the app-wide constants: feature switches, limits on channels and views, canvas states,
 * pan-tilt command bytes, connection and playback status codes, and stream parser types.
 */
package com.lorriro.utils;

public class Constant {
	/**
	 * These are static final booleans, so they are compile-time constants and code that branches
	 * on them is fixed when the app is built.
	 */
	public static final boolean VG200_ENABLE = true;
	public static final boolean PLAYER_VERSION = true;//true钥匙盒，false播放器
	public static final boolean ENABLE_FULLSCREEN = false;//全屏后去掉换源界面，绿屏时，显示后面的ui控件
	public static final int MAX_CHN_NUM = 16;
	/**
	 * Selects the connection mode: 1 connects by IP or domain name, and 0 connects by P2P.
	 */
	public static final int CONNECT_IP_OR_DNS = 1;
	public static final int CONNECT_P2P = 0;
	public static final int MAX_RECONNECT_COUNT = 100;
	public static final int FMT_RGB565 = 1;	//点阵图像的格式-仅16BIT GC的格式
	public static final int FMT_RGBA32 = 4;	//点阵图像的格式-32位色
	
	/**
	 * Equals the largest preview mode, PREVIEW_MODE_SIXTEEN.
	 */
	public static final int MAX_PREVIEW_NUM = 16;	//最大预览路数
	public static final int MAX_PLAYBACK_NUM = 4;	//最大回放路数
	public static final int MAIN_STREAM_TYPE = 0;	//主码流
	public static final int SUB_STREAM_TYPE = 1;	//辅码流
	public static final String KEY_CHECK_STATUS = "check_status";
	/**
	 * Each mode's value is the number of windows it shows, which are square grids of 1, 2, 3 and 4
	 * per side.
	 */
	public static final int PREVIEW_MODE_SINGLE = 1;
	public static final int PREVIEW_MODE_FOUR = 4;
	public static final int PREVIEW_MODE_NINE = 9;
	public static final int PREVIEW_MODE_SIXTEEN = 16;
	
	//画布状态
	public static final int CANVAS_STATUS_ADD = 0;	//监控点信息为空,显示加号
	public static final int CANVAS_STATUS_BIND = 1;	//需要连接监控点,显示加载动画
	public static final int CANVAS_STATUS_PLAYING = 2;//更新码流界面,显示码流画面
	
	/**
	 * The movement and lens codes are typed as byte, so each fits in one byte.
	 */
	public static final byte MD_STOP  = 0x0;//静止
	public static final byte MD_UP    = 0x9;//上
	public static final byte MD_DOWN  = 0xa;//下
	public static final byte MD_LEFT  = 0xb;//左
	public static final byte MD_RIGHT = 0xc;//右
	public static final byte MD_LEFT_UP = 0x15;//左上
	public static final byte MD_LEFT_DOWN = 0x16;//左下
	public static final byte MD_RIGHT_UP = 0x17;//右上
	public static final byte MD_RIGHT_DOWN = 0x18;//右下
	public static final byte ACTION_ZOOMADD  = 0x06;// 放大
	public static final byte ACTION_ZOOMReduce  = 0x05;// 缩小
	public static final byte ACTION_FOCUSADD  = 0x07;// 焦距 +
	public static final byte ACTION_FOCUSReduce  = 0x08;// 焦距 -
	public static final byte ACTION_Circle_Add  = 13;// 加快
	public static final byte ACTION_Circle_Reduce  = 14;// 减慢
	
	/**
	 * This shares the value -1 with STATUS_LOGIN_ERROR_PASSWORD, so the number alone cannot tell
	 * the two apart.
	 */
	public static final int STATUS_ERROR_BUSY_PPT = -1;
	/**
	 * Non-negative values are states and negative values are errors; login errors use -1 to -6,
	 * and the other errors use -7 to -29.
	 */
	public static final int STATUS_READY = 0;			// READY
	public static final int STATUS_PLAYING = 1;			// PLAYING
	public static final int STATUS_STOP = 2;       		// STOP
	public static final int STATUS_ConnectFail = 3;         // 1.连接失败
	public static final int STATUS_ConnectingServer = 4;    // 2.服务器连接中
	public static final int STATUS_ConnectSucess = 5;    	// 3.服务器连接成功
	public static final int STATUS_PAUSE = 6;				// PAUSE
	public static final int STATUS_LOGINSUCESS = 10;	// 登录成功
	
	public static final int STATUS_Not_Login = -28;
	public static final int STATUS_SESSION_CLOSED_TIMEOUT = -29;
	public static final int STATUS_Param_Error = -27;
	public static final int STATUS_System_Error = -26;
	public static final int STATUS_ReqOverflow = -25;
	public static final int STATUS_DeviceNotSupport = -24;
	public static final int STATUS_InvaildTimeRange = -23;
	public static final int STATUS_VideoNotOpen = -22;
	public static final int STATUS_DeviceNotExit = -21;
	public static final int STATUS_NoAccessCamera = -20;
	public static final int STATUS_ServerOffLine = -19;
	public static final int STATUS_HaveOpened = -18;
	public static final int STATUS_DeviceIsNotOnLine = -17;
	public static final int STATUS_HavenoRight_ERROR = -16;
	public static final int STATUS_RecordFileOver = -15;
	public static final int STATUS_MAXUSER_ERROR = -14;
	public static final int STATUS_Beyondmaxchannels_ERROR = -13;
	public static final int STATUS_NosupportDevice_ERROR = -12;
	public static final int STATUS_Exception_ERROR = -11;
	public static final int STATUS_NODATA_ERROR = -10;			// NODATA_ERROR
	public static final int STATUS_NET_ERROR = -9;			// NET_ERROR
	public static final int STATUS_PROTOCAL_ERROR = -8;
	public static final int STATUS_Unknow_ERROR = -7;
	public static final int STATUS_LOGIN_ERROR_PASSWORD = -1;
	public static final int STATUS_LOGIN_ERROR_USER = -2;
	public static final int STATUS_LOGIN_ERROR_TIMEOUT = -3;
	public static final int STATUS_LOGIN_ERROR_RELOGGIN = -4;
	public static final int STATUS_LOGIN_ERROR_LOCKED = -5;
	public static final int STATUS_LOGIN_ERROR_BUSY = -6;
	/**
	 * Each _PPT name is an alias with the same value as its base status, so a comparison with
	 * either name matches.
	 */
	public static final int STATUS_PLAYING_PPT = STATUS_PLAYING;			// PLAYING_PPT
	public static final int STATUS_STOP_PPT = STATUS_STOP;       		// STOP
	public static final int STATUS_ConnectFail_PPT = STATUS_ConnectFail;         // 1.连接失败
	public static final int STATUS_ConnectingServer_PPT = STATUS_ConnectingServer;// 2.服务器连接中
	public static final int STATUS_ConnectingSucess_PPT = STATUS_ConnectSucess;// 3.服务器连接成功
	public static final int STATUS_Ready_PPT = STATUS_READY;			// READY
	/**************WIFI码流解析*************************/
	public static final int STREAM_PRASER_TYPE = 0x1D;		// 使用wifi码流解析
	public static final int STREAM_NAT_PRASER_TYPE = 0x1E;		// 使用NAT码流解析
	public static final int STREAM_THIS_LINK_PARSER_TYPE = 0x20;		// 使用this link码流解析(js_linkP2P_P2PThr)
	public static final int STREAM_THIS_LINK_IP_PARSER_TYPE = 0x21;		// 使用this link码流解析(ip:port)
}
