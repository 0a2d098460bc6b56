package com.Player.Source;

/**
 * One schedule item of a storage or snapshot plan.
 */
public class TStorageSnapItemInfo {
	public int starttime;
	public int endtime;
	public int bnormal;
	public int balarm;
	public int bdetech;
}
