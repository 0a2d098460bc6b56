/*
 * Saves a list of canvas-to-device channel bindings to a file as one fastjson JSON string, reads
 * it back, and turns a DevInfo plus channel and canvas index into such a binding. Read parses what
 * Save wrote and gives an empty list when the file is missing or empty.
 */
package com.lorriro.bean;

import com.alibaba.fastjson.JSON;
import com.bean.CanvasChnInfo;
import com.bean.DevInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CanvasBindDevInfo
{
	public static final String xmlname = "CanvasBindDevInfo.xml";

	// 保存List<CanvasChnInfo>对象到本地文件中
	public static boolean Save(String path, List<CanvasChnInfo> settings)
	{
		try
		{
			File f = new File(path);
			// Deleting and recreating discards the old content. A directory at path is left alone;
			// FileWriter then throws and Save returns false.
			if (f.isFile() && f.exists())
			{
				f.delete();
			}
			f.createNewFile();

			// 将List<CanvasChnInfo>对象转换为json格式的字符串
			String json = JSON.toJSONString(settings);
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			// The finally closes the writer even when write fails, and the IOException still
			// reaches the catch below.
			try
			{
				bw.write(json.toCharArray());
			}
			finally
			{
				bw.close();
			}

		}
		catch (IOException e)
		{
			// The error is printed and reported as false.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 读取本地保存的绑定设备信息
	public static List<CanvasChnInfo> Read(String path)
	{
		List<CanvasChnInfo> set = new ArrayList<CanvasChnInfo>();
		File file = new File(path);
		try
		{
			// A missing file is created empty as a side effect so the reader can open it; readLine
			// then returns null and the empty list is returned.
			if (!file.exists())
			{
				file.createNewFile();
			}

			BufferedReader fr = new BufferedReader(new FileReader(file));
			try
			{
				// Only the first line is read, which matches Save writing the JSON without line
				// breaks. An empty file has none and gives the empty list.
				String s = fr.readLine();
				// 将字符串解析成List<CanvasChnInfo>对象
				if (s != null)
					set = JSON.parseArray(s, CanvasChnInfo.class);
			}
			finally
			{
				fr.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return set;
	}

	/**
	 * Copies the device's connection fields into a new binding for one channel on one canvas;
	 * connMode takes the device type and devAddr the device serial.
	 */
	public static CanvasChnInfo devInfoToCanvasInfo(DevInfo devInfo, int channel, int canvasIndex)
	{
		CanvasChnInfo chnInfo = new CanvasChnInfo();

		chnInfo.canvasId = canvasIndex;
		chnInfo.devChn = channel;
		chnInfo.devChnNum = devInfo.getChannelNum();
		chnInfo.devName = devInfo.getDevName();
		chnInfo.connMode = devInfo.getDevType();
		chnInfo.devAddr = devInfo.getDevSerial();
		chnInfo.devUsrName = devInfo.getDevUsername();
		chnInfo.devPswd = devInfo.getDevPassword();
		chnInfo.devPort = devInfo.getPort();
		chnInfo.streamType = devInfo.getDevPreviewType();
		// The binding starts offline, whatever the device's current state.
		chnInfo.bOnline = false;
		chnInfo.protocalType = devInfo.getProtocalType();

		return chnInfo;
	}
}
