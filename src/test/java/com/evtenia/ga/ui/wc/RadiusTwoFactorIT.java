package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.webusers.WebUserScreens;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tinyradius.util.RadiusServer;

/**
 * A web user's RADIUS two-factor sign-in against a tinyradius server of the test on loopback, as
 * the admin sets it up: the login settings screen turns RADIUS on and names the server (its test
 * reaches it), and the web user's screen asks RADIUS of the user. A wrong passcode is refused, the
 * right one signs the user in.
 */
class RadiusTwoFactorIT {

	static final String SETTINGS = "/security/loginmethods/LoginSettings.xhtml";

	private static final String PASSCODE = "246810";

	private static final String TEMPLATE = "Radius users " + Long.toString(System.currentTimeMillis(), 36);

	private static RadiusServer radius;

	private static Browser admin;

	@BeforeAll
	static void start() throws Exception {
		admin = AdminSession.signedIn();
		int port;
		// Binding port 0 finds a free UDP port, which is released for the RADIUS server.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		radius = new RadiusServer() {
			@Override
			public String getSharedSecret(InetSocketAddress client) {
				return "radius-2026";
			}

			@Override
			public String getUserPassword(String userName) {
				// Only user names starting with "rad" have a passcode. Others get null and are
				// refused. Both "radtest" and the web user's name start that way.
				return userName.startsWith("rad") ? PASSCODE : null;
			}
		};
		radius.setListenAddress(InetAddress.getLoopbackAddress());
		radius.setAuthPort(port);
		// The server listens for authentication only.
		radius.start(true, false);

		// The secret must match getSharedSecret above, and the port is the one just found.
		admin.post(admin.get(SETTINGS), "save", "twoFactorRadiusAuthEnabled", "true", "twoFactorRadiusHost", "127.0.0.1",
			"twoFactorRadiusPort", String.valueOf(port), "twoFactorRadiusSecret", "radius-2026", "twoFactorRadiusTimeout", "5",
			"twoFactorRadiusRetryAttempts", "1");
		// protocol code 1 is HTTPS
		WebUserScreens.template(admin, TEMPLATE, "servicePermissions", "1");
	}

	@AfterAll
	static void stop() throws Exception {
		radius.stop();
		// RADIUS is turned off and its secret blanked, so later sign-ins are not asked for a
		// passcode.
		admin.post(admin.get(SETTINGS), "save", "twoFactorRadiusAuthEnabled", null, "twoFactorRadiusSecret", "");
	}

	@Test
	void radiusPasscodeSignsTheWebUserIn() throws Exception {
		Page settings = admin.get(SETTINGS);
		assertTrue(settings.document.getElementById("form:twoFactorRadiusAuthEnabled").hasAttr("checked"), settings.text());
		// The settings screen's test must reach the server before any web user relies on it.
		Page tested = admin.post(settings, "testTwoFactor", "username", "radtest", "passcode", PASSCODE);
		assertTrue(tested.text().contains("The RADIUS test succeeded."), tested.text());

		// nanoTime keeps the name unique while it keeps the "rad" prefix the server accepts.
		String name = "rad" + System.nanoTime();
		// "R" has the web user asked for RADIUS, which the sign-in page below shows.
		Page added = WebUserScreens.add(admin, TEMPLATE, name, WebClientSession.PASSWORD, "ghttpsTwoFactorAuthTypeCode", "R");
		assertTrue(added.text().contains("Web user " + name + " was added."), added.text());

		Browser web = WebClientSession.browser();
		Page twoFactor = web.post(web.get("/webclient/Login.xhtml"), "login", "user", name, "password", WebClientSession.PASSWORD);
		assertTrue(twoFactor.text().contains("RADIUS"), twoFactor.text());
		// A passcode other than PASSCODE must be refused.
		Page refused = web.post(twoFactor, "processTwoFactor", "answer", "135791");
		// back to the sign-in form
		assertTrue(refused.document.getElementById("form:answer") == null && refused.text().contains("Password"),
			refused.text());

		// The refusal returned to the sign-in form, so the user signs in again before giving the
		// right passcode.
		twoFactor = web.post(web.get("/webclient/Login.xhtml"), "login", "user", name, "password", WebClientSession.PASSWORD);
		Page signedIn = web.post(twoFactor, "processTwoFactor", "answer", PASSCODE);
		assertTrue(!signedIn.url.contains("Login"), signedIn.url + " " + signedIn.text());
	}
}
