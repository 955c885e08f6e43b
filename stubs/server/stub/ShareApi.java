package stub;

import static stub.StubServer.error;
import static stub.StubServer.json;
import static stub.StubServer.map;
import static stub.StubServer.unauthorized;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement server: Shares, portfolios, share-account binding and the share providers' upload stand-ins.
 * <ul>
 * <li>The account site's bind page (pp.photo.example/bind/mobile/{provider}) knows the user by
 * the access token, keeps a session cookie and sends the user to the provider's sign-in
 * (/bind/authorize/{provider}), which on "Authorize" redirects to .../bind/mobile/{provider}/success
 * with a state and code (or to .../failure on "Cancel").</li>
 * <li>GET /bind/mobile/{provider}/callback turns that code, with the session cookie, into a
 * third_access_token for the provider.</li>
 * <li>The providers (Renren, Weibo, QQ/Qzone) are share services: plain stand-ins that take an
 * upload for a token bound to them and keep it.</li>
 * <li>POST /api/v1/photos/share and /api/v1/portfolios keep the photos that were sent.</li>
 * </ul>
 */
public class ShareApi {

	private static final String API = "/api/v1";
	private static final String BIND = "/bind/mobile/";
	/** The provider's sign-in page, played by the site; outside /bind/mobile, as the app's WebView
	 * shows only such pages without its progress cover. */
	private static final String SIGN_IN = "/bind/authorize/";
	private static final String PROVIDERS = "(qq|weibo|renren)";
	/** The client id that QQ's "me" reports for tokens of the site's QQ app. */
	public static final String QQ_CLIENT_ID = "100200300";

	/** A share account of a user: a provider's token given to the app by the bind callback. */
	public static class Binding {
		public String provider, token, openId;
		public Store.User user;
	}

	/** A share through the server (share_to sina/qq/renren) or a portfolio (shareTo null). */
	public static class Share {
		public String id, shareTo, description;
		public Store.User user;
		public final List<Store.Photo> photos = new ArrayList<Store.Photo>();
	}

	/** A photo a provider took straight from the app. */
	public static class Upload {
		public String provider, text;
		public Store.User user;
		public byte[] picture;
	}

	private static class BindCode {
		String provider, state, session;
	}

	/** Bind-page sessions (cookie value) to their user. */
	private static final Map<String, Store.User> sessions = new HashMap<String, Store.User>();
	private static final Map<String, BindCode> codes = new HashMap<String, BindCode>();
	private static final Map<String, Binding> bindings = new HashMap<String, Binding>();
	public static final List<Share> shares = new ArrayList<Share>();
	public static final List<Share> portfolios = new ArrayList<Share>();
	public static final List<Upload> uploads = new ArrayList<Upload>();

	/** Binds the user's account at the provider and returns the provider's token. */
	public static synchronized Binding bind(Store.User user, String provider) {
		Binding b = new Binding();
		b.provider = provider;
		b.user = user;
		b.token = UUID.randomUUID().toString().replace("-", "");
		b.openId = "OPEN" + user.id;
		bindings.put(b.token, b);
		return b;
	}

	/** The binding of this provider's token, or null. */
	private static synchronized Binding binding(String provider, String token) {
		Binding b = token == null ? null : bindings.get(token);
		return b != null && b.provider.equals(provider) ? b : null;
	}

	public static void register(StubServer s) {
		s.route("pp.photo.example", "GET", BIND + PROVIDERS, ShareApi::bindPage);
		s.route("pp.photo.example", "GET", SIGN_IN + PROVIDERS, ShareApi::signIn);
		s.route("pp.photo.example", "GET", BIND + PROVIDERS + "/(success|failure)", req ->
				AccountSite.html(req.groups[1].equals("success") ? "<p>Bound.</p>" : "<p>Not bound.</p>"));
		s.route("photos.example", "GET", BIND + PROVIDERS + "/callback", ShareApi::callback);
		s.route("photos.example", "POST", API + "/photos/share", ShareApi::share);
		s.route("photos.example", "POST", API + "/portfolios", req -> {
			Store.User u = req.user();
			if (u == null) {
				return unauthorized();
			}
			Share p = record(u, null, null, req.param("photo_ids"));
			if (p == null) {
				return error(400, "invalid_photo_ids");
			}
			synchronized (ShareApi.class) {
				portfolios.add(p);
			}
			return json(map("show_id", p.id, "photo_count", p.photos.size()));
		});
		s.route("api.renren.com", "POST", "/v2/photo/upload", req -> {
			if (upload("renren", req.param("access_token"), req.param("description"),
					req.files.get("file")) == null) {
				return json(401, map("error", map("code", "invalid_authorization.EXPIRED-TOKEN")));
			}
			return json(map("response", map("id", Store.get().newId())));
		});
		s.route("upload.api.weibo.com", "POST", "/2/statuses/upload.json", req -> {
			if (upload("weibo", req.param("access_token"), req.param("status"),
					req.files.get("pic")) == null) {
				return json(400, map("error", "invalid_access_token", "error_code", 21332));
			}
			return json(map("id", Long.parseLong(Store.get().newId()), "text", req.param("status")));
		});
		s.route("graph.qq.com", "GET", "/oauth2.0/me", req -> {
			Binding b = binding("qq", req.param("access_token"));
			String body = b == null ? "{\"error\":100016,\"error_description\":\"access token check failed\"}"
					: "{\"client_id\":\"" + QQ_CLIENT_ID + "\",\"openid\":\"" + b.openId + "\"}";
			return new StubServer.Response(200, "text/html", ("callback( " + body + " );\n").getBytes("UTF-8"));
		});
		s.route("graph.qq.com", "POST", "/photo/upload_pic", req -> {
			Binding b = binding("qq", req.param("access_token"));
			if (b == null || !b.openId.equals(req.param("openid"))
					|| !QQ_CLIENT_ID.equals(req.param("oauth_consumer_key"))) {
				return json(401, map("ret", 100016, "msg", "access token check failed"));
			}
			upload("qq", b.token, req.param("photodesc"), req.files.get("picture"));
			return json(map("ret", 0, "albumid", "mobile", "lloc", Store.get().newId()));
		});
	}

