/*
 * Tests the settings page hosted in SonmiActivity. page() finds it as the fragment tagged "2", and
 * open() taps one of its rows and builds the activity that the tap started. One test sets the
 * avatar three ways: a camera capture, a gallery pick, and a document URI with no path column.
 * Each ImageView is checked by drawing it and sampling a pixel, which works only because the
 * native graphics mode renders real pixels. The other test picks an upload network and a quality,
 * then reads back what the page and SettingsUtil report after a restart.
 */
package com.sohu.sonmi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.TestUsers;
import com.sohu.sonmi.Waits;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.MediaStoreStandIn;
import stub.Store;
import stub.StubRunner;

@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * J15: a photo taken for the avatar is uploaded and shows in the settings card and the menu;
	 * then one chosen from the gallery, not its first; one from a provider with no file path is
	 * refused. A user with no short name shows none.
	 */
	@Test
	public void cameraAvatarShowsInCardAndMenu() throws Exception {
		final Store.User user = TestUsers.loggedIn("ann");
		// A null short name is what makes the info screen show the no_sname text that is checked
		// later.
		user.sname = null;
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		final View card = page(main.get());
		final UserInfoActivity info = (UserInfoActivity) open(main.get(), card, R.id.user_info_layout);
		// The main screen is stopped while the info screen covers it; its later restart and resume
		// is when the card and menu are expected to show the new avatar.
		main.pause().stop();

		// With the camera feature present, the capture item is expected to start an
		// ACTION_IMAGE_CAPTURE intent.
		shadowOf(info.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		info.onContextItemSelected(new RoboMenuItem(R.id.capture_item));
		Intent capture = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera app writes its photo where the app pointed it.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera app: it opens the EXTRA_OUTPUT URI for writing and fills it
		// with a 120x120 magenta JPEG.
		OutputStream os = new FileOutputStream(info.getContentResolver().openFileDescriptor(out, "w")
				.getFileDescriptor());
		os.write(Store.jpeg(120, 120, java.awt.Color.MAGENTA));
		os.close();
		// The card must not already be magenta, so the later match shows the new avatar really
		// reached it.
		assertFalse(isMagenta((ImageView) card.findViewById(R.id.avatar_iv)));
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);

		// Two things must hold: the store's user has a non-empty avatar, and the info screen's own
		// avatar view renders magenta.
		Waits.until(() -> user.avatar.length() > 0 && isMagenta((ImageView) info.findViewById(R.id.avatar_iv)));
		info.finish();
		main.restart().resume();
		// The fragment tagged "3" is the side menu, whose avatar must match the card's.
		final View menu = main.get().getSupportFragmentManager().findFragmentByTag("3").getView();
		Waits.until(() -> isMagenta((ImageView) card.findViewById(R.id.avatar_iv))
				&& isMagenta((ImageView) menu.findViewById(R.id.avatar_iv)));

		MediaStoreStandIn.install();
		File dir = new File(info.getFilesDir(), "DCIM");
		MediaStoreStandIn.shoot(dir, "first.jpg", Store.jpeg(120, 120, java.awt.Color.MAGENTA), 0);
		// Two photos are filed, the first magenta and the second blue. Requiring blue after
		// picking id 2 shows the chosen entry was used, not the first one.
		MediaStoreStandIn.shoot(dir, "chosen.jpg", Store.jpeg(120, 120, java.awt.Color.BLUE), 0);
		info.onContextItemSelected(new RoboMenuItem(R.id.choose_item));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2)));
		Waits.until(() -> shows((ImageView) info.findViewById(R.id.avatar_iv), Color.BLUE));
		assertEquals(info.getString(R.string.no_sname), text(info.getWindow().getDecorView(), R.id.sname_content_tv));

		// This document URI's cursor moves to a row but has no columns: getColumnIndex gives -1
		// and getColumnIndexOrThrow throws, so no file path can be read.
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A2");
		// A one-element array lets the anonymous cursor record its close from inside.
		boolean[] closed = { false };
		shadowOf(info.getContentResolver()).setCursor(doc, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String name) { return -1; }
			public int getColumnIndexOrThrow(String name) { throw new IllegalArgumentException(name); }
			public void close() { closed[0] = true; }
		});
		info.onContextItemSelected(new RoboMenuItem(R.id.choose_item));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(doc));
		// The refusal shows as a toast, and the cursor must still be closed on this failing path.
		assertEquals(info.getString(R.string.avatar_image_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(closed[0]);
	}

	/**
	 * J15: the upload network and quality chosen in their screens are what the settings page then
	 * reads; opening the auto-upload screen and cancelling the network warning change neither.
	 */
	@Test
	public void chosenNetworkAndQualityAreReadBack() throws Exception {
		TestUsers.loggedIn("bob");
		ActivityController<SonmiActivity> main = Robolectric.buildActivity(SonmiActivity.class).setup();
		View page = page(main.get());
		// There are two passes. The first confirms the mobile-data warning and the second cancels
		// it. In both the "not only Wi-Fi" button stays checked, so cancelling does not undo the
		// choice confirmed before.
		for (int i = 0; i < 2; i++) {
			Activity network = open(main.get(), page, R.id.upload_network_tv);
			network.findViewById(R.id.upload_not_only_wifi_rb).performClick();
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			warning.getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
					.performClick();
			// Idles the main looper so the dialog's click work runs before the button state is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(((RadioButton) network.findViewById(R.id.upload_not_only_wifi_rb)).isChecked());
		}
		// Opening the auto-upload screen and closing it at once must leave the network choice as
		// it was.
		open(main.get(), page, R.id.autoupload_tv).finish();
		open(main.get(), page, R.id.image_quality_tv).findViewById(R.id.compress_upload_rb).performClick();

		// The full pause, stop, restart and resume makes the page read its status texts again.
		main.pause().stop().restart().resume();
		assertEquals("Any network", text(page, R.id.upload_network_status_tv));
		assertEquals("Compressed", text(page, R.id.quality_status_tv));
		assertFalse(SettingsUtil.isOnlyWifi(main.get()));
	}

	static View page(SonmiActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("2").getView();
	}

	/** Taps a row of the page and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	static Activity open(Activity host, View page, int row) throws Exception {
		page.findViewById(row).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		// The started class is loaded by name and built with the same intent, so the new screen
		// gets its extras.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean isMagenta(ImageView view) {
		return shows(view, Color.MAGENTA);
	}

	private static boolean shows(ImageView view, int color) {
		Drawable d = view.getDrawable();
		// A view with no drawable yet counts as not showing the colour.
		if (d == null) {
			return false;
		}
		// Draws the drawable into a 20x20 bitmap and samples the centre pixel. Each channel must
		// lie within 59 of the target: magenta (255,0,255) matches a JPEG pixel of (250,10,240),
		// but blue (0,0,255) fails because red differs by 255.
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 20, 20);
		d.draw(new Canvas(b));
		int c = b.getPixel(10, 10);
		return Math.abs(Color.red(c) - Color.red(color)) < 60 && Math.abs(Color.green(c) - Color.green(color)) < 60
				&& Math.abs(Color.blue(c) - Color.blue(color)) < 60;
	}
}
