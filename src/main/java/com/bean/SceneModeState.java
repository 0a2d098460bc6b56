/*
 * Holds per-channel and per-alarm-input arm/disarm state arrays, plus the three scene modes:
 * outside, home and sleep.
 */
package com.bean;

import java.io.Serializable;

public class SceneModeState implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public int[] m_chstate;//通道设防撤防状态
	public int[] m_alarmstate;//报警输入通道设防撤防状态
	public enum SceneModeType
    {
        SceneMode_OUTSIDE,	//外出模式
        SceneMode_HOME,		//在家模式
        SceneMode_SLEEP	//休眠模式
    }
	
}
