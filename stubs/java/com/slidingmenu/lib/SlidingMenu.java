/*
 * Stand-in for the SlidingMenu library's SlidingMenu (com.slidingmenu.lib), written from the
 * app's calls: a view that, attached to an activity's window, holds the window's content (action
 * bar included) above a left menu and an optional right one, and slides the content aside to show
 * either. The menus stay in the window's view tree, so the activity's findViewById finds them.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Only the left menu. */
	public static final int LEFT = 0;
	/** A left menu and a secondary right one. */
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;

	/** The whole window content, action bar included, slides. */
	public static final int SLIDING_WINDOW = 0;

	private static final int CONTENT = 0;
	private static final int MENU = 1;
	private static final int SECONDARY_MENU = 2;

	private final FrameLayout mViewBehind;
	private final CustomViewAbove mViewAbove;
	private View mMenu;
	private View mSecondaryMenu;
	private int mMode = LEFT;
	private int mBehindWidth;
	private int mSecondaryWidth;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mShowing = CONTENT;

	public SlidingMenu(Context context) {
		super(context);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		mBehindWidth = width * 2 / 3;
		mSecondaryWidth = width / 4;
		mViewBehind = new FrameLayout(context);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewAbove = new CustomViewAbove(context, this);
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the window's content view (the decor view's child) above the menus and puts this view
	 * in its place. The content gets the window background, which the menus would otherwise show
	 * through.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the whole window always slides; the real SlidingMenu moves
		// only the content view for SLIDING_CONTENT.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		// Nothing stops a second attach here; the real SlidingMenu throws IllegalStateException
		// when already attached.
		decor.removeView(content);
		if (background != 0 && content.getBackground() == null) {
			content.setBackgroundResource(background);
		}
		mViewAbove.addView(content);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Any value is kept; the real SlidingMenu throws IllegalStateException unless mode is
		// LEFT, RIGHT or LEFT_RIGHT.
		mMode = mode;
	}

	/** Accepted and ignored: no drag gestures are tracked, only taps (see CustomViewAbove). */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		mViewAbove.invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId);
		mViewAbove.invalidate();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.getLayoutParams().width = width;
			mMenu.requestLayout();
		}
	}

	public void setBehindSecondaryWidth(int width) {
		mSecondaryWidth = width;
		if (mSecondaryMenu != null) {
			mSecondaryMenu.getLayoutParams().width = width;
			mSecondaryMenu.requestLayout();
		}
	}

	public void setMenu(int res) {
		if (mMenu != null) {
			mViewBehind.removeView(mMenu);
		}
		mMenu = LayoutInflater.from(getContext()).inflate(res, mViewBehind, false);
		mViewBehind.addView(mMenu, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		aboveScrolled(mViewAbove.getScrollX());
	}

	/** Replaces the right menu; it shows only in LEFT_RIGHT mode. */
	public void setSecondaryMenu(int res) {
		if (mSecondaryMenu != null) {
			mViewBehind.removeView(mSecondaryMenu);
		}
		mSecondaryMenu = LayoutInflater.from(getContext()).inflate(res, mViewBehind, false);
		mViewBehind.addView(mSecondaryMenu, new LayoutParams(mSecondaryWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		aboveScrolled(mViewAbove.getScrollX());
	}

	public CustomViewAbove getViewAbove() {
		return mViewAbove;
	}

	/** True while the left or the right menu shows (or is sliding in). */
	public boolean isMenuShowing() {
		return mShowing != CONTENT;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		if (mMenu != null) {
			slide(MENU, -mBehindWidth, animate);
		}
	}

	public void showSecondaryMenu(boolean animate) {
		if (mMode == LEFT_RIGHT && mSecondaryMenu != null) {
			slide(SECONDARY_MENU, mSecondaryWidth, animate);
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		slide(CONTENT, 0, animate);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slide(int showing, int x, boolean animate) {
		mShowing = showing;
		if (animate) {
			mViewAbove.smoothScrollTo(x, 0, 0);
		} else {
			mViewAbove.jumpTo(x);
		}
	}

	/** Only the menu on the side the content uncovers is visible. */
	void aboveScrolled(int x) {
		if (mMenu != null) {
			mMenu.setVisibility(x < 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	Drawable getShadow() {
		return mShadow;
	}

	int getShadowWidth() {
		return mShadowWidth;
	}
}
