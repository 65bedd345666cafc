package com.evtenia.ga.ui.admin.loginmethods;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;

import org.junit.jupiter.api.Test;

/**
 * Login routing turned on through the login settings page, its default rule leaving each user to
 * the login method of their own: an admin and a web user of the internal method give their user
 * name first, then their password.
 */
class LoginRoutingIT {

	/**
	 * Turns routing on or off for both apps at once, with null sent for off. No rule is posted, so
	 * each user keeps their own method.
	 */
	private static void routing(Browser admin, boolean on) throws Exception {
		Page settings = admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		admin.post(settings, "save", "adminClientRoutingEnabled", on ? "on" : null, "webClientRoutingEnabled", on ? "on" : null);
	}

	@Test
	void userNameFirstThenPassword() throws Exception {
		Browser admin = AdminSession.signedIn();
		String webUser = "routed" + System.currentTimeMillis();
		WebClientSession.addWebUser(webUser);
		routing(admin, true);
		try {
			Browser ada = new Browser(LicensedServer.adminUrl(""));
			Page first = ada.get("/auth/Login.xhtml");
			// With routing on, the first page asks only for the user name, so the missing password
			// field shows the setting took.
			assertNull(first.document.getElementById("form:password"), first.text());
			Page second = ada.post(first, "nextStep", "username", AdminSession.USER_NAME);
			assertNotNull(second.document.getElementById("form:password"), second.text());
			Page signedIn = ada.post(second, "login", "password", AdminSession.PASSWORD);
			assertTrue(signedIn.url.endsWith("/Dashboard.xhtml"), signedIn.url + " " + signedIn.text());

			Browser web = WebClientSession.browser();
			Page webSecond = web.post(web.get("/webclient/Login.xhtml"), "nextStep", "user", webUser);
			assertNotNull(webSecond.document.getElementById("form:password"), webSecond.text());
			Page landing = web.post(webSecond, "login", "password", WebClientSession.PASSWORD);
			assertTrue(!landing.url.contains("Login.xhtml"), landing.url + " " + landing.text());
		} finally {
			// Routing goes off before the user is deleted, so later tests meet the one-step login
			// page.
			routing(admin, false);
			try {
				WebUserAPI.deleteWebUser(new SystemSession(), WebUserAPI.findWebUserForLogin(webUser));
			} catch (NoDataFoundException e) {
				// not made
			}
		}
	}
}
