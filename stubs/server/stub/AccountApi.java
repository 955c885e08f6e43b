/*
 * Routes the account endpoints of one host onto the shared in-memory Store: register binds each
 * path to a handler, and the handlers that act on the signed-in account return unauthorized when
 * the request carries no known user. Login tokens come from token, either by user name and
 * password or by a grant code that is removed from grantCodes on lookup, so the code is spent even
 * when the grant then fails. Phone codes are kept in static maps keyed by number, one map per
 * purpose; send refuses a new code within a minute of the last one, and registering or binding
 * removes the code once it has been used. lastCode returns the newest code across the three maps.
 */
package stub;

import static stub.StubServer.error;
import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.unauthorized;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Replacement server: Accounts: token grants (password and third-party code), the current user, phone registration
 * and binding with SMS codes, devices and push tokens. SMS can't be sent: each code is printed.
 */
public class AccountApi {

	private static final String API = "/api/v1";
	private static final long CODE_LIFE = 10 * 60 * 1000L, RESEND_GAP = 60 * 1000L;

	static class Code {
		String code;
		long sentAt;
	}

	/** Codes sent by phone number, one map per purpose. */
	private static final Map<String, Code> registerCodes = new HashMap<String, Code>();
	private static final Map<String, Code> bindCodes = new HashMap<String, Code>();
	/** Password-reset codes, sent by the account site's forgot-password page. */
	static final Map<String, Code> resetCodes = new HashMap<String, Code>();
	/** Third-party grant codes issued by the account site, to the provider's user name. */
	static final Map<String, String> grantCodes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void register(StubServer s) {
		s.route("photos.example", "POST", "/oauth2/access_token", AccountApi::token);
		s.route("photos.example", "GET", API + "/user", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			return json(map("user_id", u.id, "user_icon", u.avatar, "user_nick", u.nick,
					"sname", u.sname, "usage", u.usage, "quota", 10L * 1024 * 1024 * 1024));
		});
		s.route("photos.example", "PUT", API + "/user", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			u.nick = req.param("name");
			return json(map("user_nick", u.nick));
		});
		s.route("photos.example", "POST", API + "/user/sname", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			String sname = req.param("sname");
			for (Store.User other : Store.get().users) {
				if (other != u && other.sname.equals(sname)) {
					// The app reads 500 as "this short name can't be had".
					return error(500, "sname_taken");
				}
			}
			u.sname = sname;
			return json(map("sname", sname));
		});
		s.route("photos.example", "GET", API + "/register/check_mobile", req -> {
			String phone = req.param("phone");
			if (!isPhone(phone)) {
				return error(400, "invalid_phone");
			}
			return json(map("registered", Store.get().userByName(phone) != null ? 1 : 0));
		});
		s.route("photos.example", "POST", API + "/register/send_register_code", req -> {
			String phone = req.param("phone");
			if (!isPhone(phone)) {
				return error(400, "invalid_phone");
			}
			return send(registerCodes, phone, 2);
		});
		s.route("photos.example", "GET", API + "/register/check_code", req ->
				json(map("code", check(registerCodes, req.param("phone"), req.param("code")))));
		s.route("photos.example", "POST", API + "/register/register_mobile", req -> {
			String phone = req.param("phone");
			String password = req.param("password");
			if (check(registerCodes, phone, req.param("code")) != 0 || password == null
					|| password.length() == 0) {
				return error(403, "invalid_code");
			}
			if (Store.get().userByName(phone) != null) {
				return error(409, "registered");
			}
			registerCodes.remove(phone);
			Store.User u = Store.get().createUser(phone, password);
			u.phone = phone;
			return json(map("user_id", u.id));
		});
		s.route("photos.example", "GET", API + "/register/bind_mobile", req -> {
			Store.User u = req.user();
			return u == null ? unauthorized() : json(map("phone", u.phone));
		});
		s.route("photos.example", "POST", API + "/register/send_bind_code", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			if (!isPhone(req.param("phone"))) {
				return error(400, "invalid_phone");
			}
			return send(bindCodes, req.param("phone"), 5);
		});
		s.route("photos.example", "POST", API + "/register/bind_mobile", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			String phone = req.param("phone");
			if (check(bindCodes, phone, req.param("code")) != 0) {
				return error(403, "invalid_code");
			}
			Store.User other = Store.get().userByName(phone);
			if (other != null && other != u) {
				return error(409, "registered");
			}
			bindCodes.remove(phone);
			u.phone = phone;
			return json(map("phone", phone));
		});
		s.route("photos.example", "POST", API + "/devices", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			String serial = req.param("device_serial_number");
			String id = u.devices.get(serial);
			if (id == null) {
				id = Store.get().newId();
				u.devices.put(serial, id);
			}
			return json(map("device_id", id));
		});
		s.route("photos.example", "POST", API + "/devices/update_time", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			return u.devices.containsValue(req.param("device_id")) ? json(map())
					: error(404, "no_device");
		});
		s.route("photos.example", "POST", API + "/push_tokens", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			if (!u.devices.containsValue(req.param("device_id"))) {
				return error(404, "no_device");
			}
			synchronized (u.pushTokens) {
				u.pushTokens.add(req.param("push_token"));
			}
			return json(map("push_token", req.param("push_token")));
		});

		// The user's avatar: the uploaded image is stored and served; /user then returns its URL.
		s.route("photos.example", "POST", API + "/user/avatar", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			byte[] image = req.files.get("avatar");
			if (image == null
					|| javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image)) == null) {
				return error(400, "invalid_image");
			}
			String path = "/avatars/" + u.id + "_" + Store.get().newId() + ".jpg";
			Store.get().putFile("photos.example" + path, image);
			u.avatar = "https://photos.example" + path;
			return json(map("avatar", u.avatar));
		});
	}

	private static StubServer.Response token(StubServer.Request req) {
		if (!"YOUR_CLIENT_ID".equals(req.param("client_id"))) {
			return error(401, "invalid_client");
		}
		Store.User u;
		if ("third_party_code".equals(req.param("grant_type"))) {
			String name;
			synchronized (grantCodes) {
				name = grantCodes.remove(req.param("code"));
			}
			if (name == null || !name.startsWith(req.param("provider") + ":")
					|| req.param("state") == null || req.param("token") == null) {
				return error(403, "invalid_grant");
			}
			u = Store.get().userByName(name);
			if (u == null) {
				u = Store.get().createUser(name, null);
			}
		} else {
			u = Store.get().userByName(req.param("username"));
			if (u == null || u.password == null || !u.password.equals(req.param("password"))) {
				return error(403, "invalid_grant");
			}
		}
		return json(map("access_token", Store.get().issueToken(u), "user_id", u.id));
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** Sends (prints) a new code, or 403 with the given code when the last one is too recent. */
	static synchronized StubServer.Response send(Map<String, Code> codes, String phone,
			int tooFast) {
		Code last = codes.get(phone);
		long now = System.currentTimeMillis();
		if (last != null && now - last.sentAt < RESEND_GAP) {
			return json(403, map("code", tooFast));
		}
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.sentAt = now;
		codes.put(phone, c);
		System.out.println("stub-server: SMS to " + phone + ": code " + c.code);
		return json(map("sent", 1));
	}

	/** 0 when right, 1 when wrong, 2 when expired. */
	static synchronized int check(Map<String, Code> codes, String phone, String code) {
		Code c = codes.get(phone);
		if (c == null || !c.code.equals(code)) {
			return 1;
		}
		return System.currentTimeMillis() - c.sentAt > CODE_LIFE ? 2 : 0;
	}

	/** The code last sent to a phone: what a person reads off the printed SMS. */
	public static synchronized String lastCode(String phone) {
		Code last = null;
		for (Map<String, Code> codes : java.util.Arrays.asList(registerCodes, bindCodes, resetCodes)) {
			Code c = codes.get(phone);
			if (c != null && (last == null || c.sentAt >= last.sentAt)) {
				last = c;
			}
		}
		return last == null ? null : last.code;
	}
}
