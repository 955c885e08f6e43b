/*
 * Walks the full-screen viewer opened from the time line. The test tells photos apart by their
 * bitmap width: it reads the width on the current page and compares it with the widths in the stub
 * store. It swipes, shares and deletes twice. The second delete is raced by a page change on the
 * main looper. Back then returns the viewer's result to the time line, which is checked for the
 * remaining photo.
 */
package com.sohu.sonmi.photofinalshow;

import static com.sohu.sonmi.phototime.PhotoTimeTest.NOON;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.sohu.sonmi.phototime.PhotoTimeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
public class PhotoFinalShowTest {

	/** The width of the photo on the current page, or -1 while it loads. */
	static int shownWidth(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// ViewPager places each page at its position times the pager width. For example, item
			// 2 in a 480-pixel pager starts at 960, so the child at that left edge is the page on
			// screen.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				ImageView image = (ImageView) page.findViewById(R.id.photo_final_show_image);
				// Until the image loader sets a BitmapDrawable, the page counts as still loading.
				return image.getDrawable() instanceof BitmapDrawable
						? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
			}
		}
		// No child sits at the current offset, for instance before layout, so this also reads as
		// loading.
		return -1;
	}

	/**
	 * J9: a photo of the time line opens full screen and swipes; one deleted there leaves the
	 * server and the viewer, and Back hands it to the time line, which drops it.
	 */
	@Test
	public void opensSwipesDeletesAndReturns() throws Exception {
		Store.User user = TestUsers.loggedIn("viewer");
		SonmiActivity activity = PhotoTimeTest.start(user, NOON, NOON - 60, NOON - 120);
		final GridView grid = PhotoTimeTest.grid(activity);
		Waits.until(() -> grid.getChildCount() > 4);
		// Clicking position 4 opens the second of the three photos, which is why the viewer first
		// shows widths[1] and "2/3".
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		// Robolectric does not launch the viewer, so its intent is taken from the time line and
		// built by hand. The same record is used later to hand the result back.
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();

		final PhotoFinalShowActivity viewer = Robolectric.buildActivity(PhotoFinalShowActivity.class, open.intent)
				.setup().get();
		final TextView title = (TextView) viewer.findViewById(R.id.tv_photo_final_title);
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_final_viewpager);
		final int[] widths = new int[3];
		for (int i = 0; i < 3; i++) {
			widths[i] = Store.get().photosOf(user).get(i).width;
		}
		Waits.until(() -> shownWidth(pager) == widths[1]);
		assertEquals("2/3", title.getText().toString());
		// Dragging from x 300 to x 20 is a leftward swipe, which moves to the next page, the third
		// photo.
		PhotoTimeTest.drag(pager, 300, 200, 20, 200);
		Waits.until(() -> shownWidth(pager) == widths[2]);
		assertEquals("3/3", title.getText().toString());

		viewer.findViewById(R.id.photo_final_share).performClick();
		assertEquals(PhotoShareActivity.class.getName(),
				shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		viewer.findViewById(R.id.photo_final_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the last page leaves two photos, so the viewer drops back to the second one and
		// the count becomes "2/2".
		Waits.until(() -> title.getText().toString().equals("2/2") && shownWidth(pager) == widths[1]);
		assertEquals(2, Store.get().photosOf(user).size());
		// a swipe before the server's reply leaves the photo on screen, not the one deleted
		viewer.findViewById(R.id.photo_final_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This page change is queued after the confirmation but before the delete reply is
		// handled. The viewer must remove the deleted photo yet keep page 0, showing widths[0].
		new Handler(Looper.getMainLooper()).post(() -> pager.setCurrentItem(0));
		Waits.until(() -> Store.get().photosOf(user).size() == 1 && title.getText().toString().equals("1/1"));
		Waits.until(() -> shownWidth(pager) != -1);
		assertEquals(widths[0], shownWidth(pager));

		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The result is delivered by hand because Robolectric does not route it between the two
		// activities.
		shadowOf(activity).receiveResult(open.intent, shadowOf(viewer).getResultCode(),
				shadowOf(viewer).getResultIntent());
		// The first section header of the time line now counts the single photo left.
		Waits.until(() -> PhotoTimeTest.headers(grid).get(0).equals("14 2014.05 1 photos"));
	}
}
