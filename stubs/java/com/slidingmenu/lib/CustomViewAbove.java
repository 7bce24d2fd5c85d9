/*
 * Stand-in for SlidingMenu's CustomViewAbove (com.slidingmenu.lib), written from the app's calls:
 * the layer that holds the activity's content above the menus. Scrolling it (negative x to the
 * right) uncovers the menu behind; the shadow is drawn at the content's uncovered edge. A tap on
 * the content that begins while a menu shows closes the menu. No drag gestures are tracked.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomViewAbove extends FrameLayout {

	private static final int MAX_DURATION = 600;

	private final SlidingMenu mMenu;
	private ValueAnimator mAnimator;
	/** Whether a menu showed when the current touch began. */
	private boolean mQuickReturn;

	CustomViewAbove(Context context, SlidingMenu menu) {
		super(context);
		mMenu = menu;
	}

	/** Scrolls to x (y stays 0) at velocity pixels per millisecond (0: the default speed). */
	public void smoothScrollTo(int x, int y, float velocity) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		int distance = Math.abs(x - getScrollX());
		if (distance == 0) {
			return;
		}
		mAnimator = ValueAnimator.ofInt(getScrollX(), x);
		mAnimator.setDuration(velocity > 0 ? Math.min(MAX_DURATION, (long) (distance / velocity)) : 250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.start();
	}

	/** Moves to x at once, ending any scroll under way. */
	void jumpTo(int x) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mMenu.aboveScrolled(l);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mQuickReturn = mMenu.isMenuShowing();
		}
		return mMenu.isMenuShowing() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMenu.isMenuShowing()) {
			return super.onTouchEvent(ev);
		}
		// Only the content's part of the screen belongs to this layer; the rest goes to the menu.
		float x = ev.getX() + getScrollX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x > getWidth())) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && mQuickReturn) {
			mMenu.showContent();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable shadow = mMenu.getShadow();
		int width = mMenu.getShadowWidth();
		if (shadow == null || width <= 0 || getScrollX() == 0) {
			return;
		}
		if (getScrollX() < 0) {
			shadow.setBounds(-width, 0, 0, getHeight());
			shadow.draw(canvas);
		} else {
			// The same shadow mirrored, at the right edge.
			canvas.save();
			canvas.scale(-1, 1, getWidth() + width / 2f, 0);
			shadow.setBounds(getWidth(), 0, getWidth() + width, getHeight());
			shadow.draw(canvas);
			canvas.restore();
		}
	}
}
