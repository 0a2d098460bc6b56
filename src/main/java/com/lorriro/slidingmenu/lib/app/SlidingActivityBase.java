package com.lorriro.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.lorriro.slidingmenu.lib.SlidingMenu;

/**
 * Required behavior for an activity with a sliding menu.
 */
public interface SlidingActivityBase {
	/**
	 * Set the contents of the behind the sliding menu.
	 * 
	 * @param resId
	 *            Resource ID of a layout to put inside of the sliding menu.
	 */
	public void setBehindContentView(int resId);
	
	/**
	 * Set the contents of the behind the sliding menu.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public void setBehindContentView(View view);
	
	/**
	 * Set the contents of the behind the sliding menu.
	 * 
	 * @param view
	 *            The desired content to display.
	 * @param params
	 *            Layout parameters for the view.
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams params);
	
	/**
	 * @return The {@link SlidingMenu} object.
	 */
	public SlidingMenu getSlidingMenu();
	
	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();
	
	/**
	 * Close the SlidingMenu and show the content view
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary menu view. Will default to
	 * the regular menu if there is only one.
	 */
	public void showSecondaryMenu();

	/**
	 * Control whether SlidingActivity will handle the sliding effect of the
	 * action bar
	 * 
	 * Set this to true when you are managing the sliding/scaling of the action
	 * bar yourself
	 */
	public void setSlidingActionBarEnabled(boolean enabled);

}
