package com.sohu.sonmi.photouserguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.sohu.sonmi.photo.AppEventAction;

import de.greenrobot.event.EventBus;

/**
 * One full-screen picture of the gesture guide. A tap turns to the next page; a tap on the last
 * page ends the guide with PHOTO_UESR_GUIDE_OVER, on which SonmiActivity removes it.
 */
public class UserGuidePageFragment extends Fragment {

	private static final String DRAWABLE_RES = "DRAWABLE_RES";

	public static UserGuidePageFragment newInstance(int drawableRes) {
		UserGuidePageFragment fragment = new UserGuidePageFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(DRAWABLE_RES, drawableRes);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(getArguments().getInt(DRAWABLE_RES));
		image.setOnClickListener(clickListener);
		return image;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The guide's pager, which holds the page (in the fragment manager's wrapper), tells
			// whether it is the last.
			ViewParent parent = v.getParent();
			while (parent != null && !(parent instanceof ViewPager)) {
				parent = parent.getParent();
			}
			if (parent != null) {
				ViewPager pager = (ViewPager) parent;
				int next = pager.getCurrentItem() + 1;
				if (pager.getAdapter() != null && next < pager.getAdapter().getCount()) {
					pager.setCurrentItem(next);
					return;
				}
			}
			EventBus.getDefault().post(new AppEventAction(AppEventAction.PHOTO_UESR_GUIDE_OVER));
		}
	};

}
