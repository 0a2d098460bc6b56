package com.Player.Source;

/**
 * A week's storage or snapshot plan: 7 days of 4 items each.
 */
public class TStorageSnapInfo {
	public TStorageSnapItemInfo[][] m_StorageSnapItem = new TStorageSnapItemInfo[7][4];
}
