/*
 * A fragment that holds a FragmentTabHost and fills it with child fragments chosen by a subclass.
 * onCreate stores the activity and its inflater. onCreateView inflates the layout and sets up the
 * tab host with the child fragment manager. It then runs prepare, adds an optional top view, and
 * builds one tab per item from the abstract hooks. getTabCount and setCurrentTab act on the tab
 * host, so they work only between onCreateView and onDestroy, which clears it.
 */
package com.lorriro.bean;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.talrirel.R;

public abstract class BaseFragmentTabHost extends Fragment
{
	protected LayoutInflater mLayoutflater;
	protected Activity       mActivity;

	private FragmentTabHost  mTabHost;

	/**
	 * Builds tabs for positions 0 to getTabItemCount()-1. Each indicator is an inflated
	 * tab_item_view whose icon the subclass fills. Its tag comes from getTabItemId and its content
	 * from getTabItemFragment.
	 */
	private void initTabSpec()
	{
		int count = getTabItemCount();

		for (int i = 0; i < count; i++)
		{
			// Inflated with a null parent, so the item root's layout parameters from XML are not
			// applied by the inflater.
			View tabItem = mLayoutflater.inflate(R.layout.tab_item_view, null);

			setTabItemTextView((ImageView)tabItem.findViewById(R.id.item_icon), i);

			String tag = getTabItemId(i);

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);

			tabSpec.setIndicator(tabItem);

			mTabHost.addTab(tabSpec, getTabItemFragment(i), null);
		}
	}

	private void initTop(View parentView)
	{
		View topView = getTop();

		if (null != topView)
		{
			ViewGroup mTop = (ViewGroup)parentView.findViewById(R.id.tab_top);
			mTop.addView(topView);
		}
	}

	protected int getTabCount()
	{
		return mTabHost.getTabWidget().getTabCount();
	}

	// 具体的实现去定义
	protected abstract int getTabItemCount();

	// 具体的实现去定义
	protected abstract String getTabItemId(int position);

	// 具体的实现去定义
	protected abstract Class<?> getTabItemFragment(int position);

	// 具体的实现去定义
	protected abstract void setTabItemTextView(ImageView ImageView, int position);

	// 覆盖此方法返回容器的顶部
	protected View getTop()
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		mLayoutflater = mActivity.getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mRoot = inflater.inflate(R.layout.base_item_layout_tab, container, false);

		mTabHost = (FragmentTabHost)mRoot.findViewById(android.R.id.tabhost);

		// setup must come before any addTab; tab contents are placed in R.id.tabcontent and owned
		// by the child fragment manager, so they live inside this fragment.
		mTabHost.setup(mActivity, getChildFragmentManager(), R.id.tabcontent);

		// Runs once the host is set up but before any tab exists, so a subclass can ready the data
		// its tab hooks read.
		prepare();

		initTop(mRoot);

		initTabSpec();

		return mRoot;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Once cleared, a later getTabCount or setCurrentTab throws NullPointerException.
		mTabHost = null;
	}

	// 当视图创建后，可做一些资源准备工作。
	protected void prepare()
	{

	}

	protected void setCurrentTab(int position)
	{
		mTabHost.setCurrentTab(position);
	}
}
