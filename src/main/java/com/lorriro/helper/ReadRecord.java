package com.lorriro.helper;

import com.alibaba.fastjson.JSON;
import com.bean.DevInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ReadRecord {
	/**
	 * Reads the favourites that SaveRecord.SaveFavorite wrote. A missing, empty or unreadable file
	 * gives an empty list; the list may be changed.
	 */
	public static List<DevInfo> Read(String path) {
		List<DevInfo> list = new ArrayList<DevInfo>();
		try {
			File file = new File(path);
			if (file.exists()) {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
				if (text.length() > 0) {
					list.addAll(JSON.parseArray(text, DevInfo.class));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
