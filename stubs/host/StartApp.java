import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.SplashActivity;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.MediaStoreStandIn;
import stub.Store;
import stub.StubRunner;
import stub.StubServer;

/**
 * The start (README command 2): plays the host's part and a person's. It starts the replacement
 * server with a demo account, launches the launcher under Robolectric, lets the splash time out,
 * logs in as the demo user, goes through the first-run wizard choosing auto backup, then looks
 * through the main screen, saving a screenshot of each screen it reaches to target/screens/.
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Store.get().addCover("Morning lake", "Ann", 30, new Color(0x2A8CE6));
		demoAccount();
		// the device's photos: two camera shots of yesterday in the MediaStore stand-in
		MediaStoreStandIn.install();
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		long yesterday = System.currentTimeMillis() - 86400000L;
		MediaStoreStandIn.shoot(camera, "IMG_0001.jpg", Store.jpeg(640, 480, Color.ORANGE), yesterday);
		MediaStoreStandIn.shoot(camera, "IMG_0002.jpg", Store.jpeg(640, 480, Color.CYAN), yesterday);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity cover = next(splash, "CoverActivity");
		settle(Duration.ofSeconds(1));
		screenshot(cover, "cover");
		settle(Duration.ofSeconds(5));

		// the login screen: type the demo account and press the login button
		Activity login = next(cover, "LoginActivity");
		((EditText) login.findViewById(R.id.user_name_et)).setText("demo");
		((EditText) login.findViewById(R.id.user_pwd_et)).setText("demo1234");
		screenshot(login, "login");
		press(login, login.getString(R.string.login_title));

		// the bind screen goes on by itself, since the phone is bound
		Activity bind = next(login, "BindActivity");
		screenshot(bind, "bind");
		// the first-run wizard counts the device's photos, then offers auto or manual backup
		Activity wizard = next(bind, "ProgressWheelActivity");
		View auto = wizard.findViewById(R.id.progress_wheel_auto_backup);
		await(() -> auto.getVisibility() == View.VISIBLE, "the wizard's backup choices");
		screenshot(wizard, "wizard");
		auto.performClick();
		Activity albums = next(wizard, "BackupMoreAlbumActivity");
		GridView albumGrid = albums.findViewById(R.id.backup_more_folder_gridView);
		await(() -> albumGrid.getCount() > 0, "the device's albums");
		screenshot(albums, "backup-albums");
		albums.findViewById(R.id.backup_more_folder_one_key_backup).performClick();

		// the main screen: the gesture guide of the first start, tapped through
		SonmiActivity main = (SonmiActivity) next(albums, "SonmiActivity");
		settle(Duration.ofSeconds(1));
		screenshot(main, "guide");
		for (int taps = 0; main.findViewById(R.id.photo_user_guide_pager) != null; taps++) {
			if (taps == 5) {
				throw new IllegalStateException("the guide did not close");
			}
			// the shown page's picture, inside the fragment manager's wrapper
			ViewPager guide = main.findViewById(R.id.photo_user_guide_pager);
			ViewGroup page = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.photo_user_guide_pager + ":" + guide.getCurrentItem()).getView();
			page.getChildAt(0).performClick();
			settle(Duration.ofSeconds(1));
		}
		// the time line, then the albums and places tabs
		GridView timeline = main.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
		await(() -> timeline.getCount() > 0, "the time line's photos");
		settle(Duration.ofSeconds(2));
		screenshot(main, "timeline");
		main.findViewById(R.id.photo_tab_album).performClick();
		ViewPager tabs = main.findViewById(R.id.photo_pager);
		await(() -> tabs.getCurrentItem() == 1, "the albums tab");
		settle(Duration.ofSeconds(2));
		screenshot(main, "albums");
		main.findViewById(R.id.photo_tab_location).performClick();
		ListView places = ((PullToRefreshListView) main.findViewById(R.id.photo_location_listview))
				.getRefreshableView();
		await(() -> places.getCount() > 3, "the places");
		settle(Duration.ofSeconds(2));
		screenshot(main, "places");

		// the side menu with the user card, then its Messages and Settings pages
		main.getSlidingMenu().showMenu();
		TextView nick = main.findViewById(R.id.user_nick_tv);
		await(() -> "Demo User".equals(nick.getText().toString()), "the menu's user card");
		settle(Duration.ofSeconds(1));
		screenshot(main, "menu");
		main.findViewById(R.id.notification_rb).performClick();
		page(main, 1, "Messages");
		screenshot(main, "messages");
		main.getSlidingMenu().showMenu();
		main.findViewById(R.id.settings_rb).performClick();
		page(main, 2, "Settings");
		screenshot(main, "settings");
	}

	/** The demo account: a bound phone, a nick, and photos of several days, most at three places. */
	private static void demoAccount() {
		Store.User demo = Store.get().createUser("demo", "demo1234");
		demo.phone = "13800138000";
		demo.nick = "Demo User";
		// hours ago, colour, latitude, longitude: West Lake, the Bund, Tiananmen Square, no place
		double[][] photos = { { 48, 0xE6553A, 30.2420, 120.1485 }, { 49, 0xF0A030, 30.2425, 120.1480 },
				{ 72, 0xC0392B, 30.2415, 120.1490 }, { 144, 0x3A7BD5, 31.2400, 121.4903 },
				{ 146, 0x5DADE2, 31.2410, 121.4900 }, { 168, 0x1F618D, 31.2390, 121.4910 },
				{ 288, 0x27AE60, 39.9087, 116.3975 }, { 289, 0x82E0AA, 39.9090, 116.3980 },
				{ 312, 0x196F3D, 39.9080, 116.3970 }, { 480, 0x8E44AD, 0, 0 }, { 481, 0xBB8FCE, 0, 0 } };
		for (double[] p : photos) {
			Store.get().addPhoto(demo, Store.jpeg(640, 480, new Color((int) p[1])),
					System.currentTimeMillis() / 1000 - p[0] * 3600, p[2], p[3]);
		}
	}

	/** Opens the screen that the given one started last; it must be the named one. */
	private static Activity next(Activity from, String name) throws Exception {
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, name);
		String cls = intent[0].getComponent().getClassName();
		if (!cls.endsWith("." + name)) {
			throw new IllegalStateException("expected " + name + ", the app opened " + cls);
		}
		return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent[0]).setup().get();
	}

	/** Waits until the main screen shows the side menu's page of the given position, menu closed. */
	private static void page(SonmiActivity main, int position, String name) throws Exception {
		await(() -> main.getSupportFragmentManager().findFragmentByTag(String.valueOf(position)).isVisible()
				&& !main.getSlidingMenu().isMenuShowing(), "the " + name + " page");
		settle(Duration.ofSeconds(2));
	}

	/** Presses the button that shows the given text. */
	private static void press(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.removeIf(view -> !(view instanceof Button));
		if (views.isEmpty()) {
			throw new IllegalStateException("no button " + text + " on " + activity.getLocalClassName());
		}
		views.get(0).performClick();
	}

	/** Lets the app's clock and its server replies run until the condition holds (15 s at most). */
	private static void await(Callable<Boolean> condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("not reached: " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Lets the app's clock and its server replies run for the given time. */
	private static void settle(Duration time) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(10));
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