	/** The bind page: it knows the user by the access token, keeps a session in a cookie and sends
	 * the user on to the provider's sign-in. */
	private static StubServer.Response bindPage(StubServer.Request req) throws Exception {
		String provider = req.groups[0];
		Store.User u = req.user();
		if (u == null) {
			return redirect(BIND + provider + "/failure?error=invalid_token");
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		synchronized (ShareApi.class) {
			sessions.put(session, u);
		}
		StubServer.Response r = redirect(SIGN_IN + provider);
		r.headers.put("Set-Cookie", "ppbind=" + session + "; Path=/");
		return r;
	}

	/** The provider's sign-in: a page to authorize the site; once authorized, back to the app with a
	 * state and a code. */
	private static StubServer.Response signIn(StubServer.Request req) throws Exception {
		String provider = req.groups[0];
		if (req.param("allow") == null) {
			return AccountSite.html("<h3>Let the photo site share to your " + provider + " account?</h3>"
					+ "<form action=\"" + SIGN_IN + provider + "\"><input type=\"hidden\" name=\"allow\" value=\"1\"/>"
					+ "<input type=\"submit\" value=\"Authorize\"/></form>"
					+ "<a href=\"" + BIND + provider + "/failure?error=cancelled\">Cancel</a>");
		}
		String session = cookie(req, "ppbind");
		synchronized (ShareApi.class) {
			if (session == null || !sessions.containsKey(session)) {
				return redirect(BIND + provider + "/failure?error=no_session");
			}
			BindCode c = new BindCode();
			c.provider = provider;
			c.session = session;
			c.state = Store.get().newId();
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, c);
			return redirect(BIND + provider + "/success?state=" + c.state + "&code=" + code);
		}
	}

	/** The app's bind callback: the code of this session and provider becomes a provider token. */
	private static StubServer.Response callback(StubServer.Request req) throws Exception {
		String provider = req.groups[0];
		String session = cookie(req, "ppbind");
		Store.User u;
		synchronized (ShareApi.class) {
			BindCode c = codes.get(req.param("code"));
			u = session == null ? null : sessions.get(session);
			if (u == null) {
				return unauthorized();
			}
			if (c == null || !c.provider.equals(provider) || !c.session.equals(session)
					|| !c.state.equals(req.param("state"))) {
				return error(400, "invalid_code");
			}
			codes.remove(req.param("code"));
		}
		return json(map("third_access_token", bind(u, provider).token));
	}

	/** A share through the server: to the provider the share token is bound to. */
	private static StubServer.Response share(StubServer.Request req) throws Exception {
		Store.User u = req.user();
		if (u == null) {
			return unauthorized();
		}
		String shareTo = req.param("share_to");
		Binding b = binding("sina".equals(shareTo) ? "weibo" : shareTo, req.param("share_access_token"));
		if (b == null || b.user != u) {
			return error(403, "share_account_not_bound");
		}
		Share share = record(u, shareTo, req.param("description"), req.param("photo_ids"));
		if (share == null) {
			return error(400, "invalid_photo_ids");
		}
		synchronized (ShareApi.class) {
			shares.add(share);
		}
		return json(map("id", share.id, "share_to", shareTo, "photo_count", share.photos.size()));
	}

	/** A share of the user's photos named in ids ("1,2"), or null if one isn't the user's. */
	private static Share record(Store.User u, String shareTo, String description, String ids) {
		Share share = new Share();
		share.id = Store.get().newId();
		share.user = u;
		share.shareTo = shareTo;
		share.description = description;
		if (ids == null || ids.length() == 0) {
			return null;
		}
		for (String id : ids.split(",")) {
			Store.Photo found = null;
			for (Store.Photo p : Store.get().photosOf(u)) {
				if (String.valueOf(p.id).equals(id.trim())) {
					found = p;
				}
			}
			if (found == null) {
				return null;
			}
			share.photos.add(found);
		}
		return share;
	}

	/** Keeps a photo that a provider took for one of its tokens; null if the token isn't its own. */
	private static Upload upload(String provider, String token, String text, byte[] picture) {
		Binding b = binding(provider, token);
		if (b == null || picture == null || picture.length == 0) {
			return null;
		}
		Upload up = new Upload();
		up.provider = provider;
		up.user = b.user;
		up.text = text;
		up.picture = picture;
		synchronized (ShareApi.class) {
			uploads.add(up);
		}
		return up;
	}

	private static StubServer.Response redirect(String path) {
		StubServer.Response r = new StubServer.Response(302, null, null);
		r.headers.put("Location", "https://pp.photo.example" + path);
		return r;
	}

	private static String cookie(StubServer.Request req, String name) {
		String header = req.headers.get("cookie");
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name)) {
				return kv[1];
			}
		}
		return null;
	}
}
