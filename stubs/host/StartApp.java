import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sohu.sonmi.SplashActivity;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import host.MediaStoreStandIn;
import stub.Store;
import stub.StubRunner;
import stub.StubServer;

/**
 * The start (README command 2): plays the host's part. It starts the replacement server,
 * launches the launcher under Robolectric, lets the splash time out and saves a screenshot of
 * each screen it reaches to target/screens/.
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Store.get().addCover("Morning lake", "Ann", 30, new Color(0x2A8CE6));
		// the device's photos: two camera shots of yesterday in the MediaStore stand-in
		MediaStoreStandIn.install();
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		long yesterday = System.currentTimeMillis() - 86400000L;
		MediaStoreStandIn.shoot(camera, "IMG_0001.jpg", Store.jpeg(640, 480, Color.ORANGE), yesterday);
		MediaStoreStandIn.shoot(camera, "IMG_0002.jpg", Store.jpeg(640, 480, Color.CYAN), yesterday);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity cover = next(splash, "splash");
		settle(Duration.ofSeconds(1));
		screenshot(cover, "cover");
		settle(Duration.ofSeconds(5));
		Activity login = next(cover, "cover");
		screenshot(login, "login");
	}

	/** Opens the screen that the given one started last. */
	private static Activity next(Activity from, String name) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new IllegalStateException(name + " started no screen");
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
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
