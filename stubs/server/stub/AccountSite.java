package stub;

import java.util.UUID;

/**
 * Stand-in for the account web site (pp.sohu.com) that signs people in through QQ, Weibo and
 * Renren, a sign-in service: its page lets one authorize, and it then redirects to the success
 * URL that the app's WebView turns into a code grant, or cancel, to the failure URL. Its
 * forgot-password page texts (prints) a reset code to the account's phone and then takes the
 * code and a new password.
 */
public class AccountSite {

	private static final String AUTH = "/auth/mobile/", CONNECT = "/connect/";
	private static final String FORGOT = "/mobile/password/forgot", RESET = "/mobile/password/reset";

	public static void register(StubServer s) {
		// The app keeps its spinner over pages under /auth/mobile, so the sign-in form is a page
		// of its own, as the provider's would be.
		s.route("pp.sohu.com", "GET", AUTH + "(qq|weibo|renren)", req -> {
			StubServer.Response r = new StubServer.Response(302, null, null);
			r.headers.put("Location", "https://pp.sohu.com" + CONNECT + req.groups[0]);
			return r;
		});
		s.route("pp.sohu.com", "GET", CONNECT + "(qq|weibo|renren)", req -> {
			String provider = req.groups[0];
			return html("<h3>Sign in with " + provider + "</h3><form action=\"" + AUTH + provider
					+ "/authorize\"><input name=\"user\" value=\"guest\"/>"
					+ "<input type=\"submit\" value=\"Authorize\"/></form>"
					+ "<a href=\"" + AUTH + provider + "/failure?error=cancelled\">Cancel</a>");
		});
		s.route("pp.sohu.com", "GET", AUTH + "(qq|weibo|renren)/authorize", req -> {
			String provider = req.groups[0];
			String user = req.param("user") == null ? "guest" : req.param("user");
			String code = UUID.randomUUID().toString().replace("-", "");
			synchronized (AccountApi.grantCodes) {
				AccountApi.grantCodes.put(code, provider + ":" + user);
			}
			StubServer.Response r = new StubServer.Response(302, null, null);
			r.headers.put("Location", "https://pp.sohu.com" + AUTH + provider + "/success?grantcode="
					+ code + "&state=" + Store.get().newId() + "&token=" + UUID.randomUUID());
			r.headers.put("Set-Cookie", "ppinf=" + code + "; Path=/");
			return r;
		});
		s.route("pp.sohu.com", "GET", AUTH + "(qq|weibo|renren)/(success|failure)", req ->
				html(req.groups[1].equals("success") ? "<p>Signed in.</p>" : "<p>Not signed in.</p>"));
		s.route("pp.sohu.com", "GET", FORGOT, req -> html(forgotForm("")));
		s.route("pp.sohu.com", "POST", FORGOT, req -> {
			String phone = req.param("phone");
			if (userByPhone(phone) == null) {
				return html(forgotForm("<p>No account uses this phone.</p>"));
			}
			if (AccountApi.send(AccountApi.resetCodes, phone, 0).status != 200) {
				return html(forgotForm("<p>A code was sent a moment ago; wait a minute.</p>"));
			}
			return html(resetForm(phone, "<p>A reset code was sent to " + phone + ".</p>"));
		});
		s.route("pp.sohu.com", "POST", RESET, req -> {
			String phone = req.param("phone");
			String password = req.param("password");
			Store.User u = userByPhone(phone);
			if (u == null) {
				return html(forgotForm("<p>No account uses this phone.</p>"));
			}
			if (AccountApi.check(AccountApi.resetCodes, phone, req.param("code")) != 0) {
				return html(resetForm(phone, "<p>Wrong or expired code.</p>"));
			}
			if (password == null || password.length() == 0) {
				return html(resetForm(phone, "<p>Enter a new password.</p>"));
			}
			synchronized (AccountApi.class) {
				AccountApi.resetCodes.remove(phone);
			}
			u.password = password;
			return html("<p>Password changed. Sign in with the new one.</p>");
		});
	}

	private static Store.User userByPhone(String phone) {
		Store.User u = phone == null || phone.length() == 0 ? null : Store.get().userByName(phone);
		return u != null && phone.equals(u.phone) ? u : null;
	}

	private static String forgotForm(String note) {
		return "<h3>Forgot password</h3>" + note + "<form method=\"post\" action=\"" + FORGOT
				+ "\">Phone <input name=\"phone\"/><input type=\"submit\" value=\"Send code\"/></form>";
	}

	private static String resetForm(String phone, String note) {
		return "<h3>Forgot password</h3>" + note + "<form method=\"post\" action=\"" + RESET
				+ "\"><input type=\"hidden\" name=\"phone\" value=\"" + phone + "\"/>"
				+ "Code <input name=\"code\"/> New password <input name=\"password\" type=\"password\"/>"
				+ "<input type=\"submit\" value=\"Reset\"/></form>";
	}

	static StubServer.Response html(String body) throws Exception {
		return new StubServer.Response(200, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
	}
}
