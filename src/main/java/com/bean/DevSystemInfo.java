/*
 * Holds a device's identity strings, ability value and resource counts as public fields filled in
 * by other code. printf logs only the five identity strings, at verbose level under the class tag.
 */
package com.bean;

import android.util.Log;

//设备系统信息
public class DevSystemInfo {
	private final String TAG = "DevSystemInfo";
	public String sn;
	public String modelNum;
	public String hwVersion;
	public String swVersion;
	public String issueDate;
	public int dev_ability;		//设备能力
	
	//resource
	public int total_ch_num;		//设备中总的通道数
	public int digital_ch_num;		//设备中数字通道的通道个数
	public int analog_ch_num;		    //设备中模拟通道的通道个数
	public int audio_num;                //设备中音频通道的个数
	public int disk_num;		        //设备的disk个数
	public int ethernet_num;		    //设备中网络以太口
	public int alarmin_num;		        //设备的报警输入个数
	public int alarmout_num;		    //设备中的报警输出个数
	
	/**
	 * dev_ability and the resource counts are left out of this log line.
	 */
	public void printf()
	{
		Log.v(TAG, "sn = " + sn + " modelNum = " + modelNum + " hwVersion="
				+ hwVersion + " swVersion=" + swVersion + " issueDate="	+ issueDate);
	}
}
