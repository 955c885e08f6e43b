package com.sohu.sonmi.photoalbum;

import static org.junit.Assert.assertEquals;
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
import com.sohu.sonmi.photoalbum.setnew.PhotoAlbumSetNewActivity;

import java.awt.Color;
import java.util.ArrayList;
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
		Store.User user = TestUsers.loggedIn("album");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 3; i++) {
			Store.get().addPhoto(user, Store.jpeg(64, 48, Color.BLUE), now - i * 3600, 0, 0);
		}
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		main.get().findViewById(R.id.photo_tab_album).performClick();
		final GridView grid = ((PullToRefreshGridView) main.get().findViewById(R.id.photo_album_gridview))
				.getRefreshableView();
		Waits.until(() -> tiles(grid).toString().equals("[Phone backup (3)]"));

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
		Waits.until(() -> tiles(grid).toString().equals("[Phone backup (3), Summer (0)]"));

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

	/** Photos moved from the phone backup stay there; photos moved between albums leave the first, deleted nowhere. */
	@Test
	public void movedPhotosFollowTheirAlbum() throws Exception {
		Store.User user = TestUsers.loggedIn("move");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 3; i++) {
			Store.get().addPhoto(user, Store.jpeg(64, 48, Color.GREEN), now - i * 3600, 0, 0);
		}
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		main.get().findViewById(R.id.photo_tab_album).performClick();
		final GridView albums = ((PullToRefreshGridView) main.get().findViewById(R.id.photo_album_gridview))
				.getRefreshableView();
		Waits.until(() -> tiles(albums).toString().equals("[Phone backup (3)]"));
		newAlbum(main, albums, "Beach");
		newAlbum(main, albums, "Trip");

		clickTile(albums, 0);
		ActivityController<PhotoAlbumDetailActivity> backup = start(main, PhotoAlbumDetailActivity.class);
		final GridView photos = photos(backup);
		Waits.until(() -> photos.getAdapter().getCount() == 3);
		moveTo(backup, photos, 0, new int[] { 1 }, "Trip");
		assertEquals(3, photos.getAdapter().getCount());
		click(backup.get().findViewById(R.id.btn_photo_album_detail_cancel));
		finished(main, backup);
		Waits.until(() -> tiles(albums).toString().equals("[Phone backup (3), Trip (2), Beach (0)]"));

		clickTile(albums, 1);
		ActivityController<PhotoAlbumDetailActivity> trip = start(main, PhotoAlbumDetailActivity.class);
		final GridView tripPhotos = photos(trip);
		Waits.until(() -> tripPhotos.getAdapter().getCount() == 2);
		moveTo(trip, tripPhotos, 0, new int[0], "Beach");
		assertEquals(1, tripPhotos.getAdapter().getCount());
		click(trip.get().findViewById(R.id.btn_photo_album_detail_cancel));
		finished(main, trip);
		Waits.until(() -> tiles(albums).toString().equals("[Phone backup (3), Trip (1), Beach (1)]"));
	}

	/** An album created in the move picker, the user's first, shows on the album page with the moved photo. */
	@Test
	public void albumCreatedInPickerShowsOnAlbumPage() throws Exception {
		Store.User user = TestUsers.loggedIn("pick");
		Store.get().addPhoto(user, Store.jpeg(64, 48, Color.RED), System.currentTimeMillis() / 1000, 0, 0);
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		main.get().findViewById(R.id.photo_tab_album).performClick();
		final GridView albums = ((PullToRefreshGridView) main.get().findViewById(R.id.photo_album_gridview))
				.getRefreshableView();
		Waits.until(() -> tiles(albums).toString().equals("[Phone backup (1)]"));
		clickTile(albums, 0);
		ActivityController<PhotoAlbumDetailActivity> backup = start(main, PhotoAlbumDetailActivity.class);
		final GridView photos = photos(backup);
		Waits.until(() -> photos.getAdapter().getCount() == 1);
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
		click(backup.get().findViewById(R.id.photo_album_detail_move));
		ActivityController<PhotoAlbumSelectActivity> picker = start(backup, PhotoAlbumSelectActivity.class);
		final View status = picker.get().findViewById(R.id.photo_album_select_status);
		Waits.until(() -> status.getVisibility() == View.GONE);
		GridView targets = ((PullToRefreshGridView) picker.get().findViewById(R.id.photo_album_select_gridview))
				.getRefreshableView();
		newAlbum(picker, targets, "Party");
		click(picker.get().findViewById(R.id.btn_photo_album_select_ok));
		finished(backup, picker);
		click(backup.get().findViewById(R.id.btn_photo_album_detail_cancel));
		finished(main, backup);
		Waits.until(() -> tiles(albums).toString().equals("[Phone backup (1), Party (1)]"));
	}

	/** Creates an album from the grid's last tile. */
	private static void newAlbum(ActivityController<?> main, GridView albums, String name) throws Exception {
		clickTile(albums, albums.getAdapter().getCount() - 1);
		ActivityController<PhotoAlbumSetNewActivity> create = start(main, PhotoAlbumSetNewActivity.class);
		((EditText) create.get().findViewById(R.id.photo_album_set_new_name)).setText(name);
		click(create.get().findViewById(R.id.btn_photo_album_ok));
		finished(main, create);
	}

	private static GridView photos(ActivityController<PhotoAlbumDetailActivity> detail) {
		return ((PullToRefreshGridView) detail.get().findViewById(R.id.photo_album_detail_gridview))
				.getRefreshableView();
	}

	/** Long-presses one photo, taps others, then moves them to the named album through the picker. */
	private static void moveTo(ActivityController<?> detail, GridView photos, int first, int[] more, String album)
			throws Exception {
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, first, first);
		for (int p : more) {
			clickTile(photos, p);
		}
		click(detail.get().findViewById(R.id.photo_album_detail_move));
		ActivityController<PhotoAlbumSelectActivity> picker = start(detail, PhotoAlbumSelectActivity.class);
		final GridView targets = ((PullToRefreshGridView) picker.get().findViewById(
				R.id.photo_album_select_gridview)).getRefreshableView();
		Waits.until(() -> tiles(targets).contains(album + " (0)") || tiles(targets).contains(album + " (1)"));
		clickTile(targets, tiles(targets).indexOf(album + " (0)") >= 0 ? tiles(targets).indexOf(album + " (0)")
				: tiles(targets).indexOf(album + " (1)"));
		// the choice outlives a turn of the phone
		picker.recreate();
		final View status = picker.get().findViewById(R.id.photo_album_select_status);
		Waits.until(() -> status.getVisibility() == View.GONE);
		click(picker.get().findViewById(R.id.btn_photo_album_select_ok));
		finished(detail, picker);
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
