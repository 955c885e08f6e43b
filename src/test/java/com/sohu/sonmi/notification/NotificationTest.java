package com.sohu.sonmi.notification;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.NoticeApi;
import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class NotificationTest {

	private static final long WEEK = 7 * 86400000L;

	/** J14: the Messages page lists the first backup, each finished 4-week count and every notice. */
	@Test
	public void messagesPageListsBackupCountsAndAllNotices() throws Exception {
		Store.User user = TestUsers.loggedIn("msg");
		for (int i = 1; i <= 12; i++) {
			NoticeApi.add(user, "Notice " + i);
		}
		Context app = RuntimeEnvironment.getApplication();
		// logged in 9 weeks ago: two periods have ended; 3 photos backed up in the first, 1 in the second
		long start = System.currentTimeMillis() - 9 * WEEK;
		app.getSharedPreferences("com.sohu.sonmiINITIAL_TIME", LocalSPUtils.getMutilProcessFlag()).edit()
				.putLong("com.sohu.sonmiINITIAL_TIME", start).commit();
		long[] uploads = { start + WEEK, start + 2 * WEEK, start + 3 * WEEK, start + 5 * WEEK };
		for (int i = 0; i < uploads.length; i++) {
			Photo photo = new Photo();
			photo.setMedia_store_id((long) i);
			photo.setStatus(1);
			photo.setUploaded_at(uploads[i]);
			UploadTaskHelper.addTask(app, photo);
		}
		LocalSPUtils.updateFirstAutoUploadTime(app);

		SonmiActivity activity = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		List<String> rows = openMessages(activity, 15);
		assertEquals(app.getString(R.string.first_upload_event), rows.get(0));
		assertEquals(app.getString(R.string.below_ten_upload, 3), rows.get(1));
		assertEquals(app.getString(R.string.below_ten_upload, 1), rows.get(2));
		for (int i = 0; i < 12; i++) {
			assertEquals("Notice " + (12 - i), rows.get(3 + i));
		}
		// the server's notices, sent just now, are in the app's zone: the first backup's minute
		List<String> times = texts(((PullToRefreshListView) activity.findViewById(R.id.notif_lv)).getRefreshableView(),
				R.id.notif_time_tv);
		assertEquals(times.get(0).replaceAll(" +", " "), times.get(3));
	}

	/** Paging stops at the empty page after a full one; showing the page again lists each notice once. */
	@Test
	public void pagingStopsAtEmptyPageAndRefreshKeepsNoticesOnce() throws Exception {
		Store.User user = TestUsers.loggedIn("page");
		for (int i = 1; i <= 10; i++) {
			NoticeApi.add(user, "Notice " + i);
		}
		SonmiActivity activity = Robolectric.buildActivity(SonmiActivity.class).setup().get();
		openMessages(activity, 10);
		activity.findViewById(R.id.settings_rb).performClick();
		assertEquals(10, openMessages(activity, 10).size());
	}

	/** Opens Messages from the side menu and waits until loading ends with the given rows. */
	private static List<String> openMessages(SonmiActivity activity, final int rows) throws Exception {
		activity.findViewById(R.id.notification_rb).performClick();
		final View status = activity.findViewById(R.id.notification_status);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.notif_lv))
				.getRefreshableView();
		Waits.until(() -> status.getVisibility() == View.GONE && texts(list, R.id.notif_msg_tv).size() == rows);
		return texts(list, R.id.notif_msg_tv);
	}

	/** The text of the view with that id (message or time) in each row the list shows. */
	private static List<String> texts(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// as many rows as the list was told of
		for (int i = 0; i < list.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView msg = row == null ? null : (TextView) row.findViewById(id);
			if (msg != null) {
				out.add(msg.getText().toString());
			}
		}
		return out;
	}
}
