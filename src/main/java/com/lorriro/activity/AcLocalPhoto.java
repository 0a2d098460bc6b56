/*
 * Declares an activity that listens for clicks and touches but ignores both; onTouch returns
 * false.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class AcLocalPhoto extends Activity implements View.OnTouchListener, View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent eve) {
		return false;
	}
}
