package com.sohu.sonmi.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.photoalbum.PhotoAlbumFragment;
import com.sohu.sonmi.photolocation.PhotoLocationFragment;
import com.sohu.sonmi.phototime.PhotoTimeFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * The cloud page: a title bar with the menu button, one tab per page and the upload button, over
 * a pager of the time line, album and place pages. While photos of the time line are selected a
 * selection bar with the count and a cancel button replaces the title bar.
 */
public class PhotoFragment extends Fragment {

	public static final int PAGE_TIME = 0;
	public static final int PAGE_ALBUM = 1;
	public static final int PAGE_LOCATION = 2;

	private View titleBar = null;
	private View selectBar = null;
	private TextView selectTitle = null;
	private View[] tabs = null;
	private ViewPager pager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, like the pages it hosts.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.photo_fragment, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoFragment.class.getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	private void initView(View view) {
		titleBar = view.findViewById(R.id.photo_title_bar);
		selectBar = view.findViewById(R.id.photo_select_bar);
		selectTitle = (TextView) view.findViewById(R.id.photo_select_title);
		view.findViewById(R.id.photo_select_cancel).setOnClickListener(clickListener);
		view.findViewById(R.id.photo_upload).setOnClickListener(clickListener);
		tabs = new View[] { view.findViewById(R.id.photo_tab_time), view.findViewById(R.id.photo_tab_album),
				view.findViewById(R.id.photo_tab_location) };
		for (View tab : tabs) {
			tab.setOnClickListener(clickListener);
		}

		pager = (ViewPager) view.findViewById(R.id.photo_pager);
		// support-v4 r7 has no child fragment manager, so the pages live in the activity's one.
		// Their own startActivityForResult results then come straight back to them.
		pager.setAdapter(new PhotoPagerAdapter(getActivity().getSupportFragmentManager()));
		// All three pages stay alive, since each one reacts to the events of the others.
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(pageChangeListener);
		selectTab(pager.getCurrentItem());
	}

	/** True while photos of the time line are being selected. */
	public boolean isSelectMode() {
		Fragment page = getPage(PAGE_TIME);
		return page instanceof PhotoTimeFragment && ((PhotoTimeFragment) page).isSelectMode();
	}

	/** Finds a page by the tag FragmentPagerAdapter gives it, so restored pages are found too. */
	private Fragment getPage(int position) {
		if (getActivity() == null || pager == null) {
			return null;
		}
		return getActivity().getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + position);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	private void showSelectBar(int selects) {
		selectTitle.setText(getString(R.string.photo_time_select, selects));
		titleBar.setVisibility(View.GONE);
		selectBar.setVisibility(View.VISIBLE);
	}

	private void showTitleBar() {
		selectBar.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The side menu can be swiped open on the time line only; on the other pages a swipe turns
	 * the page. SonmiActivity reads the saved flag when it shows this page again.
	 */
	private void updateSlidingMenu(int position) {
		if (getActivity() instanceof SonmiActivity) {
			LoginUtils.saveSldingMenuClose(getActivity().getApplicationContext(), position != PAGE_TIME);
			((SonmiActivity) getActivity()).getSlidingMenu().setTouchModeAbove(
					position == PAGE_TIME ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
		}
	}

	/**
	 * A select event (no name) carries the count of selected photos; the end of the selection
	 * brings the title bar back.
	 */
	public void onEventMainThread(AppEventAction event) {
		if (event == null) {
			return;
		}
		if (event.getEventData() instanceof AppEventAction.SelectPhotoEvent) {
			showSelectBar(((AppEventAction.SelectPhotoEvent) event.getEventData()).getSelects());
		} else if (AppEventAction.PHOTO_TIME_TOOL_BAR_OVER.equals(event.getEventName())
				|| AppEventAction.PHOTO_TIME_CANCEL_SELECT.equals(event.getEventName())
				|| AppEventAction.PHOTO_TIME_NORMAL_MODE.equals(event.getEventName())) {
			showTitleBar();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_tab_time:
				pager.setCurrentItem(PAGE_TIME);
				break;
			case R.id.photo_tab_album:
				pager.setCurrentItem(PAGE_ALBUM);
				break;
			case R.id.photo_tab_location:
				pager.setCurrentItem(PAGE_LOCATION);
				break;
			case R.id.photo_upload:
				// Each page shows or hides its upload notice.
				EventBus.getDefault().post(new AppEventAction(AppEventAction.PHOTO_NOTICE_UPLOAD));
				break;
			case R.id.photo_select_cancel:
				EventBus.getDefault().post(new AppEventAction(AppEventAction.PHOTO_TIME_CANCEL_SELECT));
				break;
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			// A selection on the time line ends when another page is shown.
			if (isSelectMode()) {
				EventBus.getDefault().post(new AppEventAction(AppEventAction.PHOTO_TIME_CANCEL_SELECT));
			}
			updateSlidingMenu(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private class PhotoPagerAdapter extends FragmentPagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case PAGE_ALBUM:
				return new PhotoAlbumFragment();
			case PAGE_LOCATION:
				return new PhotoLocationFragment();
			default:
				return new PhotoTimeFragment();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

}
