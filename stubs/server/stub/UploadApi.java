package stub;

/** The upload host (pp.example): md5 check and photo upload. */
public class UploadApi {

	public static void register(StubServer s) {
	}
}
