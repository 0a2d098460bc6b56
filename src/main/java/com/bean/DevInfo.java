/*
 * Carries one device's connection data (name, serial, credentials, port, preview and playback
 * stream types, channel count, selected channel and playing SDK), plus the tree fields level and
 * parentid. The per-channel constructor and DeepCopy copy the same twelve connection fields, and
 * neither copies level or parentid. devName, devSerial, devUsername and devPassword start as empty
 * strings rather than null. parentid starts as null.
 */
package com.bean;

import java.io.Serializable;

/**
 * 添加设备的数据
 * 
 */
public class DevInfo implements Serializable{

	private static final long serialVersionUID = 7554226968057611293L;
	public int id;// device id
	public int devType;
	public String devName = "";// 设备名称
	public String devSerial = "";// device serial
	public String devUsername = "";// 设备用户名
	public String devPassword = "";// 设备密码
	public int devPreviewType;// 预览码流类型
	public int devPlaybackType;// 回放码流类型
	public int port;//设备端口号
	public int channelNum;//channel num
	/**
	 * Stays 0 unless the per-channel constructor, DeepCopy or the setter supplies another value.
	 */
	public int currentChannel = 0;
	/**
	 * Starts at -1. Of the constructors, only the per-channel one sets it, by copying it from its
	 * source.
	 */
	public int protocalType = -1;//说明采用哪个sdk播放该视频
	
	
	
	
	
	
	/**
	 * No constructor or copy sets level or parentid, so they hold 0 and null until their setters
	 * are called.
	 */
	public int level;
	public String parentid;
	public DevInfo() {

	}
	
	/**
	 * Leaves port and channelNum at 0, currentChannel at 0 and protocalType at -1.
	 */
	public DevInfo(int id, int devType, String devName, String devSerial,
			String devUsername, String devPassword, int devPreviewType,
			int devPlaybackType) {
		super();
		this.id = id;
		this.devType = devType;
		this.devName = devName;
		this.devSerial = devSerial;
		this.devUsername = devUsername;
		this.devPassword = devPassword;
		this.devPreviewType = devPreviewType;
		this.devPlaybackType = devPlaybackType;
	}

	/**
	 * Same as the eight-argument form, but also sets port and channelNum; protocalType still stays
	 * -1.
	 */
	public DevInfo(int id, int devType, String devName, String devSerial,
			String devUsername, String devPassword, int devPreviewType,
			int devPlaybackType, int port, int channelNum) {
		super();
		this.id = id;
		this.devType = devType;
		this.devName = devName;
		this.devSerial = devSerial;
		this.devUsername = devUsername;
		this.devPassword = devPassword;
		this.devPreviewType = devPreviewType;
		this.devPlaybackType = devPlaybackType;
		this.port = port;
		this.channelNum = channelNum;
	}
	
	/**
	 * Builds a copy of devinfo_ aimed at one channel. Every connection field is copied except
	 * currentChannel, which takes chnNum. For example, a device with channelNum 4 copied with
	 * chnNum 2 gives currentChannel 2 and channelNum still 4. A null devinfo_ throws
	 * NullPointerException.
	 */
	public  DevInfo(DevInfo devinfo_, int chnNum)
	{
		this.id = devinfo_.id;
		this.devType = devinfo_.devType;
		this.devName = devinfo_.devName;
		this.devSerial = devinfo_.devSerial;
		this.devUsername = devinfo_.devUsername;
		this.devPassword = devinfo_.devPassword;
		this.devPreviewType = devinfo_.devPreviewType;
		this.devPlaybackType = devinfo_.devPlaybackType;
		this.port = devinfo_.port;
		this.channelNum = devinfo_.channelNum;
		this.currentChannel = chnNum;
		this.protocalType = devinfo_.protocalType;
	}
	
	public int getProtocalType() {
		return protocalType;
	}

	public void setProtocalType(int protocalType) {
		this.protocalType = protocalType;
	}
	
	//深复制
	public static DevInfo DeepCopy(DevInfo devinfo_)
	{
		// Unlike the per-channel constructor, this keeps the source's currentChannel. Strings are
		// shared references, but String is immutable, so reassigning a field on one object never
		// alters the other.
		DevInfo devinfo = new DevInfo();
		devinfo.id = devinfo_.id;
		devinfo.devType = devinfo_.devType;
		devinfo.devName = devinfo_.devName;
		devinfo.devSerial = devinfo_.devSerial;
		devinfo.devUsername = devinfo_.devUsername;
		devinfo.devPassword = devinfo_.devPassword;
		devinfo.devPreviewType = devinfo_.devPreviewType;
		devinfo.devPlaybackType = devinfo_.devPlaybackType;
		devinfo.port = devinfo_.port;
		devinfo.channelNum = devinfo_.channelNum;
		devinfo.currentChannel = devinfo_.currentChannel;
		devinfo.protocalType = devinfo_.protocalType;
		return devinfo;
	}

	public int getId() {
		return id;
	}

	public int getCurrentChannel() {
		return currentChannel;
	}

	public void setCurrentChannel(int currentChannel) {
		this.currentChannel = currentChannel;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevSerial() {
		return devSerial;
	}

	public void setDevSerial(String devSerial) {
		this.devSerial = devSerial;
	}

	public String getDevUsername() {
		return devUsername;
	}

	public void setDevUsername(String devUsername) {
		this.devUsername = devUsername;
	}

	public String getDevPassword() {
		return devPassword;
	}

	public void setDevPassword(String devPassword) {
		this.devPassword = devPassword;
	}

	public int getDevPreviewType() {
		return devPreviewType;
	}

	public void setDevPreviewType(int devPreviewType) {
		this.devPreviewType = devPreviewType;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getDevPlaybackType() {
		return devPlaybackType;
	}

	public void setDevPlaybackType(int devPlaybackType) {
		this.devPlaybackType = devPlaybackType;
	}
	
	

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	@Override
	public String toString() {
		return "DevInfo [id=" + id + ", devType=" + devType + ", devName="
				+ devName + ", devSerial=" + devSerial + ", devUsername="
				+ devUsername + ", devPassword=" + devPassword
				+ ", devPreviewType=" + devPreviewType + ", devPlaybackType="
				+ devPlaybackType + ", port=" + port + ", channelNum="
				+ channelNum + ", currentChannel=" + currentChannel + "]";
	}
	
	
}
