package stub;

import java.util.UUID;

/**
 * Stand-in for the account web site (pp.sohu.com) that signs people in through QQ, Weibo and
 * Renren, a sign-in service: its page lets one authorize, and it then redirects to the success
 * URL that the app's WebView turns into a code grant.
 */
public class AccountSite {

	private static final String AUTH = "/auth/mobile/";

	public static void register(StubServer s) {
		s.route("pp.sohu.com", "GET", AUTH + "(qq|weibo|renren)", req -> {
			String provider = req.groups[0];
			return html("<h3>Sign in with " + provider + "</h3><form action=\"" + AUTH + provider
					+ "/authorize\"><input name=\"user\" value=\"guest\"/>"
					+ "<input type=\"submit\" value=\"Authorize\"/></form>");
		});
		s.route("pp.sohu.com", "GET", AUTH + "(qq|weibo|renren)/authorize", req -> {
			String provider = req.groups[0];
			String user = req.param("user") == null ? "guest" : req.param("user");
			String code = UUID.randomUUID().toString().replace("-", "");
			synchronized (AccountApi.grantCodes) {
				AccountApi.grantCodes.put(code, provider + ":" + user);
			}
			StubServer.Response r = new StubServer.Response(302, null, null);
			r.headers.put("Location", "http://pp.sohu.com" + AUTH + provider + "/success?grantcode="
					+ code + "&state=" + Store.get().newId() + "&token=" + UUID.randomUUID());
			r.headers.put("Set-Cookie", "ppinf=" + code + "; Path=/");
			return r;
		});
		s.route("pp.sohu.com", "GET", AUTH + "(qq|weibo|renren)/success", req ->
				html("<p>Signed in.</p>"));
	}

	static StubServer.Response html(String body) throws Exception {
		return new StubServer.Response(200, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
	}
}
