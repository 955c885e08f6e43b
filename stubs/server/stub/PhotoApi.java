package stub;

/** The time line of photos and their deletion. */
public class PhotoApi {

	public static void register(StubServer s) {
	}
}
