package com.lorriro.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lorriro.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content lies above a SlidingMenu: setContentView sets what is above,
 * setBehindContentView the menu behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	@Override
	public void setBehindContentView(int resId) {
		setBehindContentView(getLayoutInflater().inflate(resId, null));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, null);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setMenu(view, params);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** This menu has one side only, so the secondary menu is that one. */
	@Override
	public void showSecondaryMenu() {
		slidingMenu.showMenu();
	}

	/** The screens draw their own title bars, so there is no action bar to slide. */
	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
