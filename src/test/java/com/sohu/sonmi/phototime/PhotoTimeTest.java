package com.sohu.sonmi.phototime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumSelectActivity;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.awt.Color;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class PhotoTimeTest {

	/** Noon of 2014-05-14 at GMT+8, where the time line cuts its days. */
	public static final long NOON = 1400040000L, DAY = 86400L;

	/** The app started on a user whose server holds photos at these times (seconds). */
	public static SonmiActivity start(Store.User user, long... times) {
		for (long t : times) {
			Store.get().addPhoto(user, Store.jpeg(40 + (int) (t % 7), 30, Color.RED), t, 0, 0);
		}
		PersistenceData.clearDatabase();
		return Robolectric.buildActivity(SonmiActivity.class).setup().get();
	}

	public static GridView grid(SonmiActivity activity) {
		return (GridView) activity.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
	}

	/** The day headers the grid shows, as "day month count". */
	public static List<String> headers(GridView grid) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View day = grid.getChildAt(i).findViewById(R.id.photo_time_section_day_textview);
			if (day != null) {
				ViewGroup header = (ViewGroup) day.getParent();
				list.add(((TextView) day).getText() + " " + text(header, R.id.photo_time_section_month_textview) + " "
						+ text(header, R.id.photo_time_section_count_textview));
			}
		}
		return list;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * J8: photos show under their day headers; a selection opens the share and album screens with
	 * it, and once deleted it is gone from the server and the list.
	 */
	@Test
	public void daysThenDeleteSelection() throws Exception {
		Store.User user = TestUsers.loggedIn("time");
		SonmiActivity activity = start(user, NOON, NOON - 3600, NOON - 2 * DAY, NOON - 4 * DAY);
		final GridView grid = grid(activity);
		Waits.until(() -> headers(grid).size() == 3);
		assertEquals(Arrays.asList("14 2014.05 2 photos", "12 2014.05 1 photos", "10 2014.05 1 photos"),
				headers(grid));

		// Long press on the newest photo (under the first header row of three cells) selects it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 0);
		assertEquals("1 selected", text(activity.getWindow().getDecorView(), R.id.photo_select_title));
		activity.findViewById(R.id.photo_time_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(NOON, ((PhotoItemBean) ((List<?>) share.getSerializableExtra("PHOTO_SHARE_SELECT_RESULT")).get(0))
				.getOriginated_at(), 0);
		activity.findViewById(R.id.photo_time_move).performClick();
		assertEquals(PhotoAlbumSelectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.photo_time_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> headers(grid).get(0).equals("14 2014.05 1 photos"));
		assertEquals(3, Store.get().photosOf(user).size());
		assertFalse(Store.get().photosOf(user).stream().anyMatch(p -> p.originatedAt == NOON));
	}

	/** An empty reply to a pull-down that comes after the main screen has closed ends quietly. */
	@Test
	public void emptyReplyAfterLeaving() throws Exception {
		TestUsers.loggedIn("gone");
		PersistenceData.clearDatabase();
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		final PullToRefreshStickyGridHeadersGridView ptr = (PullToRefreshStickyGridHeadersGridView) main.get()
				.findViewById(R.id.photo_time_gridview);
		Waits.until(() -> main.get().findViewById(R.id.photo_time_status).getVisibility() == View.GONE);
		// the pull-down as the grid ends it, then the user leaves before the reply
		ptr.setRefreshing(false);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<StickyGridHeadersGridView>> getField(ptr,
				"mOnRefreshListener2").onPullDownToRefresh(ptr);
		main.pause().stop().destroy();
		Waits.until(() -> !ptr.isRefreshing());
	}

	/** A finger drag across the view, then its settling animation. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Pull up asks for photos strictly older than the last one shown; pull down reloads the first
	 * page. The page is 90 photos: 89 on the 14th and 3 on the 12th need two.
	 */
	@Test
	public void pullUpPagesOlderPullDownReloads() throws Exception {
		Store.User user = TestUsers.loggedIn("pages");
		long[] times = new long[92];
		for (int i = 0; i < times.length; i++) {
			times[i] = i < 89 ? NOON - i * 60 : NOON - 2 * DAY - i;
		}
		SonmiActivity activity = start(user, times);
		final GridView grid = grid(activity);
		View ptr = activity.findViewById(R.id.photo_time_gridview);
		Waits.until(() -> grid.getCount() > 0);
		grid.setSelection(grid.getCount() - 1);
		drag(ptr, 100, ptr.getHeight() - 10, 100, 10);
		Waits.until(() -> headers(grid).contains("12 2014.05 3 photos"));

		Store.get().addPhoto(user, Store.jpeg(40, 30, Color.BLUE), NOON + DAY, 0, 0);
		grid.setSelection(0);
		drag(ptr, 100, 10, 100, ptr.getHeight() - 10);
		Waits.until(() -> headers(grid).equals(Arrays.asList("15 2014.05 1 photos", "14 2014.05 89 photos")));
	}

	/**
	 * A tap on a day header selects the day only on its tick box (right 32 px plus its 16 px
	 * margin at xhdpi), not on the count left of it.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void headerTickSelectsTheDay() throws Exception {
		SonmiActivity activity = start(TestUsers.loggedIn("tick"), NOON, NOON - 60);
		final GridView grid = grid(activity);
		Waits.until(() -> headers(grid).size() == 1);
		drag(grid, 530, 10, 530, 10);
		assertEquals(View.GONE, activity.findViewById(R.id.photo_time_toolbar).getVisibility());
		drag(grid, 590, 10, 590, 10);
		assertEquals("2 selected", text(activity.getWindow().getDecorView(), R.id.photo_select_title));
	}
}
