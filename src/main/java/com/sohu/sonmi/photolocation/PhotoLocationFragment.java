/*
 * Shows the user's photos grouped into places, as a pull-to-refresh list, and lets them open a
 * place to view or delete its photos. On first start it tries the stored sections through
 * PersistenceData; if none exist it fetches geotagged photos, clusters them, builds one
 * PhotoLocationBean per cluster, then sends every cluster centre in one reverse-geocoding request
 * to fill in place names before saving. The section list is shared with PersistenceData and the
 * adapter, so any change to it must be followed by notifyDataSetChanged. EventBus events toggle an
 * upload notice and refresh the list when other screens change data.
 */
package com.sohu.sonmi.photolocation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.clusterlibrary.ClusterLocation;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.auto.SelectBackupAlbumActivity;
import com.sohu.sonmi.upload.manual.SelectUploadAlbumActivity;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.widgets.ProgressWheel;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class PhotoLocationFragment extends Fragment {
	private final String SECTIONINDEX = "SECTIONINDEX";
	private final String LOCATIONSECTIONS = "LOCATIONSECTIONS";

	private LinearLayout notice = null;
	private ProgressWheel progressWheel = null;
	private Button autoUpload = null;
	private Button manualUpload = null;

	private PullToRefreshListView pullRefreshListView = null;
	private ListView listView = null;

	private PhotoLocationAdapter adapter = null;
	private View emptyView = null;

	/**
	 * Starts as the list shared through PersistenceData, so clearing or filling it here changes
	 * what other code sees; a restored instance swaps in its own deserialized copy.
	 */
	private ArrayList<PhotoLocationBean> locationSections = PersistenceData.locationSections;

	/**
	 * Static and only set in initLocalParam during onCreateView, so the static updateStartTime and
	 * updateEndTime need a view to have been created first.
	 */
	private static SimpleDateFormat sdf = null;
	/**
	 * Index into locationSections of the place last opened, kept so onActivityResult knows which
	 * section the returned deletions belong to.
	 */
	private int sectionIndex = -1;

	/**
	 * Set only by the pull gesture; it tells getGeoPhotos to replace the sections instead of
	 * appending, and tells hideRefreshView to end the pull animation.
	 */
	private boolean isPullToRefresh = false;
	
	private ProgressBar status = null;

	/**
	 * Orders photos by taken_at ascending, so Collections.max with it returns the most recently
	 * taken photo, which is used as a section's cover.
	 */
	public static Comparator<PhotoItemBean> comparator = new Comparator<PhotoItemBean>() {

		@Override
		public int compare(PhotoItemBean object1, PhotoItemBean object2) {
			return object1.getTaken_at() < object2.getTaken_at() ? -1
					: object1.getTaken_at() == object2.getTaken_at() ? 0 : 1;
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions run one ahead of locationSections, so tapping position 3 opens
			// section 2.
			sectionIndex = position - 1;

			Intent intent = new Intent();
			intent.putExtra("DETAIL_LOCATION_DATA",
					locationSections.get(sectionIndex));
			intent.setClass(PhotoLocationFragment.this.getActivity(),
					PhotoLocationDetailActivity.class);
			// Only resultCode is checked on return (PHOTO_LOCATION_DETAIL_RETURN means photos were
			// deleted). The request code is not compared.
			PhotoLocationFragment.this
					.startActivityForResult(intent, PhotoLocationDetailActivity.PHOTO_LOCATION_DETAIL_REQUEST);
			PhotoLocationFragment.this.getActivity().overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}

	};

	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			isPullToRefresh = true;
			getGeoPhotos();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On restore, both the opened index and the section list come from the bundle, and
		// initData is skipped so the shared list is not cleared.
		if (savedInstanceState != null) {
			sectionIndex = savedInstanceState.getInt(SECTIONINDEX);
			locationSections = (ArrayList<PhotoLocationBean>) savedInstanceState
					.getSerializable(LOCATIONSECTIONS);
		} else {
			initData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Paired with the unregister in onDestroyView, so events are only delivered while the
		// views they touch exist.
		EventBus.getDefault().register(this);
		initLocalParam();

		View view = inflater.inflate(R.layout.photo_location_fragment, null);
		initView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reduces to: no saved state, or a restored list that is empty; a restored non-empty list
		// is shown as is without loading.
		if ((savedInstanceState == null)
				|| ((savedInstanceState != null) && (locationSections.isEmpty()))) {
			status.setVisibility(View.VISIBLE);
			getGeoPhotosDatabase();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoLocationFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoLocationFragment.class.getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(SECTIONINDEX, sectionIndex);
		// The whole list is serialized, so each PhotoLocationBean and its photos must be
		// Serializable.
		outState.putSerializable(LOCATIONSECTIONS, locationSections);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {

		case PhotoLocationDetailActivity.PHOTO_LOCATION_DETAIL_RETURN:
			ArrayList<PhotoItemBean> deletes = (ArrayList<PhotoItemBean>) data
					.getSerializableExtra("DETAIL_LOCATION_DATA");
			
			// Removes the deleted photos from the section that was opened, found through
			// sectionIndex saved at tap time.
			locationSections.get(sectionIndex).getPhotos().removeAll(deletes);
			
			PersistenceData.deletePhotoList(deletes);
			PersistenceData.updatePhotoTimeSections(deletes);
			
			// Lets the time-based photo view reload, since the same photos were also removed from
			// its sections above.
			EventBus.getDefault().post(new AppEventAction("PHOTO_TIME_UPDATE"));

			// A section whose photo count has dropped to zero is removed from storage and from the
			// list before the loop below.
			if (locationSections.get(sectionIndex).getNumber() == 0) {

				PersistenceData.deletePhotoLocation(locationSections.get(sectionIndex));
				locationSections.remove(sectionIndex);
				
			}
			
			// Every remaining section gets its start date, end date and cover recomputed from its
			// current photos and is stored again, not only the edited one.
			for (int i = 0; i < locationSections.size(); i++) {
				PhotoLocationBean item = locationSections.get(i);

				item.setStrat_time(PhotoLocationFragment.updateStartTime(item
						.getPhotos()));
				item.setEnd_time(PhotoLocationFragment.updateEndTime(item
						.getPhotos()));
				item.setCover_url(Collections.max(item.getPhotos(), comparator)
						.getPhoto_url());

				PersistenceData.addPhotoLocation(item);
			}
			
			adapter.notifyDataSetChanged();

			if (locationSections.isEmpty()) {
				showEmptyView();
			}

			break;

		}
	}

	/**
	 * Called on the main thread by EventBus for each posted AppEventAction; PHOTO_NOTICE_UPLOAD
	 * toggles the notice, the SHOW and HIDE names force it, and PHOTO_LOCATION_UPDATE redraws the
	 * list.
	 */
	public void onEventMainThread(AppEventAction event) {
		if ((event != null) && (event.getEventName() != null)) {

			if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD")) {
				if (notice.isShown() == false) {
					showNotice();
				} else {
					hideNotice();
				}
			} else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD_SHOW")) {
				showNotice();
			} else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD_HIDE")) {
				hideNotice();
			} else if (event.getEventName().equals("PHOTO_LOCATION_UPDATE")) {
				adapter.notifyDataSetChanged();
				if (locationSections.isEmpty()) {
					showEmptyView();
				}
			}

		}
	}

	private void initData() {
		// Clears the shared list so a fresh start never shows sections left from a previous
		// fragment.
		locationSections.clear();
	}

	@SuppressLint("SimpleDateFormat")
	private void initLocalParam() {
		// Dates are shown as days in the fixed GMT+08:00 zone whatever the device zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}

	private void initView(View view) {
		notice = (LinearLayout) view.findViewById(R.id.photo_time_notice);
		notice.setOnTouchListener(onTouchListener);
		progressWheel = (ProgressWheel) view
				.findViewById(R.id.photo_time_notice_progress);
		autoUpload = (Button) view
				.findViewById(R.id.photo_time_notice_auto_upload);
		autoUpload.setOnClickListener(clickListener);
		manualUpload = (Button) view
				.findViewById(R.id.photo_time_notice_manual_upload);
		manualUpload.setOnClickListener(clickListener);
		pullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.photo_location_listview);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		pullRefreshListView.setOnRefreshListener(onRefreshListener);
		emptyView = view.findViewById(R.id.photo_location_empty);

		listView = pullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(itemClickListener);
		
		status = (ProgressBar) view.findViewById(R.id.photo_location_status);

		adapter = new PhotoLocationAdapter(getActivity()
				.getApplicationContext(), locationSections,
				R.layout.photo_location_item);
		listView.setAdapter(adapter);
	}

	private boolean showEmptyView() {
		hideProgressView();
		// The pull list shows emptyView only while the adapter has no rows, so this is harmless
		// when sections exist.
		pullRefreshListView.setEmptyView(emptyView);

		return true;
	}
	
	private boolean hideProgressView() {
		status.setVisibility(View.GONE);
		
		return true;
	}

	private void showNotice() {
		// The wheel's text is the count returned by UploadTaskHelper.getUnBackupCount.
		progressWheel.setText(UploadTaskHelper.getUnBackupCount(getActivity()
				.getApplicationContext()) + "");
		autoUpload.setVisibility(View.VISIBLE);
		notice.setVisibility(View.VISIBLE);
		progressWheel.spin();
	}

	private void hideNotice() {
		autoUpload.setVisibility(View.GONE);
		notice.setVisibility(View.GONE);
		progressWheel.stopSpinning();
	}

	private void hideRefreshView() {
		// Only a pull started by the user has a running refresh animation to end; loads started in
		// onActivityCreated leave it alone.
		if (isPullToRefresh) {
			isPullToRefresh = false;
			pullRefreshListView.onRefreshComplete();
		}
	}

	private void getGeoPhotos() {
		Sonmi.getGeoPhotos(new AsyncHttpResponseHandler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				ArrayList<PhotoItemBean> photos = JsonAnalyzer
						.parseGeoPhotos(content);
				// A null or empty photo list ends the load with the empty view, so clustering
				// never sees zero photos.
				if ((photos == null) || (photos.size() == 0)) {
					hideRefreshView();
					showEmptyView();
					return;
				} else {
					for (int i = 0; i < photos.size(); i++) {
						// Converts originated_at to milliseconds; the long cast happens before the
						// multiply, so 1,400,000,000 becomes 1,400,000,000,000 without int
						// overflow.
						photos.get(i)
								.setTaken_at(
										(long) (photos.get(i)
												.getOriginated_at()) * 1000);
					}
				}

				ArrayList<ClusterLocationBean> groups = ClusterLocation
						.clusterLocationsFrom(photos, 0.01, 3);

				if (groups == null) {
					hideRefreshView();
					showEmptyView();
					return;
				}

				// A pull refresh rebuilds the list from scratch.
				if (isPullToRefresh) {
					locationSections.clear();
				}

				// Each cluster becomes one section whose start and end dates come from the
				// cluster's millisecond bounds formatted by sdf, and whose cover is its newest
				// photo.
				for (ClusterLocationBean clusterLocationBean : groups) {
					PhotoLocationBean photoLocationBean = new PhotoLocationBean();

					Date start = new Date(
							clusterLocationBean.getStartMillis());
					photoLocationBean.setStrat_time(sdf.format(start));
					Date end = new Date(clusterLocationBean.getEndMillis());
					photoLocationBean.setEnd_time(sdf.format(end));
					photoLocationBean.setPhotos(clusterLocationBean.getPhotos());
					photoLocationBean.setCover_url(Collections.max(
							clusterLocationBean.getPhotos(), comparator)
							.getPhoto_url());
					locationSections.add(photoLocationBean);

				}

				// Builds one "longitude,latitude;" pair per cluster in list order, e.g.
				// "116.3,39.9;121.4,31.2;", so the reverse-geocoding reply can be matched back to
				// sections by index.
				StringBuffer points = new StringBuffer();
				for (int i = 0; i < groups.size(); i++) {
					points.append(groups.get(i).getLongitude()
							+ ","
							+ groups.get(i).getLatitude() + ";");
				}

				regeocoder("SOGOU_CLIENT_ID_PLACEHOLDER", "1",
						"UTF-8", points.toString());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				hideRefreshView();
				showEmptyView();
			}

		});
	}

	private void regeocoder(String clientid, String type, String outcoord,
			String coord) {
		Sonmi.regeocoder(clientid, type, outcoord, coord,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						// Result i is applied to locationSections.get(i), so the reply must keep
						// the order of the points sent and have no more entries than there are
						// sections.
						ArrayList<SogouLocationBean> sogouLocations = JsonAnalyzer
								.parseSogouLocation(content);
						if (sogouLocations != null) {
							for (int i = 0; i < sogouLocations.size(); i++) {
								locationSections.get(i).setLocation(
										sogouLocations.get(i).getAddress());

								// The province field holds city and district joined with no
								// separator.
								locationSections.get(i).setProvince(
										sogouLocations.get(i).getCity()
												+ sogouLocations.get(i)
														.getDistrict());
								
								// Each named section is saved, and its photos are linked to it in
								// storage.
								PersistenceData.addPhotoLocation(locationSections.get(i));
								PersistenceData.updatePhotoLocationSectionKey(locationSections.get(i).getPhotos(), locationSections.get(i));
							}
							
							hideProgressView();
							hideRefreshView();
							adapter.notifyDataSetChanged();
							
						} else {
							hideRefreshView();
							showEmptyView();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						
						hideRefreshView();
						showEmptyView();
					}
				});
	}

	private void getGeoPhotosDatabase() {

		// A false result means nothing is stored, so the network path builds the sections instead.
		if (PersistenceData.readPhotoLocationSection() == false) {
			getGeoPhotos();
		} else {
			hideProgressView();
			adapter.notifyDataSetChanged();
		}
	}

	public static String updateStartTime(ArrayList<PhotoItemBean> photos) {
		// Zero doubles as "not yet set", so the first photo always wins; for taken_at 5000, 2000,
		// 9000 the result is the date of 2000. An empty list formats time 0, the 1970-01-01 epoch
		// date.
		long start_time = 0;

		for (PhotoItemBean photoItem : photos) {
			if ((start_time == 0) || (start_time > photoItem.getTaken_at())) {
				start_time = photoItem.getTaken_at();
			}
		}

		return sdf.format(start_time);
	}

	public static String updateEndTime(ArrayList<PhotoItemBean> photos) {
		// Same pattern as updateStartTime but keeping the largest; for 5000, 2000, 9000 it formats
		// 9000.
		long end_time = 0;

		for (PhotoItemBean photoItem : photos) {
			if ((end_time == 0) || (end_time < photoItem.getTaken_at())) {
				end_time = photoItem.getTaken_at();
			}
		}

		return sdf.format(end_time);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.photo_time_notice_auto_upload:
				// Both buttons first post the hide event so the notice closes, then open their
				// album picker with the slide animation and log a separate analytics event.
				EventBus.getDefault().post(
						new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));

				Intent intentAuto = new Intent(getActivity(),
						SelectBackupAlbumActivity.class);
				startActivity(intentAuto);
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);

				MobclickAgent.onEvent(getActivity(), "manual_auto_backup");

				break;
			case R.id.photo_time_notice_manual_upload:
				EventBus.getDefault().post(
						new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));

				Intent intentUpload = new Intent(getActivity(),
						SelectUploadAlbumActivity.class);
				startActivity(intentUpload);
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);

				MobclickAgent.onEvent(getActivity(),
						"manual_auto_choose_picture");

				break;
			}
		}

	};

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.photo_time_notice:
				// Any touch on the notice hides it; returning false leaves the touch unconsumed so
				// the notice's children still receive it.
				EventBus.getDefault().post(
						new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
				break;
			}
			return false;
		}
	};
}
