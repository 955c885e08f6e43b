package stub;

import static stub.StubServer.error;
import static stub.StubServer.json;
import static stub.StubServer.map;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement server: The app version and its APK (update check): GET /api/v1/version?app=android answers
 * {"version_code":N,"url":"..."} for the newest published release, whose APK is served at url.
 */
public class UpdateApi {

	private static int versionCode;
	private static String url;

	public static void register(StubServer s) {
		// the release the app itself is
		publish(1, apk(1));
		s.route("photos.example", "GET", "/api/v1/version", req -> {
			if (!"android".equals(req.param("app"))) {
				return error(404, "no_such_app");
			}
			synchronized (UpdateApi.class) {
				return json(map("version_code", versionCode, "url", url));
			}
		});
	}

	/** Publishes a release: its APK is served from now on, and /version names it. */
	public static synchronized String publish(int code, byte[] apk) {
		String path = "/download/sonmi-" + code + ".apk";
		Store.get().putFile("photos.example" + path, apk);
		versionCode = code;
		url = "https://photos.example" + path;
		return url;
	}

	/** A package file for a release: a zip that names its version. */
	public static byte[] apk(int code) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
			zip.write(("com.sohu.sonmi versionCode=" + code + "\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
