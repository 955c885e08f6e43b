package com.sohu.sonmi.photoalbum;

import static com.sohu.sonmi.phototime.PhotoTimeTest.NOON;
import static com.sohu.sonmi.phototime.PhotoTimeTest.headers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photoalbum.setnew.PhotoAlbumSetNewActivity;
import com.sohu.sonmi.phototime.PhotoTimeTest;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class AlbumsTest {

	/** J10: the album page lists the synced count; an album is created, opened, renamed, made public, deleted. */
	@Test
	public void albumCreatedOpenedEditedDeleted() throws Exception {
		ActivityController<SonmiActivity> main = main(TestUsers.loggedIn("album"), 3);
		GridView grid = albums(main, "[Phone backup (3)]");

		// create: the last tile opens the new-album screen
		clickTile(grid, 1);
		ActivityController<PhotoAlbumSetNewActivity> create = start(main, PhotoAlbumSetNewActivity.class);
		((EditText) create.get().findViewById(R.id.photo_album_set_new_name)).setText("Trip");
		click(create.get().findViewById(R.id.btn_photo_album_ok));
		finished(main, create);
		assertEquals("[Phone backup (3), Trip (0)]", tiles(grid).toString());
		Store.Folder folder = Store.get().folders.get(Store.get().folders.size() - 1);
		assertEquals("Trip", folder.name);

		// open it, and rename it from its settings
		clickTile(grid, 1);
		ActivityController<PhotoAlbumDetailActivity> detail = start(main, PhotoAlbumDetailActivity.class);
		TextView title = (TextView) detail.get().findViewById(R.id.tv_photo_album_detail_title);
		assertEquals("Trip", title.getText());
		click(detail.get().findViewById(R.id.btn_photo_album_detail_setting));
		ActivityController<PhotoAlbumSetNewActivity> edit = start(detail, PhotoAlbumSetNewActivity.class);
		((EditText) edit.get().findViewById(R.id.photo_album_set_new_name)).setText("Summer");
		click(edit.get().findViewById(R.id.btn_photo_album_ok));
		finished(detail, edit);
		assertEquals("Summer", folder.name);
		assertEquals("Summer", title.getText());
		click(detail.get().findViewById(R.id.btn_photo_album_detail_cancel));
		finished(main, detail);
		waitTiles(grid, "[Phone backup (3), Summer (0)]");

		// make it public from a long press
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		edit = start(main, PhotoAlbumSetNewActivity.class);
		click(edit.get().findViewById(R.id.photo_album_set_new_public_choice));
		click(edit.get().findViewById(R.id.btn_photo_album_ok));
		finished(main, edit);
		assertTrue(folder.isPublic);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.photo_album_public)
				.getVisibility());

		// delete it from its settings
		clickTile(grid, 1);
		detail = start(main, PhotoAlbumDetailActivity.class);
		click(detail.get().findViewById(R.id.btn_photo_album_detail_setting));
		edit = start(detail, PhotoAlbumSetNewActivity.class);
		click(edit.get().findViewById(R.id.photo_album_set_new_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		finished(detail, edit);
		finished(main, detail);
		assertTrue(Store.get().folders.indexOf(folder) < 0);
		assertEquals("[Phone backup (3)]", tiles(grid).toString());
	}

	/** The user's first album, made in the move picker, shows on the album page with the moved photo. */
	@Test
	public void albumCreatedInPickerShowsOnAlbumPage() throws Exception {
		ActivityController<SonmiActivity> main = main(TestUsers.loggedIn("pick"), 1);
		GridView albums = albums(main, "[Phone backup (1)]");
		ActivityController<PhotoAlbumDetailActivity> backup = move(main, albums, 0, 1);
		ActivityController<PhotoAlbumSelectActivity> picker = start(backup, PhotoAlbumSelectActivity.class);
		newAlbum(picker, targets(picker), "Party");
		click(picker.get().findViewById(R.id.btn_photo_album_select_ok));
		finished(backup, picker);
		// a moved photo is still a synced one
		assertEquals(1, photos(backup).getAdapter().getCount());
		click(backup.get().findViewById(R.id.btn_photo_album_detail_cancel));
		finished(main, backup);
		waitTiles(albums, "[Phone backup (1), Party (1)]");
	}

	/**
	 * Photos moved from the time line show in the album and stay on the time line; moved on to
	 * another album, they leave the first and stay on the time line.
	 */
	@Test
	public void movedPhotosFollowTheirAlbum() throws Exception {
		ActivityController<SonmiActivity> main = main(TestUsers.loggedIn("move"), 3);
		final GridView time = PhotoTimeTest.grid(main.get());
		Waits.until(() -> headers(time).equals(Arrays.asList("14 2014.05 3 photos")));
		GridView albums = albums(main, "[Phone backup (3)]");
		newAlbum(main, albums, "Beach");
		newAlbum(main, albums, "Trip");

		// from the time line: the first header row has three cells, then the photos
		time.getOnItemLongClickListener().onItemLongClick(time, time.getChildAt(3), 3, 0);
		time.performItemClick(time.getChildAt(4), 4, 0);
		click(main.get().findViewById(R.id.photo_time_move));
		pick(main, "Trip");
		waitTiles(albums, "[Phone backup (3), Trip (2), Beach (0)]");
		assertEquals(Arrays.asList("14 2014.05 3 photos"), headers(time));

		ActivityController<PhotoAlbumDetailActivity> trip = move(main, albums, 1, 2);
		pick(trip, "Beach");
		assertEquals(1, photos(trip).getAdapter().getCount());
		click(trip.get().findViewById(R.id.btn_photo_album_detail_cancel));
		finished(main, trip);
		waitTiles(albums, "[Phone backup (3), Trip (1), Beach (1)]");
		Waits.until(() -> headers(time).equals(Arrays.asList("14 2014.05 3 photos")));
	}

	/** An album deleted with its photos takes them off the server, the phone backup and the time line. */
	@Test
	public void deletedAlbumTakesItsPhotos() throws Exception {
		Store.User user = TestUsers.loggedIn("del");
		ActivityController<SonmiActivity> main = main(user, 3);
		final GridView time = PhotoTimeTest.grid(main.get());
		Waits.until(() -> headers(time).equals(Arrays.asList("14 2014.05 3 photos")));
		GridView albums = albums(main, "[Phone backup (3)]");
		newAlbum(main, albums, "Trip");
		time.getOnItemLongClickListener().onItemLongClick(time, time.getChildAt(3), 3, 0);
		click(main.get().findViewById(R.id.photo_time_move));
		pick(main, "Trip");
		waitTiles(albums, "[Phone backup (3), Trip (1)]");

		albums.getOnItemLongClickListener().onItemLongClick(albums, null, 1, 1);
		ActivityController<PhotoAlbumSetNewActivity> edit = start(main, PhotoAlbumSetNewActivity.class);
		click(edit.get().findViewById(R.id.photo_album_set_new_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		finished(main, edit);
		assertEquals(2, Store.get().photosOf(user).size());
		waitTiles(albums, "[Phone backup (2)]");
		Waits.until(() -> headers(time).equals(Arrays.asList("14 2014.05 2 photos")));
		clickTile(albums, 0);
		final GridView backup = photos(start(main, PhotoAlbumDetailActivity.class));
		Waits.until(() -> backup.getAdapter().getCount() == 2);
	}

	/** With 100 photos checked, the cap still lets a tap uncheck one. */
	@Test
	public void checkedPhotoUncheckedAtTheCap() throws Exception {
		ActivityController<SonmiActivity> main = main(TestUsers.loggedIn("cap"), 100);
		GridView albums = albums(main, "[Phone backup (100)]");
		clickTile(albums, 0);
		ActivityController<PhotoAlbumDetailActivity> backup = start(main, PhotoAlbumDetailActivity.class);
		final GridView photos = photos(backup);
		// a page is 90 photos: a pull up brings the rest
		Waits.until(() -> photos.getAdapter().getCount() == 90);
		photos.setSelection(89);
		View ptr = backup.get().findViewById(R.id.photo_album_detail_gridview);
		PhotoTimeTest.drag(ptr, 100, ptr.getHeight() - 10, 100, 10);
		Waits.until(() -> photos.getAdapter().getCount() == 100);
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
		for (int i = 1; i < 100; i++) {
			clickTile(photos, i);
		}
		TextView title = (TextView) backup.get().findViewById(R.id.tv_photo_album_detail_title);
		assertEquals("100 selected", title.getText().toString());
		clickTile(photos, 0);
		assertEquals("99 selected", title.getText().toString());
	}

	/**
	 * In the move picker, a pull-down drops the choice, whose place the new list may give to
	 * another album; a choice kept over a turn of the phone but not yet loaded again moves nothing.
	 */
	@Test
	public void pickerMovesOnlyToAShownChoice() throws Exception {
		Store.User user = TestUsers.loggedIn("refresh");
		ActivityController<SonmiActivity> main = main(user, 1);
		GridView albums = albums(main, "[Phone backup (1)]");
		newAlbum(main, albums, "Trip");
		ActivityController<PhotoAlbumDetailActivity> backup = move(main, albums, 0, 1);
		ActivityController<PhotoAlbumSelectActivity> picker = start(backup, PhotoAlbumSelectActivity.class);
		GridView targets = targets(picker);
		clickTile(targets, 0);
		// albums made on another phone meanwhile come first
		for (int i = 0; i < 21; i++) {
			Store.Folder f = new Store.Folder();
			f.id = Long.parseLong(Store.get().newId());
			f.userId = Long.parseLong(user.id);
			f.createdAt = f.updateAt = System.currentTimeMillis() / 1000 + 1;
			f.name = "Zoo" + i;
			synchronized (Store.get()) {
				Store.get().folders.add(f);
			}
		}
		View ptr = picker.get().findViewById(R.id.photo_album_select_gridview);
		PhotoTimeTest.drag(ptr, 100, 10, 100, ptr.getHeight() - 10);
		Waits.until(() -> tiles(targets).size() == 20);
		assertEquals(View.GONE, targets.getAdapter().getView(0, null, targets)
				.findViewById(R.id.photo_album_select_bg).getVisibility());

		// Trip is on the second page, which a new picker has not loaded yet
		targets.setSelection(19);
		PhotoTimeTest.drag(ptr, 100, ptr.getHeight() - 10, 100, 10);
		Waits.until(() -> tiles(targets).size() == 22);
		clickTile(targets, 21);
		picker.recreate();
		targets(picker);
		click(picker.get().findViewById(R.id.btn_photo_album_select_ok));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.get().isFinishing());
	}

	/** Opens the album of the tile and, once its photos are shown, asks to move the first one. */
	private static ActivityController<PhotoAlbumDetailActivity> move(ActivityController<SonmiActivity> main,
			GridView albums, int tile, final int photos) throws Exception {
		clickTile(albums, tile);
		ActivityController<PhotoAlbumDetailActivity> detail = start(main, PhotoAlbumDetailActivity.class);
		final GridView grid = photos(detail);
		Waits.until(() -> grid.getAdapter().getCount() == photos);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		click(detail.get().findViewById(R.id.photo_album_detail_move));
		return detail;
	}

	/** The app started on a user whose server holds that many photos of one day. */
	private static ActivityController<SonmiActivity> main(Store.User user, int photos) {
		for (int i = 0; i < photos; i++) {
			Store.get().addPhoto(user, Store.jpeg(64, 48, Color.GREEN), NOON - i * 60, 0, 0);
		}
		PersistenceData.clearDatabase();
		return Robolectric.buildActivity(SonmiActivity.class).setup();
	}

	/** Opens the album page and waits for its tiles. */
	private static GridView albums(ActivityController<SonmiActivity> main, String tiles) throws Exception {
		main.get().findViewById(R.id.photo_tab_album).performClick();
		GridView grid = grid(main.get().findViewById(R.id.photo_album_gridview));
		waitTiles(grid, tiles);
		return grid;
	}

	private static GridView grid(View pullToRefresh) {
		return ((PullToRefreshGridView) pullToRefresh).getRefreshableView();
	}

	private static GridView photos(ActivityController<PhotoAlbumDetailActivity> detail) {
		return grid(detail.get().findViewById(R.id.photo_album_detail_gridview));
	}

	private static GridView targets(ActivityController<PhotoAlbumSelectActivity> picker) throws Exception {
		final View status = picker.get().findViewById(R.id.photo_album_select_status);
		Waits.until(() -> status.getVisibility() == View.GONE);
		return grid(picker.get().findViewById(R.id.photo_album_select_gridview));
	}

	/** Creates an album from the grid's last tile. */
	private static void newAlbum(ActivityController<?> from, GridView grid, String name) throws Exception {
		clickTile(grid, grid.getAdapter().getCount() - 1);
		ActivityController<PhotoAlbumSetNewActivity> create = start(from, PhotoAlbumSetNewActivity.class);
		((EditText) create.get().findViewById(R.id.photo_album_set_new_name)).setText(name);
		click(create.get().findViewById(R.id.btn_photo_album_ok));
		finished(from, create);
	}

	/** In the move picker just started, chooses the named album, turns the phone, and moves. */
	private static void pick(ActivityController<?> from, String album) throws Exception {
		ActivityController<PhotoAlbumSelectActivity> picker = start(from, PhotoAlbumSelectActivity.class);
		GridView targets = targets(picker);
		for (int i = 0; i < tiles(targets).size(); i++) {
			if (tiles(targets).get(i).startsWith(album + " (")) {
				clickTile(targets, i);
			}
		}
		// the choice outlives a turn of the phone
		picker.recreate();
		targets(picker);
		click(picker.get().findViewById(R.id.btn_photo_album_select_ok));
		finished(from, picker);
	}

	private static void click(View view) {
		assertTrue(view.isEnabled());
		view.performClick();
	}

	private static void clickTile(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The screen that the activity started last, built from a parcelled copy of its intent. */
	private static <T extends Activity> ActivityController<T> start(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		return Robolectric.buildActivity(type, copy(intent)).setup();
	}

	/** Waits until the screen finishes, then hands its result to the activity that started it. */
	private static void finished(ActivityController<?> from, final ActivityController<?> screen) throws Exception {
		Waits.until(() -> screen.get().isFinishing());
		ShadowActivity.IntentForResult started = shadowOf(from.get()).getNextStartedActivityForResult();
		Intent result = shadowOf(screen.get()).getResultIntent();
		shadowOf(from.get()).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
				result == null ? null : copy(result));
		from.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Extras travel parcelled between screens, as on a device: no shared objects. */
	private static Intent copy(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static void waitTiles(final GridView grid, final String tiles) throws Exception {
		Waits.until(() -> tiles(grid).toString().equals(tiles));
	}

	/** Name and count of each album tile, the trailing "new album" tile left out. */
	private static List<String> tiles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			out.add(((TextView) tile.findViewById(R.id.photo_album_name)).getText() + " "
					+ ((TextView) tile.findViewById(R.id.photo_album_number)).getText());
		}
		return out;
	}
}
