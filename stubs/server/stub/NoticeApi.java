package stub;

/** Server notices (messages), per user, with paging. */
public class NoticeApi {

	public static void register(StubServer s) {
	}
}
