package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Stand-in for PhotoView's HackyViewPager, which no registry serves: a multi-touch safe ViewPager. */
public class HackyViewPager extends ViewPager {

	// Pinch zooming in a PhotoView page can make the pager's intercept throw
	// IllegalArgumentException ("pointerIndex out of range"); that touch is then left alone.

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
