package com.lorriro.bean;

import com.bean.DevInfo;

import java.util.ArrayList;

/**
 * One device of the device list (a tb_lorriro row): its title, its DevInfo, whether it is online, and
 * in the pickers its channels and whether all of them are checked.
 */
public class GroupBean {
	private int id;
	private String title;
	private DevInfo devInfo;
	private boolean online;
	private boolean checked;
	private ArrayList<ChildBean> childBeans = new ArrayList<ChildBean>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DevInfo getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DevInfo devInfo) {
		this.devInfo = devInfo;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ArrayList<ChildBean> getChildBeans() {
		return childBeans;
	}

	public void setChildBeans(ArrayList<ChildBean> childBeans) {
		this.childBeans = childBeans;
	}
}
