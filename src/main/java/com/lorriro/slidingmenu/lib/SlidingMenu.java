/*
 * Stacks two full-size frames, the menu frame behind and the content frame above, and opens the
 * menu by shifting the content frame right with setTranslationX. onInterceptTouchEvent decides
 * from the down point and the move direction whether a touch is a slide. Once a slide is claimed,
 * onTouchEvent moves the content with the finger, and on release it settles the menu open or
 * closed through slideTo. slideTo also keeps the open flag and the menu frame's visibility in
 * step.
 */
package com.lorriro.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind the content, on its left: showing the menu slides the content to the right
 * by the menu's width. A swipe from the left edge (or from anywhere, in full-screen touch mode) opens
 * it, a swipe back or a tap on the uncovered content closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind, above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth;
	private int marginThreshold;
	private float fadeDegree;
	private boolean slidingEnabled = true;
	private boolean open;
	private final int touchSlop;
	private float downX;
	private boolean dragging, downInZone;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		behind.removeAllViews();
		behind.addView(view, params != null ? params
				: new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyBehindWidth();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		applyBehindWidth();
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		marginThreshold = threshold;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!open);
	}

	private void applyBehindWidth() {
		ViewGroup.LayoutParams p = behind.getLayoutParams();
		// Without a set width, the menu frame fills the view.
		p.width = behindWidth > 0 ? behindWidth : ViewGroup.LayoutParams.MATCH_PARENT;
		behind.setLayoutParams(p);
	}

	private void slideTo(boolean showMenu) {
		open = showMenu;
		behind.setVisibility(showMenu ? VISIBLE : INVISIBLE);
		behind.setAlpha(showMenu ? 1f : 1f - fadeDegree);
		above.setTranslationX(showMenu ? menuWidth() : 0);
	}

	private int menuWidth() {
		// With no width set, the menu opens to half the view; a 720-pixel view opens it 360
		// pixels.
		return behindWidth > 0 ? behindWidth : getWidth() / 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			dragging = false;
			// When the menu is open, only a down on the uncovered content counts, at or right of
			// the menu's edge. When it is closed, a down counts anywhere in full-screen mode;
			// otherwise it must fall within the left margin, which is at least the touch slop
			// wide.
			downInZone = open ? x >= menuWidth()
					: touchModeAbove == TOUCHMODE_FULLSCREEN || x <= Math.max(marginThreshold, touchSlop);
			// a tap on the content beside an open menu closes the menu
			return open && downInZone;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only after the finger passes the slop in the direction that would
			// change the state: rightwards to open, leftwards to close.
			if (downInZone && Math.abs(x - downX) > touchSlop && (open ? x < downX : x > downX)) {
				dragging = true;
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return downInZone;
		case MotionEvent.ACTION_MOVE:
			// Offset is the start position plus the finger's travel, clamped to 0..menuWidth. With
			// the menu closed, a width of 300, a down at 10 and the finger at 200, the offset is
			// 190.
			float offset = Math.max(0, Math.min(menuWidth(), (open ? menuWidth() : 0) + ev.getX() - downX));
			behind.setVisibility(VISIBLE);
			above.setTranslationX(offset);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Settles at the nearer end: an offset of 190 is more than half of 300, which is
				// 150, so the menu opens.
				slideTo(above.getTranslationX() > menuWidth() / 2f);
			} else if (open) {
				showContent();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps back to the state it started from.
			slideTo(open);
			return true;
		default:
			return true;
		}
	}
}
