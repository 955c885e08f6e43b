package stub;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server: one in-process server on 127.0.0.1:443 (https, with the certificate
 * that the build makes) and 127.0.0.1:80 (http), that answers by Host header, method and path.
 * Each API area registers its routes in {@link #start()}; the data lives in {@link Store}.
 * Its classes are shared by every Robolectric sandbox (see StubRunner).
 */
public class StubServer {

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	public static class Request {
		public String method, host, path;
		public String[] groups;
		public Map<String, String> headers = new HashMap<String, String>();
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : Integer.parseInt(v);
		}

		/** The user whose token the request carries, or null. */
		public Store.User user() {
			return Store.get().userByToken(params.get("access_token"));
		}
	}

	public static class Response {
		public int status;
		public String type;
		public byte[] body;
		public Map<String, String> headers = new HashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public static Response json(int status, Object value) {
		try {
			return new Response(status, "application/json",
					JSON.toJSONString(value).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Response json(Object value) {
		return json(200, value);
	}

	public static Response error(int status, String message) {
		return json(status, map("error", message));
	}

	/** 401 with a JSON body, as the app's JSON handlers need. */
	public static Response unauthorized() {
		return error(401, "invalid_token");
	}

	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private static class Route {
		String host, method;
		Pattern path;
		Handler handler;
	}

	private static StubServer instance;
	private final List<Route> routes = new ArrayList<Route>();

	public void route(String host, String method, String pathRegex, Handler handler) {
		Route r = new Route();
		r.host = host;
		r.method = method;
		r.path = Pattern.compile(pathRegex);
		r.handler = handler;
		routes.add(r);
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StubServer start() {
		if (instance == null) {
			StubServer s = new StubServer();
			CoverApi.register(s);
			AccountApi.register(s);
			AccountSite.register(s);
			UpdateApi.register(s);
			PhotoApi.register(s);
			AlbumApi.register(s);
			GeoApi.register(s);
			ShareApi.register(s);
			NoticeApi.register(s);
			UploadApi.register(s);
			try {
				s.listen();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			instance = s;
		}
		return instance;
	}

	private void listen() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		ks.load(new FileInputStream("target/stub.p12"), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", this::exchange);
			server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
	}

	private void exchange(HttpExchange ex) {
		Response resp;
		try {
			resp = dispatch(ex);
		} catch (Throwable e) {
			e.printStackTrace();
			resp = error(500, String.valueOf(e));
		}
		try {
			if (resp.type != null) {
				ex.getResponseHeaders().set("Content-Type", resp.type);
			}
			for (Map.Entry<String, String> h : resp.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			byte[] body = resp.body == null ? new byte[0] : resp.body;
			ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private Response dispatch(HttpExchange ex) throws Exception {
		Request req = new Request();
		req.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
		req.path = ex.getRequestURI().getRawPath();
		for (String key : ex.getRequestHeaders().keySet()) {
			req.headers.put(key.toLowerCase(), ex.getRequestHeaders().getFirst(key));
		}
		parseQuery(ex.getRequestURI().getRawQuery(), req.params);
		req.body = readAll(ex.getRequestBody());
		String type = req.headers.get("content-type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(req.body, "UTF-8"), req.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(req, type.substring(type.indexOf("boundary=") + 9));
		}
		System.out.println("stub-server: " + req.method + " " + req.host + req.path + " " + req.params);
		for (Route r : routes) {
			if (!r.host.equals(req.host) || !r.method.equals(req.method)) {
				continue;
			}
			Matcher m = r.path.matcher(req.path);
			if (m.matches()) {
				req.groups = new String[m.groupCount()];
				for (int i = 0; i < req.groups.length; i++) {
					req.groups[i] = m.group(i + 1);
				}
				return r.handler.handle(req);
			}
		}
		byte[] file = req.method.equals("GET") ? Store.get().file(req.host + req.path) : null;
		if (file != null) {
			return new Response(200, req.path.endsWith(".apk") ? "application/vnd.android.package-archive"
					: "image/jpeg", file);
		}
		return error(404, "not_found");
	}

	private static void parseQuery(String query, Map<String, String> out) throws Exception {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseMultipart(Request req, String boundary) throws Exception {
		String text = new String(req.body, "ISO-8859-1");
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes("ISO-8859-1");
			if (headers.contains("filename=")) {
				req.files.put(name.group(1), bytes);
			} else {
				req.params.put(name.group(1), new String(bytes, "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
