/*
 * Holds the device and channel settings for one display window and converts them to and from
 * DevInfo. It is Serializable, so a window's settings can be stored or passed whole. Any
 * conversion from a DevInfo sets the stream type to the sub stream and marks the window offline.
 */
package com.bean;

import com.utils.Constant;

import java.io.Serializable;

public class CanvasChnInfo implements Serializable
{
	private static final long serialVersionUID = 15632442412789L;
	public String devName;//设备备注名
	public  int devChn;//设备通道号
	public  String devAddr;//设备地址
	public  int devPort;//设备端口
	public  String devUsrName;//设备用户名
	public  String devPswd;//设备密码
	public  int connMode;//连接模式
	public  int streamType;//码流类型
	public  int canvasId;//窗口号
	public  int protocalType;//采用哪个sdk播放该视频
	public int devChnNum;
	
	public  boolean bOnline = false;
	
	public CanvasChnInfo()
	{
		super();
	}

	/**
	 * canvasId keeps its default of 0 here, so the caller sets it afterwards. The DevInfo serial
	 * number becomes devAddr, and devType becomes connMode.
	 */
	public CanvasChnInfo(DevInfo devinfo)
	{
		devChnNum = devinfo.channelNum;
		devName = devinfo.devName;
		devChn = devinfo.currentChannel;
		devAddr = devinfo.devSerial;
		devPort = devinfo.port;
		devUsrName = devinfo.devUsername;
		devPswd = devinfo.devPassword;
		connMode = devinfo.devType;
		streamType = Constant.SUB_STREAM_TYPE;
		protocalType = devinfo.protocalType;
		bOnline = false;
	}

	/**
	 * Copies every field, including canvasId, bOnline and devChnNum, so the copy can be changed
	 * without changing the source.
	 */
	public CanvasChnInfo(CanvasChnInfo canvasInfo)
	{
		this.canvasId = canvasInfo.canvasId;
		this.devName = canvasInfo.devName;
		this.devChn = canvasInfo.devChn;
		this.devAddr = canvasInfo.devAddr;
		this.devPort = canvasInfo.devPort;
		this.devUsrName = canvasInfo.devUsrName;
		this.devPswd = canvasInfo.devPswd;
		this.connMode = canvasInfo.connMode;
		this.streamType = canvasInfo.streamType;
		this.protocalType = canvasInfo.protocalType;
		this.bOnline = canvasInfo.bOnline;
		this.devChnNum = canvasInfo.devChnNum;
	}

	/**
	 * Preview and playback types are fixed to SUB_STREAM_TYPE; canvasId, streamType and bOnline
	 * have no DevInfo field and are dropped.
	 */
	public DevInfo canvasChnInfoToDevInfo()
	{
		DevInfo devinfo = new DevInfo();
		devinfo.currentChannel = devChn;
		devinfo.devName = devName;
		devinfo.devSerial = devAddr;
		devinfo.port = devPort;
		devinfo.devUsername = devUsrName;
		devinfo.devPassword = devPswd;
		devinfo.devType = connMode;
		devinfo.protocalType = protocalType;
		devinfo.devPreviewType = Constant.SUB_STREAM_TYPE;
		devinfo.devPlaybackType = Constant.SUB_STREAM_TYPE;
		devinfo.channelNum = devChnNum;
		return devinfo;
	}

	/**
	 * Unlike the DevInfo constructor, this keeps the current canvasId and devChnNum. A window
	 * refilled from a device with channelNum 8 still reports its old channel count.
	 */
	public void setCanvasChnInfo(DevInfo devinfo)
	{
		devName = devinfo.devName;
		devChn = devinfo.currentChannel;
		devAddr = devinfo.devSerial;
		devPort = devinfo.port;
		devUsrName = devinfo.devUsername;
		devPswd = devinfo.devPassword;
		connMode = devinfo.devType;
		streamType = Constant.SUB_STREAM_TYPE;
		protocalType = devinfo.protocalType;
		bOnline = false;
	}

	
}
