/*
 * Shows a swipeable guide of full-screen image pages with a circle indicator, picking which pages
 * to show from an integer argument. onCreate reads that argument and fills a SparseArray of page
 * fragments keyed 0 to n-1. onCreateView then inflates the layout, attaches an adapter that reads
 * the same array, and binds the indicator to the pager. The array is filled before any view
 * exists, so the page count the adapter reports is fixed once the fragment is created.
 */
package com.sohu.sonmi.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.sonmi.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PhotoUserGuideFragment extends Fragment {

	public static final String WHERE_USER_GUIDE = "WHERE_USER_GUIDE";
	public static final int PHOTO_TIME_USER_GUIDE = 0;
	public static final int PHOTO_LOCATION_USER_GUIDE = 1;
	private SparseArray<Fragment> userGuidePageFragments = new SparseArray<Fragment>();
	private ViewPager pager = null;
	private CirclePageIndicator indicator = null;
	private FragmentPagerAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must have been set, or getArguments() returns null and this line throws; a
		// Bundle without the key yields 0, which selects the time guide.
		int where = this.getArguments().getInt(WHERE_USER_GUIDE);
		switch (where) {
		case PHOTO_TIME_USER_GUIDE:
			userGuidePageFragments.append(0, UserGuidePageFragment.newInstance(R.drawable.user_guide_time_0));
			userGuidePageFragments.append(1, UserGuidePageFragment.newInstance(R.drawable.user_guide_time_1));
			// Keys must stay contiguous from 0, because the adapter reports the array size as the
			// page count and looks pages up by position.
			userGuidePageFragments.append(2, UserGuidePageFragment.newInstance(R.drawable.user_guide_location_0));
			userGuidePageFragments.append(3, UserGuidePageFragment.newInstance(R.drawable.user_guide_time_2));
			break;
		case PHOTO_LOCATION_USER_GUIDE:
			userGuidePageFragments.append(0, UserGuidePageFragment.newInstance(R.drawable.user_guide_location_0));
			break;
		// Any other value leaves the array empty, so the pager shows no pages.
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_user_guide_fragment, null);
		pager = (ViewPager) view.findViewById(R.id.photo_user_guide_pager);
		// Page fragments are managed by the activity's support fragment manager.
		adapter = new PhotoUserGuideFragmentPagerAdapter(this.getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);
		// A limit of 3 keeps up to three pages on each side of the current one, so all four
		// time-guide pages stay loaded.
		pager.setOffscreenPageLimit(3);
		
		indicator = (CirclePageIndicator) view.findViewById(R.id.photo_user_guide_indicator);
		// The listener goes on the indicator, which is bound to the pager on the next line and
		// reports page changes through it.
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
	
	private class PhotoUserGuideFragmentPagerAdapter extends FragmentPagerAdapter {
		public PhotoUserGuideFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns null for a position with no entry; with keys 0 to size-1 every requested
			// position has a fragment.
			return userGuidePageFragments.get(position);
		}
		@Override
		public int getCount() {
			return userGuidePageFragments.size();
		}
	}
	
	
	/**
	 * All three callbacks do nothing.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
}
