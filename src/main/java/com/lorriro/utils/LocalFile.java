package com.lorriro.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocalFile {
	/** True when the folder exists afterwards. */
	public static boolean CreateDirectory(String dir) {
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	/** Full paths of the files directly in dir whose extension is ext (any case), newest first. */
	public static List<String> GetMatchExtFiles(String dir, String ext) {
		List<String> paths = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return paths;
		}
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		String suffix = "." + ext.toLowerCase(Locale.US);
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(suffix)) {
				paths.add(f.getAbsolutePath());
			}
		}
		return paths;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
