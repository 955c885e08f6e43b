package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: one frame that holds the menu
 * (behind) view under the content (above) view. Showing the menu slides the content to the right
 * until only the behind offset of it is left on screen; a tap on that strip or a drag closes it,
 * and a drag to the right opens it as the above touch mode allows.
 */
public class SlidingMenu extends FrameLayout {

	/** Drags open the menu only from the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drags open the menu from anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Drags never open the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int marginWidth;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean menuShowing;

	private float downX, downY;
	private boolean tracking, dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		place(0);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** How much of the content stays on screen while the menu shows, in pixels. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = offset;
		behind.setLayoutParams(lp);
		place(0);
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		place(0);
	}

	public void showContent() {
		menuShowing = false;
		place(0);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Lays the content out at its resting place, moved by a drag of dx pixels. */
	private void place(float dx) {
		float x = (menuShowing ? menuWidth() : 0) + dx;
		x = Math.max(0, Math.min(menuWidth(), x));
		above.setTranslationX(x);
		behind.setVisibility(x > 0 || menuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			if (menuShowing) {
				// the content strip left on screen belongs to the menu: taps there close it
				tracking = downX >= menuWidth();
				return tracking;
			}
			tracking = touchModeAbove == TOUCHMODE_FULLSCREEN
					|| (touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (tracking && startsDrag(ev)) {
				dragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && startsDrag(ev)) {
				dragging = true;
			}
			if (dragging) {
				place(dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// a tap on the content strip
				showContent();
			} else if (menuShowing) {
				menuShowing = -dx < menuWidth() / 3;
				place(0);
			} else {
				menuShowing = dx > menuWidth() / 3;
				place(0);
			}
			tracking = dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = dragging = false;
			place(0);
			return true;
		default:
			return true;
		}
	}
}
