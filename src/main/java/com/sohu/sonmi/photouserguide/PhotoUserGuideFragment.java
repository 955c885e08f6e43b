/*
 * Shows a paged user guide of full-screen images with a circle indicator. The fragment's arguments
 * pick the page set when it is created. Pages are served from a SparseArray through an inner
 * FragmentPagerAdapter, and they are removed from the fragment manager once the guide itself is
 * removed.
 */
package com.sohu.sonmi.photouserguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.sonmi.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PhotoUserGuideFragment extends Fragment {

	public static final int PHOTO_TIME_USER_GUIDE = 0;
	public static final int PHOTO_LOCATION_USER_GUIDE = 1;

	public static final String WHERE_USER_GUIDE = "WHERE_USER_GUIDE";

	/**
	 * Keys are page positions, appended in order from 0, so get(i) and size() line up with the
	 * pager's positions.
	 */
	private SparseArray<Fragment> userGuidePageFragments = new SparseArray<Fragment>();

	private ViewPager pager = null;
	private CirclePageIndicator indicator = null;
	private FragmentPagerAdapter adapter = null;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Arguments must be set, or getArguments returns null here; an unknown value leaves the
		// guide with no pages.
		int where = arguments.getInt(WHERE_USER_GUIDE);
		switch (where) {
		case PHOTO_TIME_USER_GUIDE: {
			userGuidePageFragments
					.append(0, UserGuidePageFragment
							.newInstance(R.drawable.user_guide_time_0));
			userGuidePageFragments
					.append(1, UserGuidePageFragment
							.newInstance(R.drawable.user_guide_time_1));
			userGuidePageFragments
					.append(2, UserGuidePageFragment
							.newInstance(R.drawable.user_guide_location_0));
			userGuidePageFragments
					.append(3, UserGuidePageFragment
							.newInstance(R.drawable.user_guide_time_2));
		}
			break;
		case PHOTO_LOCATION_USER_GUIDE: {
			userGuidePageFragments.append(0, UserGuidePageFragment
					.newInstance(R.drawable.user_guide_location_0));
		}
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_user_guide_fragment, null);

		pager = (ViewPager) view.findViewById(R.id.photo_user_guide_pager);
		// Pages are hosted in the activity's fragment manager rather than a child manager, which
		// is why onDestroyView removes them by hand.
		adapter = new PhotoUserGuideFragmentPagerAdapter(getActivity()
				.getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side alive, so all four time-guide pages stay created
		// while paging.
		pager.setOffscreenPageLimit(3);
		indicator = (CirclePageIndicator) view
				.findViewById(R.id.photo_user_guide_indicator);
		// The listener goes to the indicator, which takes the pager's listener slot when it is
		// bound and passes page events on.
		indicator.setOnPageChangeListener(pageChangeListener);
		indicator.setViewPager(pager);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pages sit in the activity's fragment manager, where a later guide's pager would
		// find them by tag, so they go when the guide is removed.
		if (isRemoving()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (int i = 0; i < userGuidePageFragments.size(); i++) {
				ft.remove(userGuidePageFragments.valueAt(i));
			}
			// Allowing state loss keeps the commit from throwing when the activity has already
			// saved its state.
			ft.commitAllowingStateLoss();
		}
	}

	private class PhotoUserGuideFragmentPagerAdapter extends
			FragmentPagerAdapter {

		public PhotoUserGuideFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return userGuidePageFragments.get(i);
		}

		@Override
		public int getCount() {
			return userGuidePageFragments.size();
		}

	}

}
