package stub;

/** Albums (folders): list, info, create, edit, delete, photos, moves, synced counts. */
public class AlbumApi {

	public static void register(StubServer s) {
	}
}
