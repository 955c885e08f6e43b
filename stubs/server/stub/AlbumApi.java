package stub;

import static stub.StubServer.error;
import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.unauthorized;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Replacement server: Albums (folders): list, info, create, edit, delete, photos, moves, synced counts.
 * A photo belongs to at most one folder (Store.Photo.folderId, 0 for none); every photo of a user
 * is a synced photo. A folder's cover is its newest photo, and its count is its photos, so both
 * follow moves and deletes. Deleting a folder deletes its photos.
 */
public class AlbumApi {

	private static final String API = "/api/v1";

	/** The user's folder with that id, or null. */
	private static Store.Folder folder(Store.User user, String id) {
		synchronized (Store.get()) {
			for (Store.Folder f : Store.get().folders) {
				if (String.valueOf(f.id).equals(id) && String.valueOf(f.userId).equals(user.id)) {
					return f;
				}
			}
		}
		return null;
	}

	/** The folder's photos, newest first. */
	private static List<Store.Photo> photosIn(Store.User user, long folderId) {
		List<Store.Photo> list = new ArrayList<Store.Photo>();
		for (Store.Photo p : Store.get().photosOf(user)) {
			if (p.folderId == folderId) {
				list.add(p);
			}
		}
		return list;
	}

	/** The folder as the app reads it (PhotoAlbumBean): lists read cover_url, create/info read cover. */
	private static Map<String, Object> folderJson(Store.User user, Store.Folder f) {
		List<Store.Photo> photos = photosIn(user, f.id);
		String cover = photos.isEmpty() ? null : photos.get(0).url;
		Map<String, Object> m = map("id", f.id, "user_id", f.userId, "created_at", f.createdAt,
				"update_at", f.updateAt, "update_at_desc",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.updateAt * 1000)), "is_public", f.isPublic,
				"folder_name", f.name, "folder_desc", f.desc, "photo_num", photos.size(), "view_count", f.viewCount);
		if (cover != null) {
			m.put("cover_url", cover);
			m.put("cover", cover);
		}
		return m;
	}

	public static void register(StubServer s) {
		final Store store = Store.get();
		s.route("photos.example", "GET", API + "/folders", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			List<Store.Folder> mine = new ArrayList<Store.Folder>();
			synchronized (store) {
				for (Store.Folder f : store.folders) {
					if (String.valueOf(f.userId).equals(u.id)) {
						mine.add(f);
					}
				}
			}
			// Newest first, as the app keeps them.
			mine.sort((a, b) -> a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt)
					: Long.compare(b.id, a.id));
			int start = req.intParam("start", 0), count = req.intParam("count", 20);
			List<Object> out = new ArrayList<Object>();
			for (int i = Math.max(start, 0); i < mine.size() && i < start + count; i++) {
				out.add(folderJson(u, mine.get(i)));
			}
			return json(map("folders", out));
		});
		s.route("photos.example", "GET", API + "/sync_photos/count/all", req -> {
			Store.User u = req.user();
			return u == null ? unauthorized() : json(map("count", store.photosOf(u).size()));
		});
		s.route("photos.example", "GET", API + "/sync_photos/timeline", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			// paged as the time line: all the user's photos are synced ones
			return json(map("photos", PhotoApi.page(store.photosOf(u), req.param("max_originated_at"),
					req.intParam("count", 90))));
		});
		s.route("photos.example", "GET", API + "/folders/(\\d+)", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Store.Folder f = folder(u, req.groups[0]);
			return f == null ? error(404, "not_found") : json(folderJson(u, f));
		});
		s.route("photos.example", "POST", API + "/folders", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Store.Folder f = new Store.Folder();
			f.id = Long.parseLong(store.newId());
			f.userId = Long.parseLong(u.id);
			f.createdAt = f.updateAt = System.currentTimeMillis() / 1000;
			f.name = req.param("name");
			f.isPublic = "1".equals(req.param("is_public"));
			synchronized (store) {
				store.folders.add(f);
			}
			return json(folderJson(u, f));
		});
		s.route("photos.example", "PUT", API + "/folders/(\\d+)", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Store.Folder f = folder(u, req.groups[0]);
			if (f == null) {
				return error(404, "not_found");
			}
			if (req.param("name") != null) {
				f.name = req.param("name");
			}
			if (req.param("is_public") != null) {
				f.isPublic = "1".equals(req.param("is_public"));
			}
			f.updateAt = System.currentTimeMillis() / 1000;
			return json(folderJson(u, f));
		});
		s.route("photos.example", "DELETE", API + "/folders/(\\d+)", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Store.Folder f = folder(u, req.groups[0]);
			if (f == null) {
				return error(404, "not_found");
			}
			List<String> ids = new ArrayList<String>();
			for (Store.Photo p : photosIn(u, f.id)) {
				ids.add(String.valueOf(p.id));
			}
			PhotoApi.destroy(u, ids.toArray(new String[0]));
			synchronized (store) {
				store.folders.remove(f);
			}
			return json(map("id", f.id));
		});
		s.route("photos.example", "GET", API + "/photos", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Store.Folder f = folder(u, req.param("folder_id"));
			if (f == null) {
				return error(404, "not_found");
			}
			// count is an end index, as the app sends it: start=90&count=180 is the second page.
			List<Store.Photo> all = photosIn(u, f.id);
			int from = Math.min(Math.max(req.intParam("start", 0), 0), all.size());
			int to = Math.max(from, Math.min(req.intParam("count", from + 90), all.size()));
			return json(map("photos",
					all.subList(from, to).stream().map(Store.Photo::json).collect(Collectors.toList())));
		});
		s.route("photos.example", "POST", API + "/photos/move", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Store.Folder f = folder(u, req.param("to_folder_id"));
			if (f == null) {
				return error(404, "not_found");
			}
			List<String> ids = Arrays.asList(String.valueOf(req.param("photo_ids")).split(","));
			int moved = 0;
			for (Store.Photo p : store.photosOf(u)) {
				if (ids.contains(String.valueOf(p.id))) {
					p.folderId = f.id;
					moved++;
				}
			}
			f.updateAt = System.currentTimeMillis() / 1000;
			return json(map("moved", moved));
		});
	}
}
