/*
 * Base for sliding-menu screens: a subclass passes a title resource to the constructor, and
 * onCreate applies it, sets the menu offset and allows full-screen swiping.
 */
package com.sohu.sonmi;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 侧滑菜单界面的父类: 标题, 菜单宽度, 全屏滑动
 */
public class SlidingBaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public SlidingBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		SlidingMenu sm = getSlidingMenu();
		// 菜单展开时内容页留在屏幕上的宽度
		sm.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset));
		// Lets a swipe anywhere on the content open the menu, not only a swipe from the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
}
