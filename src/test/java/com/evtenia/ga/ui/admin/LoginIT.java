package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;

import org.junit.jupiter.api.Test;

/**
 * Signing in to the admin app: the right password opens the dashboard with the menu, a wrong one
 * stays on the sign-in view with its error.
 */
class LoginIT {

	@Test
	void rightPasswordOpensTheDashboardWithTheMenu() throws Exception {
		// The server is started here because adminUrl is read before signIn gets to start it.
		LicensedServer.start();
		Browser.Page page = AdminSession.signIn(new Browser(LicensedServer.adminUrl("")), AdminSession.PASSWORD);
		assertEquals(200, page.status);
		assertTrue(page.url.endsWith("/Dashboard.xhtml"), page.url);
		assertTrue(page.document.getElementById("menu-mi-menuHome") != null, page.body);
		assertTrue(page.document.getElementById("menu-mi-miLogOut") != null, page.body);
	}

	@Test
	void wrongPasswordStaysOnTheSignInView() throws Exception {
		LicensedServer.start();
		Browser browser = new Browser(LicensedServer.adminUrl(""));
		Browser.Page page = AdminSession.signIn(browser, AdminSession.PASSWORD + "x");
		assertTrue(page.url.endsWith("/auth/Login.xhtml"), page.url);
		assertTrue(page.text().contains("The user name, password or passcode was not accepted."), page.text());
		// The failed sign-in leaves no session, so the dashboard sends the browser back to
		// sign-in.
		assertTrue(browser.get("/Dashboard.xhtml").url.endsWith("/auth/Login.xhtml"));
	}
}
