package com.sohu.sonmi.photodownload;

import static com.sohu.sonmi.phototime.PhotoTimeTest.NOON;
import static org.junit.Assert.assertArrayEquals;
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
import com.sohu.sonmi.phototime.PhotoTimeTest;
import com.sohu.sonmi.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

	/** J12: two selected photos are saved, as their originals, with a notification that counts them. */
	@Test
	public void selectionLandsOnStorage() throws Exception {
		Store.User user = TestUsers.loggedIn("download");
		SonmiActivity activity = PhotoTimeTest.start(user, NOON, NOON - 60);
		final GridView grid = PhotoTimeTest.grid(activity);
		Waits.until(() -> grid.getChildCount() > 4);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 0);
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		activity.findViewById(R.id.photo_time_download).performClick();

		Context app = RuntimeEnvironment.getApplication();
		Intent start;
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (start.getComponent().getClassName().equals(DownloadService.class.getName())) {
				Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
			}
		}
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Waits.until(() -> title(app, shadowOf(manager).getNotification(32)).equals("2/2 done"));
		for (Store.Photo p : Store.get().photosOf(user)) {
			File file = new File(FileUtils.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c"), FileUtils.md5(p.url) + ".jpeg");
			assertArrayEquals(p.bytes, Files.readAllBytes(file.toPath()));
		}
	}

	static String title(Context context, Notification n) {
		return n == null ? "" : ((TextView) n.contentView.apply(context, new FrameLayout(context))
				.findViewById(R.id.download_notification_title)).getText().toString();
	}
}
