package stub;

/** Shares, portfolios, share-account binding and the share providers' upload stand-ins. */
public class ShareApi {

	public static void register(StubServer s) {
	}
}
