package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The replacement server's data, in memory: users and their tokens, stored files, covers.
 * Tests and the start put data in through these same methods.
 */
public class Store {

	public static class User {
		public String id, name, password, phone = "", nick, sname, avatar = "";
		/** Stored bytes of this user's photos, for usage. */
		public long usage;
		public final Map<String, String> devices = new HashMap<String, String>();
		public final List<String> pushTokens = new ArrayList<String>();
	}

	/** A stored photo of a user. Times are in seconds; no location is 0, 0. */
	public static class Photo {
		public long id, userId, folderId, uploadAt;
		public double originatedAt, latitude, longitude;
		public long takenAt;
		public int width, height;
		public String md5, url;
		public byte[] bytes;

		/** The photo as the app's photo lists read it (PhotoItemBean). */
		public Map<String, Object> json() {
			return StubServer.map("id", id, "width", width, "height", height, "multi_frames", false,
					"photo_url", url, "taken_at", takenAt, "upload_at", uploadAt, "upload_at_desc",
					new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(uploadAt * 1000)),
					"originated_at", originatedAt, "latitude", latitude, "longitude", longitude);
		}
	}

	/** An album (folder) of a user; its photos are those whose folderId is its id. */
	public static class Folder {
		public long id, userId, createdAt, updateAt;
		public String name, desc = "";
		public boolean isPublic;
		public int viewCount;
	}

	public static class Cover {
		public String title, author, big, small;
		public long effectiveAt, expiredAt;
	}

	private static final Store instance = new Store();
	private int nextId = 1000;
	public final List<User> users = new ArrayList<User>();
	public final Map<String, User> tokens = new HashMap<String, User>();
	/** Files served by path, e.g. images, keyed "host/path". */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final List<Cover> covers = new ArrayList<Cover>();
	public final List<Photo> photos = new ArrayList<Photo>();
	public final List<Folder> folders = new ArrayList<Folder>();

	public static Store get() {
		return instance;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public synchronized User createUser(String name, String password) {
		User u = new User();
		u.id = newId();
		u.name = name;
		u.password = password;
		u.nick = name;
		u.sname = "user" + u.id;
		users.add(u);
		return u;
	}

	public synchronized User userByName(String name) {
		for (User u : users) {
			if (u.name.equals(name) || u.phone.length() > 0 && u.phone.equals(name)) {
				return u;
			}
		}
		return null;
	}

	public synchronized String issueToken(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	public synchronized User userByToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public synchronized void putFile(String hostAndPath, byte[] bytes) {
		files.put(hostAndPath, bytes);
	}

	public synchronized byte[] file(String hostAndPath) {
		return files.get(hostAndPath);
	}

	public synchronized Cover newestCover() {
		return covers.isEmpty() ? null : covers.get(covers.size() - 1);
	}

	/** Adds a cover valid from now for the given days, with its image served at small. */
	public synchronized Cover addCover(String title, String author, int days, Color color) {
		Cover c = new Cover();
		String id = newId();
		c.title = title;
		c.author = author;
		c.small = "https://photos.example/covers/" + id + "_small.jpg";
		c.big = "https://photos.example/covers/" + id + ".jpg";
		c.effectiveAt = System.currentTimeMillis() - 60000L;
		c.expiredAt = c.effectiveAt + days * 86400000L;
		putFile("photos.example/covers/" + id + "_small.jpg", jpeg(320, 480, color));
		putFile("photos.example/covers/" + id + ".jpg", jpeg(640, 960, color));
		covers.add(c);
		return c;
	}

	/**
	 * Stores a photo of the user from its JPEG bytes, served at its URL (m<id>.jpg), as its
	 * 150-pixel thumbnail (URL + "_c150") and as its original (o<id>.jpg).
	 */
	public synchronized Photo addPhoto(User user, byte[] jpeg, double originatedAt, double latitude,
			double longitude) {
		Photo p = new Photo();
		p.id = Long.parseLong(newId());
		p.userId = Long.parseLong(user.id);
		p.bytes = jpeg;
		p.originatedAt = originatedAt;
		p.takenAt = (long) (originatedAt * 1000);
		p.uploadAt = System.currentTimeMillis() / 1000;
		p.latitude = latitude;
		p.longitude = longitude;
		String dir = "photos.example/photos/" + user.id + "/";
		p.url = "https://" + dir + "m" + p.id + ".jpg";
		byte[] thumb = jpeg;
		try {
			BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
			p.width = img.getWidth();
			p.height = img.getHeight();
			BufferedImage small = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			int side = Math.min(p.width, p.height);
			g.drawImage(img, 0, 0, 150, 150, (p.width - side) / 2, (p.height - side) / 2,
					(p.width + side) / 2, (p.height + side) / 2, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			thumb = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		putFile(dir + "m" + p.id + ".jpg", jpeg);
		putFile(dir + "m" + p.id + ".jpg_c150", thumb);
		putFile(dir + "o" + p.id + ".jpg", jpeg);
		user.usage += jpeg.length;
		photos.add(p);
		return p;
	}

	/** The user's photos, newest (by originated_at) first. */
	public synchronized List<Photo> photosOf(User user) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : photos) {
			if (String.valueOf(p.userId).equals(user.id)) {
				list.add(p);
			}
		}
		list.sort((a, b) -> Double.compare(b.originatedAt, a.originatedAt));
		return list;
	}

	/** A real JPEG image of one colour, with a lighter band so that it isn't blank. */
	public static byte[] jpeg(int width, int height, Color color) {
		try {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			g.setColor(color.brighter());
			g.fillRect(0, height / 3, width, height / 3);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
