/*
 * Drives the photo download flow from the time line through to storage. Two photos are selected
 * and the download button is pressed. The test then runs each queued DownloadService intent by
 * hand, waits for the notification title to show completion, and compares each saved file byte for
 * byte with the stub store's original. A second batch starts a cancel intent first, then removes
 * one original from the store and delivers the downloads to the same service instance. It checks
 * that the batch still finishes and that the failure toast counts one photo.
 */
package com.sohu.sonmi.photodownload;

import static com.sohu.sonmi.phototime.PhotoTimeTest.NOON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.phototime.PhotoTimeTest;
import com.sohu.sonmi.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

	/**
	 * J12: two selected photos are saved, as their originals, with a notification that counts them.
	 * A batch with a cancelled photo and one whose original is gone still ends, and tells of the
	 * photo not saved.
	 */
	@Test
	public void selectionLandsOnStorage() throws Exception {
		Store.User user = TestUsers.loggedIn("download");
		// The two timestamps a minute apart give the stub user two photos on the time line.
		SonmiActivity activity = PhotoTimeTest.start(user, NOON, NOON - 60);
		final GridView grid = PhotoTimeTest.grid(activity);
		Waits.until(() -> grid.getChildCount() > 4);
		// The long click puts the grid into selection with the cell at position 3. The ordinary
		// click at position 4 then adds the second photo.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 0);
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		activity.findViewById(R.id.photo_time_download).performClick();

		Context app = RuntimeEnvironment.getApplication();
		Intent start;
		// Robolectric only records started services, so this drains the queue and runs each
		// DownloadService intent in its own service instance with start id 1. Intents for other
		// services are dropped.
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (start.getComponent().getClassName().equals(DownloadService.class.getName())) {
				Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
			}
		}
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// title() returns an empty string while notification 32 is absent, so the wait keeps
		// polling instead of failing on null.
		Waits.until(() -> title(app, shadowOf(manager).getNotification(32)).equals("2/2 done"));
		for (Store.Photo p : Store.get().photosOf(user)) {
			// A saved file is named by the MD5 of the photo URL plus ".jpeg". Comparing it with
			// the store's original bytes proves the original was fetched, not a thumbnail.
			File file = new File(FileUtils.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c"), FileUtils.md5(p.url) + ".jpeg");
			assertArrayEquals(p.bytes, Files.readAllBytes(file.toPath()));
		}

		// a second batch of the same two, the second tapped on its redrawn, unchecked cell
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 0);
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
		activity.findViewById(R.id.photo_time_download).performClick();
		// These intents are only collected, not run, so the store can be changed and the cancel
		// sent before any download starts.
		List<Intent> downloads = new ArrayList<Intent>();
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			downloads.add(start);
		}
		// the second photo was deleted on another phone meanwhile, and the first is cancelled
		String url = ((PhotoItemBean) downloads.get(1).getSerializableExtra(DownloadService.PHOTO_DOWNLOAD_ITEM_BEAN))
				.getPhoto_url();
		synchronized (Store.get()) {
			Store.get().files.remove(url.substring("https://".length()).replace("/m", "/o"));
		}
		// The cancel carries the first download's bean under the cancel key. It is started first,
		// with id 1, so the service already holds it when that download arrives.
		Intent cancel = new Intent().putExtra(DownloadService.PHOTO_CANCEL_ITEM_BEAN,
				downloads.get(0).getSerializableExtra(DownloadService.PHOTO_DOWNLOAD_ITEM_BEAN));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, cancel).create()
				.startCommand(0, 1);
		for (int i = 0; i < downloads.size(); i++) {
			// Every download goes to the same instance that saw the cancel, with start ids 2 and
			// 3.
			service.withIntent(downloads.get(i)).startCommand(0, i + 2);
		}
		Waits.until(() -> title(app, shadowOf(manager).getNotification(32)).equals("2/2 done"));
		// The title still reaches "2/2 done". The toast's count of 1 shows that only the photo
		// whose original is gone counts as failed, not the cancelled one.
		assertEquals(app.getString(R.string.download_notification_failed, 1), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway FrameLayout and reads its title
	 * TextView. A null notification gives "".
	 */
	static String title(Context context, Notification n) {
		return n == null ? "" : ((TextView) n.contentView.apply(context, new FrameLayout(context))
				.findViewById(R.id.download_notification_title)).getText().toString();
	}
}
