package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.tinyradius.util.RadiusServer;

/**
 * A web user's RADIUS two-factor sign-in against a tinyradius server of the test on loopback: a
 * wrong passcode is refused, the right one signs the user in.
 */
class RadiusTwoFactorIT {

	private static final String PASSCODE = "246810";

	private static RadiusServer radius;

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
		int port;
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
				return userName.startsWith("rad") ? PASSCODE : null;
			}
		};
		radius.setListenAddress(InetAddress.getLoopbackAddress());
		radius.setAuthPort(port);
		radius.start(true, false);

		// as the login settings page saves the RADIUS server of two-factor sign-ins
		SettingDAO settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		settings.update(new SettingVO("login.2faRadius.enabled", "true"));
		settings.update(new SettingVO("login.2faRadius.host", "127.0.0.1"));
		settings.update(new SettingVO("login.2faRadius.port", String.valueOf(port)));
		settings.update(new SettingVO("login.2faRadius.secret", AESEncryptor.getInstance().encrypt("radius-2026")));
		settings.update(new SettingVO("login.2faRadius.timeout", "5"));
		settings.update(new SettingVO("login.2faRadius.retryAttempts", "1"));
		LoginSettings.getInstance().refresh(false);
	}

	@AfterAll
	static void stop() throws Exception {
		radius.stop();
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("login.2faRadius.enabled", "false"));
		LoginSettings.getInstance().refresh(false);
	}

	@Test
	void radiusPasscodeSignsTheWebUserIn() throws Exception {
		String name = "rad" + System.nanoTime();
		WebUserVO user = TestWebUsers.user(name, WebClientSession.PASSWORD, ServicePermission.GHTTPS);
		user.setGhttpsTwoFactorAuthTypeCode("R");
		TestWebUsers.add(user);

		Browser web = WebClientSession.browser();
		Page twoFactor = web.post(web.get("/webclient/Login.xhtml"), "login", "user", name, "password", WebClientSession.PASSWORD);
		assertTrue(twoFactor.text().contains("RADIUS"), twoFactor.text());
		Page refused = web.post(twoFactor, "processTwoFactor", "answer", "135791");
		// back to the sign-in form
		assertTrue(refused.document.getElementById("form:answer") == null && refused.text().contains("Password"),
			refused.text());

		twoFactor = web.post(web.get("/webclient/Login.xhtml"), "login", "user", name, "password", WebClientSession.PASSWORD);
		Page signedIn = web.post(twoFactor, "processTwoFactor", "answer", PASSCODE);
		assertTrue(!signedIn.url.contains("Login"), signedIn.url + " " + signedIn.text());
	}
}
