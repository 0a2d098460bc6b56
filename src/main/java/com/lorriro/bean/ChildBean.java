/*
 * A checkable channel entry under a device group, holding a check flag, a display name, a
 * zero-based channel index and an optional DevInfo.
 */
package com.lorriro.bean;

import com.bean.DevInfo;

public class ChildBean 
{
	public boolean checked;
	public String name;

	public ChildBean(){
		checked = false;
		name = "";
	}

	int channel ;
	
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channle) {
		this.channel = channle;
	}
	/**
	 * The display name gets the one-based channel number: name "Cam" with channle 0 becomes "Cam
	 * 1", while channel stays 0.
	 */
	public ChildBean(boolean checked, String name, int channle){
		this.checked = checked; 
		this.name = name + " "+ (channle+1);
		channel = channle;
	}
	private DevInfo devInfo;
	
	public DevInfo getDevInfo()
	{
		return devInfo;
	}

	public void setDevInfo(DevInfo devInfo)
	{
		this.devInfo = devInfo;
	}

	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
