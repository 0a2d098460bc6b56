/*
 * Holds one serializable scene-mode schedule entry: an enable flag, a type, a seconds value and a
 * weekday byte, with getters, setters and a dump to standard output.
 */
package com.bean;

import java.io.Serializable;

public class SceneModePlanInfo  implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean bEnable;
	public int type;
	public int seconds;
	public byte weekDay;
	public boolean isbEnable() {
		return bEnable;
	}
	public void setbEnable(boolean bEnable) {
		this.bEnable = bEnable;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public byte getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(byte weekDay) {
		this.weekDay = weekDay;
	}
	
	public void printf()
	{
		// No line break is printed, so consecutive calls run together on one line.
		System.out.printf("SceneModeInfo: seconds=%d,bEnable=%b,type=%d,weekDay=%d",
				seconds,bEnable,type,weekDay);
	}
	
}
