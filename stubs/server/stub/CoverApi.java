package stub;

import static stub.StubServer.json;
import static stub.StubServer.map;

/** Replacement server: The newest splash cover; its images are stored files (see Store.putFile). */
public class CoverApi {

	public static void register(StubServer s) {
		s.route("photos.example", "GET", "/api/v1/selection/cover/newest", req -> {
			Store.Cover c = Store.get().newestCover();
			if (c == null) {
				return json(map("cover", map()));
			}
			return json(map("cover", map("title", c.title, "big", c.big, "small", c.small,
					"author", c.author, "effective_at", c.effectiveAt, "expired_at", c.expiredAt)));
		});
	}
}
