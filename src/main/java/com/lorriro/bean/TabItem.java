/*
 * Describes one tab: a title, icon and background resource IDs, and either an Intent or a fragment
 * class, depending on the constructor used. The other target stays null.
 */
package com.lorriro.bean;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class TabItem
{
	private int icon;
	private int bg;
	private String title;
	private Intent intent;
	private Class<?> fragment;

	public TabItem(String title, int icon, int bg, Intent intent)
	{
		super();
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public TabItem(String title, int icon, int bg, Class<?> fragment)
	{
		super();
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.fragment = fragment;
	}

	public int getBg()
	{
		return bg;
	}

	public Class<?> getFragment()
	{
		return fragment;
	}

	public int getIcon()
	{
		return icon;
	}

	public Intent getIntent()
	{
		return intent;
	}

	public String getTitle()
	{
		return title;
	}

	public void setBg(int bg)
	{
		this.bg = bg;
	}

	/**
	 * Only a Class<Fragment> value compiles here. The class of a Fragment subclass, which the
	 * constructor and getter accept as Class<?>, is rejected by this setter.
	 */
	public void setFragment(Class<Fragment> fragment)
	{
		this.fragment = fragment;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public void setIntent(Intent intent)
	{
		this.intent = intent;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
