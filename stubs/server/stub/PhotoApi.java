package stub;

import static stub.StubServer.error;
import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.unauthorized;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Replacement server: The time line of photos and their deletion. */
public class PhotoApi {

	private static final String API = "/api/v1";

	public static void register(StubServer s) {
		// Newest first; max_originated_at (seconds, maybe as 1.4E9) pages to strictly older photos.
		s.route("photos.example", "GET", API + "/photos/timeline", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			return json(map("photos", page(Store.get().photosOf(u), req.param("max_originated_at"),
					req.intParam("count", 90))));
		});
		// photo_ids is a comma list; ids that are not the user's are left alone.
		s.route("photos.example", "POST", API + "/photos/destroy/all", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			String ids = req.param("photo_ids");
			if (ids == null || ids.length() == 0) {
				return error(400, "no_photo_ids");
			}
			List<Long> destroyed = destroy(u, ids.split(","));
			return json(map("photo_ids", destroyed));
		});
	}

	/** At most count of the photos (newest first) older than maxOriginatedAt, in the app's shape. */
	public static List<Map<String, Object>> page(List<Store.Photo> photos, String maxOriginatedAt, int count) {
		double max = maxOriginatedAt == null || maxOriginatedAt.length() == 0 ? Double.MAX_VALUE
				: Double.parseDouble(maxOriginatedAt);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Photo p : photos) {
			if (list.size() >= count) {
				break;
			}
			if (p.originatedAt < max) {
				list.add(p.json());
			}
		}
		return list;
	}

	/** Removes the user's photos with these ids and their served files; returns the ids removed. */
	static List<Long> destroy(Store.User u, String[] ids) {
		Store store = Store.get();
		List<Long> destroyed = new ArrayList<Long>();
		synchronized (store) {
			for (String id : ids) {
				Iterator<Store.Photo> it = store.photos.iterator();
				while (it.hasNext()) {
					Store.Photo p = it.next();
					if (String.valueOf(p.id).equals(id.trim()) && String.valueOf(p.userId).equals(u.id)) {
						it.remove();
						String path = p.url.substring("https://".length());
						store.files.remove(path);
						store.files.remove(path + "_c150");
						store.files.remove(path.substring(0, path.lastIndexOf('/') + 1) + "o" + p.id + ".jpg");
						u.usage -= p.bytes.length;
						destroyed.add(p.id);
					}
				}
			}
		}
		return destroyed;
	}
}
