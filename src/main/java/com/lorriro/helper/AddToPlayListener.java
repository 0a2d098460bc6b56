/*
 * Callback interface that takes one device, or an array of devices with an optional start index.
 */
package com.lorriro.helper;

import com.bean.DevInfo;

public interface AddToPlayListener {
	public void addToPlay(DevInfo devinfo);
	public void addToPlay(final DevInfo[] devinfos, int beginindex);
	public void addToPlay(final DevInfo[] devinfos);
}
