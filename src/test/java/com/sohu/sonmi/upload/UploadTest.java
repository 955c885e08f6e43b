package com.sohu.sonmi.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.photoalbum.PhotoAlbumBean;
import com.sohu.sonmi.photofinalshow.PhotoFinalShowActivity;
import com.sohu.sonmi.upload.auto.BackupMoreAlbumActivity;
import com.sohu.sonmi.upload.auto.SelectBackupAlbumActivity;
import com.sohu.sonmi.upload.local.LocalAblumActivity;
import com.sohu.sonmi.upload.manual.SelectUploadAlbumActivity;
import com.sohu.sonmi.upload.progress.ProgressWheelActivity;
import com.sohu.sonmi.upload.service.UploadService;
import com.sohu.sonmi.upload.service.UploadTasks;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.rpc.MainRpcUtils;
import com.sohu.sonmi.upload.utils.rpc.ServiceRpcUtils;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

import java.awt.Color;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.MediaStoreStandIn;
import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class UploadTest {

	private static final long DAY = 86400000L;
	private Application app;
	private File camera;
	private ServiceController<UploadService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private int startId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MediaStoreStandIn.install();
		camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// the app's statics outlive a test's application
		MainRpcUtils.mainHandler = null;
		ServiceRpcUtils.handler = null;
		UploadTasks.clear();
		ShadowAlarmManager.setAutoSchedule(true);
	}

	@After
	public void tearDown() {
		// nineoldandroids keeps running animations in statics, whose next frame the next test
		// would drop: let them end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// EventBus outlives the test too: its subscribers let go
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
	}

	/** J17/J18: the first-run wizard's auto choice backs up the camera's photos, then a new shot. */
	@Test
	public void wizardAutoBackupUploadsCameraPhotosAndNewShots() throws Exception {
		Store.User user = TestUsers.loggedIn("auto");
		network(ConnectivityManager.TYPE_WIFI);
		File a = photo(camera, "a.jpg", Color.RED, System.currentTimeMillis() - 2 * DAY);
		File b = photo(camera, "b.jpg", Color.GREEN, System.currentTimeMillis() - DAY);
		photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip"),
				"t.jpg", Color.GRAY, System.currentTimeMillis() - DAY);

		ProgressWheelActivity wizard = wizard();
		assertEquals("2", ((TextView) wizard.findViewById(R.id.progress_wheel_count_view)).getText().toString());
		wizard.findViewById(R.id.progress_wheel_auto_backup).performClick();
		BackupMoreAlbumActivity more = open(BackupMoreAlbumActivity.class, shadowOf(wizard).getNextStartedActivity());
		more.findViewById(R.id.backup_more_folder_one_key_backup).performClick();
		service();
		SonmiActivity main = open(SonmiActivity.class, shadowOf(more).getNextStartedActivity());
		TextView progress = main.findViewById(R.id.backup_count_text);
		until(() -> main.getString(R.string.backup_over_text).equals(progress.getText().toString()));
		List<Store.Photo> photos = Store.get().photosOf(user);
		assertEquals(2, photos.size());
		assertArrayEquals(Files.readAllBytes(b.toPath()), photos.get(0).bytes);
		assertArrayEquals(Files.readAllBytes(a.toPath()), photos.get(1).bytes);
		// the wizard's and the album screen's starts record each photo once
		assertEquals(2, UploadTaskHelper.getTaskCount(app, 1));

		// a downloaded picture has no date taken: passed over
		File d = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "d.jpg");
		d.getParentFile().mkdirs();
		Files.write(d.toPath(), Store.jpeg(64, 48, Color.YELLOW));
		d.setLastModified(System.currentTimeMillis() - 60000);
		scan(d, false);
		File c = photo(camera, "c.jpg", Color.BLUE, System.currentTimeMillis());
		until(() -> Store.get().photosOf(user).size() == 3);
		assertArrayEquals(Files.readAllBytes(c.toPath()), Store.get().photosOf(user).get(0).bytes);
	}

	/** J18: the wizard counts the camera folders' photos, not empty files, and their whole size. */
	@Test
	public void wizardCountsPhotosAndTheirWholeSize() throws Exception {
		TestUsers.loggedIn("count");
		for (File dir : new File[] {camera, new File(camera.getParentFile(), "Screenshots")}) {
			for (String name : new String[] {"a.jpg", "b.jpg"}) {
				// 1.5 GB each, sparse
				dir.mkdirs();
				try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
					file.setLength(3L << 29);
				}
				scan(new File(dir, name), true);
			}
			// still being written
			MediaStoreStandIn.shoot(dir, "new.jpg", new byte[0], System.currentTimeMillis());
		}
		ProgressWheelActivity wizard = wizard();
		assertEquals("4", ((TextView) wizard.findViewById(R.id.progress_wheel_count_view)).getText().toString());
		assertEquals("5.89 GB", ((TextView) wizard.findViewById(R.id.progress_wheel_capacity_view)).getText().toString());
	}

	/** J18: the wizard's manual choice; two photos picked in a local album go into the cloud album. */
	@Test
	public void manualUploadSendsThePickedPhotosIntoTheAlbum() throws Exception {
		Store.User user = TestUsers.loggedIn("manual");
		network(ConnectivityManager.TYPE_WIFI);
		Store.Folder album = new Store.Folder();
		album.id = Long.parseLong(Store.get().newId());
		album.userId = Long.parseLong(user.id);
		album.name = "Trip";
		Store.get().folders.add(album);
		File x = photo(camera, "x.jpg", Color.RED, System.currentTimeMillis() - 3 * DAY);
		File y = photo(camera, "y.jpg", Color.GREEN, System.currentTimeMillis() - 2 * DAY);
		File z = photo(camera, "z.jpg", Color.BLUE, System.currentTimeMillis() - DAY);

		ProgressWheelActivity wizard = wizard();
		wizard.findViewById(R.id.progress_wheel_manaul_backup).performClick();
		SelectUploadAlbumActivity albums = open(SelectUploadAlbumActivity.class, shadowOf(wizard).getNextStartedActivity());
		GridView albumGrid = albums.findViewById(R.id.select_upload_album_gridview);
		// the camera, then "load more"
		until(() -> albumGrid.getAdapter().getCount() == 2);
		// newest first: z, y, x
		upload(albums, album.id, 0, 2);

		until(() -> UploadTaskHelper.getTaskCount(app, 3) == 2);
		assertEquals(0, UploadTaskHelper.getTaskCount(app, 2));
		List<Store.Photo> photos = Store.get().photosOf(user);
		assertEquals(2, photos.size());
		assertArrayEquals(Files.readAllBytes(z.toPath()), photos.get(0).bytes);
		assertArrayEquals(Files.readAllBytes(x.toPath()), photos.get(1).bytes);
		assertEquals(album.id, photos.get(0).folderId);
		assertEquals(album.id, photos.get(1).folderId);

		// the picker's first album, "Phone backup" (id 0), is the time line
		upload(albums, 0, 1);
		until(() -> UploadTaskHelper.getTaskCount(app, 3) == 3);
		assertArrayEquals(Files.readAllBytes(y.toPath()), Store.get().photosOf(user).get(1).bytes);
	}

	/** Picks the camera's photos at the positions in a local album, chooses the album and uploads. */
	private void upload(SelectUploadAlbumActivity albums, long albumId, int... positions) throws Exception {
		GridView albumGrid = albums.findViewById(R.id.select_upload_album_gridview);
		albumGrid.performItemClick(null, 0, 0);
		LocalAblumActivity local = open(LocalAblumActivity.class, shadowOf(albums).getNextStartedActivity());
		GridView photoGrid = local.findViewById(R.id.local_album_gridview);
		until(() -> photoGrid.getChildCount() == 3);
		// a long press previews the photo and picks nothing
		longPress(photoGrid.getChildAt(positions[0]));
		assertEquals(PhotoFinalShowActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Camera", ((TextView) local.findViewById(R.id.local_album_title)).getText().toString());
		for (int position : positions) {
			photoGrid.performItemClick(photoGrid.getChildAt(position), position, 0);
		}
		local.findViewById(R.id.local_album_bottom_bar_select_album_layout).performClick();
		PhotoAlbumBean chosen = new PhotoAlbumBean();
		chosen.setId(albumId);
		shadowOf(local).receiveResult(shadowOf(local).getNextStartedActivity(), 3,
				new Intent().putExtra("PHOTO_LOCAL_SELECTS_RESULT", chosen).putExtra("PHOTO_LOCAL_REMAIN_NUMBER", 100));
		local.findViewById(R.id.local_album_bottom_bar_confirm_btn).performClick();
	}

	private void longPress(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J17: with Wi-Fi only (the default) auto backup sends nothing over mobile data and asks; Wi-Fi starts it. */
	@Test
	public void autoBackupWaitsForWifi() throws Exception {
		Store.User user = TestUsers.loggedIn("wifi");
		network(ConnectivityManager.TYPE_MOBILE);
		File a = photo(camera, "a.jpg", Color.RED, System.currentTimeMillis() - DAY);
		service();
		open(SonmiActivity.class, null);
		SelectBackupAlbumActivity choice = open(SelectBackupAlbumActivity.class, null);
		GridView grid = choice.findViewById(R.id.select_backup_album_gridview);
		until(() -> grid.getAdapter().getCount() > 0);
		choice.findViewById(R.id.select_backup_album_confirm).performClick();

		// the run stops at the photo, and the side menu asks whether to use mobile data
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.auto_backup_network_change_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, Store.get().photosOf(user).size());

		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> Store.get().photosOf(user).size() == 1);
		assertArrayEquals(Files.readAllBytes(a.toPath()), Store.get().photosOf(user).get(0).bytes);
	}

	/** J17: auto backup passes over a photo too large to upload and goes on with the next. */
	@Test
	public void autoBackupPassesOverTooLargePhoto() throws Exception {
		Store.User user = TestUsers.loggedIn("large");
		network(ConnectivityManager.TYPE_WIFI);
		// 16 MB, over the upload limit
		File big = photo(camera, "big.jpg", Color.RED, System.currentTimeMillis() - 2 * DAY);
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			file.setLength(16L << 20);
		}
		File a = photo(camera, "a.jpg", Color.GREEN, System.currentTimeMillis() - DAY);
		service();
		LocalSPUtils.setUploadType(app, 0);
		ServiceUtils.startService(app);

		until(() -> Store.get().photosOf(user).size() == 1);
		assertArrayEquals(Files.readAllBytes(a.toPath()), Store.get().photosOf(user).get(0).bytes);
		// nothing is left queued once a's reply is in
		until(() -> UploadTaskHelper.getTaskCount(app, 0) == 0);
	}

	/** The first-run wizard, once its wheel has counted the photos and shows the two choices. */
	private ProgressWheelActivity wizard() throws Exception {
		ProgressWheelActivity wizard = open(ProgressWheelActivity.class, null);
		View auto = wizard.findViewById(R.id.progress_wheel_auto_backup);
		// the photos are counted on a thread of their own; then the wheel turns as the clock goes on
		Waits.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return auto.getVisibility() == View.VISIBLE;
		});
		return wizard;
	}

	private File photo(File dir, String name, Color color, long takenAt) throws Exception {
		return MediaStoreStandIn.shoot(dir, name, Store.jpeg(64, 48, color), takenAt);
	}

	/** The media scanner's part for a file written here; a saved picture may have no date taken. */
	private void scan(File file, boolean dated) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		if (!dated) {
			values.putNull(MediaStore.Images.Media.DATE_TAKEN);
		}
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	private void network(int type) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The system's part: UploadService made once, its binder served to binds. */
	private UploadService service() {
		if (service == null) {
			service = Robolectric.buildService(UploadService.class).create();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
					service.get().onBind(null));
		}
		return service.get();
	}

	/** Waits for the condition while the system's part goes on: the starts of UploadService reach it. */
	private void until(Callable<Boolean> condition) throws Exception {
		Waits.until(() -> {
			runStarts();
			return condition.call();
		});
	}

	/** The starts of UploadService (alarms fire by themselves; a bind is recorded as a start too). */
	private void runStarts() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (UploadService.class.getName().equals(intent.getComponent().getClassName())) {
				service().onStartCommand(intent, 0, ++startId);
			}
		}
	}
}
