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
