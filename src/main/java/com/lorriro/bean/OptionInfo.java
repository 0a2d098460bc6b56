/*
 * A plain holder of app settings that Option persists. The constructor sets in-memory defaults,
 * several of which Option.Read replaces with its own when a key is missing.
 */
package com.lorriro.bean;

public class OptionInfo
{
	public static final int ONCE = 1;
	public static final int RECYCLE = 2;
	
	public String userName;
	public String password;
	public boolean isRememberPassword ;
	public int playViewTotal;
	public boolean IsAuto;
	public boolean IsAllAuto;
	public boolean IsAudio;
	public boolean IsAlarm;
	public int AlarmType;
	public boolean IsScreenScale;
	public boolean IsRealTime;
	public boolean IsMainEcode;
	public int PtzLen;
	public int RealTimePlayBack;
	/**
	 * Static, so every instance shares one value; setting it on any object changes it for all.
	 */
	public static int CaptureMode = 1;
	public String LockPassWord;
	public boolean isPwd;
	/*
	* 移电通服务器地址设置
	* */
	public String YDTName;
	public String YDTPassword;
	public String YDTaddress;
	public String YDTport;
	public String YDTMName;
	public String YDTMPassword;
	
	
	public OptionInfo()
	{
		userName = "";
		password = "";
		isRememberPassword  = false;
		// 0 here, while Option.Read gives 4 when nothing is stored.
		playViewTotal =0;
		IsAuto = true;
		IsAllAuto = true;
		IsAudio = true;
		IsAlarm =true;
		AlarmType = 1;
		IsScreenScale = true;
		IsRealTime = false;
		IsMainEcode = false; //默认启用子码流
		PtzLen = 5;
		RealTimePlayBack =15;
		LockPassWord ="";
		isPwd = false;
		YDTName = "";
		YDTPassword ="";
		YDTaddress="";
		YDTport ="";
		YDTMName = "";
		YDTMPassword = "";
	}
}
