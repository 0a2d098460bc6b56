package com.Player.Source;

/**
 * A device that answered a LAN search.
 */
public class TDiscoveryDevInfo {
	public String name;
	public String uid;
	public String devAddr;
	public int port;
	public int httpport;
	public String macAddr;
	public int p2pType;
	public int protocol;
}
