package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

public class Utility {
	/**
	 * A folder name for one login: address and user with every character outside letters, digits,
	 * '.', '-' and '_' replaced, plus a hash of the password, which itself does not appear.
	 */
	public static String ToFileName(String ip, String user, String pwd) {
		String name = ip + "_" + user + "_" + Integer.toHexString(String.valueOf(pwd).hashCode());
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Decodes an image file; null when the file is not a picture. */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
