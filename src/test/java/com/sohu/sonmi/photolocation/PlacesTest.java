package com.sohu.sonmi.photolocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.clusterlibrary.ClusterLocation;
import com.sohu.sonmi.clusterlibrary.JNIPoint;
import com.sohu.sonmi.persistence.gen.PhotoDao;
import com.sohu.sonmi.persistence.utils.PersistenceDao;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumSelectActivity;
import com.sohu.sonmi.photodownload.DownloadService;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.sohu.sonmi.phototime.PhotoTimeTest;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.awt.Color;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class PlacesTest {

	private static void photo(Store.User user, String beijingTime, double lat, double lon) {
		double seconds = OffsetDateTime.parse(beijingTime + "+08:00").toEpochSecond();
		Store.get().addPhoto(user, Store.jpeg(40, 30, Color.BLUE), seconds, lat, lon);
	}

	/**
	 * J11: one row per place (a month or more apart), newest first, named by the geocoder, with
	 * its Beijing-time dates and count; the photo without a place is left out. A place opens to
	 * its photos by day, whose selection goes to share, move, download and delete.
	 */
	@Test
	public void placesAreNamedAndOpenToTheirDays() throws Exception {
		Store.User user = TestUsers.loggedIn("places");
		photo(user, "2013-03-01T02:00:00", 39.9087, 116.3975);
		photo(user, "2013-03-02T10:00:00", 39.9090, 116.3980);
		photo(user, "2013-03-02T11:00:00", 39.9080, 116.3970);
		photo(user, "2013-04-03T09:00:00", 31.2400, 121.4903);
		photo(user, "2013-04-03T12:00:00", 31.2410, 121.4900);
		photo(user, "2013-04-05T20:00:00", 31.2390, 121.4910);
		photo(user, "2013-05-01T08:00:00", 30.2420, 120.1485);
		photo(user, "2013-05-01T09:00:00", 30.2425, 120.1480);
		photo(user, "2013-05-02T09:00:00", 30.2415, 120.1490);
		photo(user, "2013-06-01T09:00:00", 0, 0);

		SonmiActivity main = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		main.findViewById(R.id.photo_tab_location).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.photo_location_listview))
				.getRefreshableView();
		Waits.until(() -> rows(list).size() == 3 && rows(list).get(0).startsWith("West Lake"));

		List<String> places = Arrays.asList("West Lake HangzhouXihu 2013-05-01 2013-05-02 3",
				"The Bund ShanghaiHuangpu 2013-04-03 2013-04-05 3",
				"Tiananmen Square BeijingDongcheng 2013-03-01 2013-03-02 3");
		assertEquals(places, rows(list));

		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(main).getNextStartedActivity();
		PhotoLocationDetailActivity activity = Robolectric.buildActivity(PhotoLocationDetailActivity.class,
				detail).setup().get();
		assertEquals("Tiananmen Square",
				((TextView) activity.findViewById(R.id.tv_photo_location_detail_title)).getText().toString());
		PhotoLocationDetailAdapter days = ReflectionHelpers.getField(activity, "adapter");
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < days.getCount(); i++) {
			if (i == 0 || days.getHeaderId(i) != days.getHeaderId(i - 1)) {
				View h = days.getHeaderView(i, null, null);
				headers.add(text(h, R.id.photo_time_section_month_textview) + "."
						+ text(h, R.id.photo_time_section_day_textview) + " "
						+ text(h, R.id.photo_time_section_count_textview));
			}
		}
		assertEquals(Arrays.asList("2013.03.02 2 photos", "2013.03.01 1 photos"), headers);

		// Grid positions: a header row of three cells, the day's two photos and a filler, then the
		// next day's header row and its photo.
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity
				.findViewById(R.id.photo_location_detail_gridview);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 3);
		grid.performItemClick(grid.getChildAt(9), 9, 9);
		assertEquals("2 selected",
				((TextView) activity.findViewById(R.id.tv_photo_location_detail_title)).getText().toString());
		activity.findViewById(R.id.photo_location_detail_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, ((List<?>) share.getSerializableExtra("PHOTO_SHARE_SELECT_RESULT")).size());
		activity.findViewById(R.id.photo_location_detail_move).performClick();
		Intent move = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoAlbumSelectActivity.class.getName(), move.getComponent().getClassName());
		assertEquals(2, ((List<?>) move.getSerializableExtra("PHOTO_TIME_SELECTS_RESULT")).size());
		activity.findViewById(R.id.photo_location_detail_download).performClick();
		int downloads = 0;
		for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null;) {
			downloads += started.getComponent().getClassName().equals(DownloadService.class.getName()) ? 1 : 0;
		}
		assertEquals(2, downloads);
		assertEquals("Tiananmen Square",
				((TextView) activity.findViewById(R.id.tv_photo_location_detail_title)).getText().toString());

		// The next start shows the same places from the local store, once it holds their photos.
		Waits.until(() -> PersistenceDao.getDaoSession(main).getPhotoDao().queryBuilder()
				.where(PhotoDao.Properties.Photolocationsection_id.gt(0)).count() == 9);
		SonmiActivity again = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		again.findViewById(R.id.photo_tab_location).performClick();
		ListView againList = ((PullToRefreshListView) again.findViewById(R.id.photo_location_listview))
				.getRefreshableView();
		assertEquals(places, rows(againList));

		// A tap on a photo, then on a day's tick box, selects the day; Back leaves the selection.
		TextView title = (TextView) activity.findViewById(R.id.tv_photo_location_detail_title);
		tap(grid, 3, false);
		tap(grid, 6, true);
		assertEquals("1 selected", title.getText().toString());
		back(activity);
		assertEquals("Tiananmen Square", title.getText().toString());
		// Deleted photos go back to the place list on Back.
		tap(grid, 6, true);
		activity.findViewById(R.id.photo_location_detail_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> title.getText().toString().equals("Tiananmen Square"));
		back(activity);
		assertEquals(PhotoLocationDetailActivity.PHOTO_LOCATION_DETAIL_RETURN, shadowOf(activity).getResultCode());
		assertEquals(1, ((List<?>) shadowOf(activity).getResultIntent().getSerializableExtra(
				PhotoLocationDetailActivity.DETAIL_LOCATION_DATA)).size());

		// Once every photo of a place is deleted, its page closes and returns them all.
		againList.performItemClick(null, 1, 1);
		PhotoLocationDetailActivity lake = Robolectric.buildActivity(PhotoLocationDetailActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		StickyGridHeadersGridView lakeGrid = (StickyGridHeadersGridView) lake
				.findViewById(R.id.photo_location_detail_gridview);
		tap(lakeGrid, 0, true);
		tap(lakeGrid, 6, true);
		lake.findViewById(R.id.photo_location_detail_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> lake.isFinishing());
		assertEquals(3, ((List<?>) shadowOf(lake).getResultIntent().getSerializableExtra(
				PhotoLocationDetailActivity.DETAIL_LOCATION_DATA)).size());
	}

	/** A tap on a grid cell: at its left, or at the right edge where a header has its tick box. */
	private static void tap(View grid, int cell, boolean right) {
		float x = right ? grid.getWidth() - 5 : 10, y = ((ViewGroup) grid).getChildAt(cell).getTop() + 10;
		PhotoTimeTest.drag(grid, x, y, x, y);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * cluster(): one 1-based id per point, in input order, then the count. A border point joins
	 * the cluster that reaches it even when met first; each noise point gets its own id after
	 * the clusters. Photos without a place are left out; too few photos for a cluster each make
	 * a place of their own.
	 */
	@Test
	public void clusterLabelsEveryPointAndCountsLast() {
		ArrayList<JNIPoint> points = new ArrayList<JNIPoint>(Arrays.asList(new JNIPoint(10.012, 10),
				new JNIPoint(20, 20), new JNIPoint(10, 10), new JNIPoint(30, 30), new JNIPoint(20.005, 20),
				new JNIPoint(10.005, 10), new JNIPoint(20, 20.005), new JNIPoint(10, 10.005),
				new JNIPoint(40, 40)));
		assertArrayEquals(new int[] { 2, 1, 2, 3, 1, 2, 1, 2, 4, 4 }, ClusterLocation.cluster(points, 0.01, 3));

		ArrayList<PhotoItemBean> photos = new ArrayList<PhotoItemBean>();
		for (double[] p : new double[][] { { 0, 0, 3000 }, { 10, 10, 1000 }, { 10.001, 10, 2000 } }) {
			PhotoItemBean photo = new PhotoItemBean();
			photo.setLongitude(p[0]);
			photo.setLatitude(p[1]);
			photo.setTaken_at((long) p[2]);
			photos.add(photo);
		}
		ArrayList<ClusterLocationBean> places = ClusterLocation.clusterLocationsFrom(photos, 0.01, 3);
		assertEquals(2, places.size());
		assertEquals(2000, places.get(0).getEndMillis());
		assertEquals(1, places.get(1).getPhotos().size());
		assertNull(ClusterLocation.clusterLocationsFrom(new ArrayList<PhotoItemBean>(photos.subList(0, 1)), 0.01, 3));
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.photo_location_location) + " " + text(row, R.id.photo_location_province) + " "
					+ text(row, R.id.photo_location_strat_time) + " " + text(row, R.id.photo_location_end_time)
					+ " " + text(row, R.id.photo_location_number));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
