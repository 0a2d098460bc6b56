/*
 * Holds one camera's sub-stream encoding settings in package-private fields, so only code in
 * com.bean can set them. print logs every setting except ipcName at verbose level.
 */
package com.bean;

import android.util.Log;

//ipc sub encode info structure
public class IPCEncodeInfo 
{
	private final String TAG = "IPCEncodeInfo";
	int  encodeFormat;//编码格式
	int  frameRate;
	int  bitRate;
	int  gop;
	int  quality;
	int  encodeMode;//编码模式
	int  pic_w;
	int  pic_h;
	String ipcName;
	
	public void print()
	{
		Log.v(TAG, "encodeFormat="+ encodeFormat +" frameRate = " + frameRate
				 + " bitRate = " + bitRate
				 + " gop = " + gop
				 + " quality = " + quality
				 + " encodeMode = " + encodeMode
				 + " pic_w = "+ pic_w
				 + " pic_h = "+ pic_h);
		
	}

}
