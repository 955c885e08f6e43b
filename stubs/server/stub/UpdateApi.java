package stub;

/** The app version and its APK (update check). */
public class UpdateApi {

	public static void register(StubServer s) {
	}
}
