package stub;

import static stub.StubServer.error;
import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.unauthorized;

/** Replacement server: The upload host (pp.example): md5 check and photo upload. */
public class UploadApi {

	public static void register(StubServer s) {
		// Is a file with this md5 already among the user's photos? 1 yes, 0 no.
		s.route("pp.example", "GET", "/api/v1/sync_photos/exist", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			String md5 = req.param("md5");
			return json(map("status", md5 != null && photoByMd5(u, md5) != null ? 1 : 0));
		});
		// The body is the file's bytes; the rest comes in the query.
		s.route("pp.example", "POST", "/upload/api/sync", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			if (req.body == null || req.body.length == 0) {
				return error(400, "empty_file");
			}
			Store.Folder folder = null;
			String folderId = req.param("folder_id");
			// Folder 0 is the phone backup, the time line itself, as no folder is.
			if (folderId != null && folderId.length() > 0 && !"0".equals(folderId)) {
				folder = folderOf(u, folderId);
				if (folder == null) {
					return error(404, "folder_not_found");
				}
			}
			String filetime = req.param("filetime");
			double originatedAt = filetime == null || filetime.length() == 0
					? System.currentTimeMillis() / 1000.0 : Long.parseLong(filetime) / 1000.0;
			Store.Photo p;
			synchronized (Store.get()) {
				p = Store.get().addPhoto(u, req.body, originatedAt, 0, 0);
				p.md5 = req.param("sign");
				if (folder != null) {
					p.folderId = folder.id;
					folder.updateAt = p.uploadAt;
				}
			}
			return json(p.json());
		});
	}

	private static Store.Photo photoByMd5(Store.User u, String md5) {
		for (Store.Photo p : Store.get().photosOf(u)) {
			if (md5.equals(p.md5)) {
				return p;
			}
		}
		return null;
	}

	private static Store.Folder folderOf(Store.User u, String id) {
		synchronized (Store.get()) {
			for (Store.Folder f : Store.get().folders) {
				if (String.valueOf(f.id).equals(id) && String.valueOf(f.userId).equals(u.id)) {
					return f;
				}
			}
		}
		return null;
	}
}
