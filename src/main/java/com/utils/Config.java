/*
 * Holds the snapshot and video save directories; InitUserDir points both at a subfolder named by
 * Utility.ToFileName of ip, user and password.
 */
package com.utils;

public class Config {
	public static final String IMAGE_DIR = "/sdcard/VG Lite/snap/";
	public static final String VIDEO_DIR = "/sdcard/VG Lite/video/";
	
	public static String UserImageDir = IMAGE_DIR;
	public static String UserVideoDir = VIDEO_DIR;
	
	public static void InitUserDir(String ip,String user,String pwd)
	{
		UserImageDir = IMAGE_DIR + Utility.ToFileName(ip, user, pwd)+"/";
		UserVideoDir = VIDEO_DIR + Utility.ToFileName(ip, user, pwd)+"/";
	}
}
