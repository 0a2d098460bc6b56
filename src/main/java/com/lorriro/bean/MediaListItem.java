package com.lorriro.bean;

import android.graphics.Bitmap;

/**
 * One photo or recording of the local files: its full path, names, thumbnail and selection.
 */
public class MediaListItem {
	public Bitmap bmp;
	public String fileName;
	public String description;
	public String name;
	public boolean isSelected;

	public String getFileName() {
		return fileName;
	}
}
