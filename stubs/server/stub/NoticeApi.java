package stub;

import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.unauthorized;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Replacement server: Server notices (messages), per user, with paging. GET /api/v1/notifications?page&count&type
 * lists a user's notices of that type, newest first; a page past the end is an empty list.
 * The type stays off the wire: the app maps no string type.
 */
public class NoticeApi {

	private static final String API = "/api/v1";
	/** Where the site's notices take their sender's avatar from. */
	public static final String SITE_AVATAR = "https://photos.example/avatars/site.jpg";

	public static class Notice {
		public String type, desc, createdAt;
	}

	/** Each user's notices by user id, oldest first. */
	private static final Map<String, List<Notice>> notices = new HashMap<String, List<Notice>>();

	/** Adds a site notice for the user, sent now. */
	public static synchronized Notice add(Store.User user, String desc) {
		Notice n = new Notice();
		n.type = "site_notice";
		n.desc = desc;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		n.createdAt = format.format(new Date());
		List<Notice> list = notices.get(user.id);
		if (list == null) {
			list = new ArrayList<Notice>();
			notices.put(user.id, list);
		}
		list.add(n);
		return n;
	}

	private static synchronized List<Object> page(Store.User user, String type, int page, int count) {
		List<Notice> all = new ArrayList<Notice>();
		List<Notice> list = notices.get(user.id);
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (type == null || type.equals(list.get(i).type)) {
					all.add(list.get(i));
				}
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * count; i >= 0 && i < all.size() && i < page * count; i++) {
			Notice n = all.get(i);
			out.add(map("avatar", SITE_AVATAR, "payload", map("desc", n.desc), "created_at", n.createdAt));
		}
		return out;
	}

	public static void register(StubServer s) {
		Store.get().putFile("photos.example/avatars/site.jpg", Store.jpeg(80, 80, new Color(0xE65C2A)));
		s.route("photos.example", "GET", API + "/notifications", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			return json(map("notifications",
					page(u, req.param("type"), req.intParam("page", 1), req.intParam("count", 10))));
		});
	}
}
