package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;

import org.junit.jupiter.api.Test;

/**
 * The signed-in administrator changes their password from the user menu and signs out: the old
 * password no longer signs in, the new one does. A wrong current password changes nothing.
 */
class ChangePasswordIT {

	/**
	 * Built from PASSWORD, e.g. "Admin#Pass2026n".
	 */
	private static final String NEW_PASSWORD = AdminSession.PASSWORD + "n";

	@Test
	void changedPasswordSignsInAfterSigningOut() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = changePassword(browser, AdminSession.PASSWORD, NEW_PASSWORD);
		assertTrue(page.url.endsWith("/Dashboard.xhtml"), page.text());
		// From here the admin's password is the new one. The finally block must put the first one
		// back even when an assertion fails.
		try {
			page = browser.get("/logout");
			assertTrue(page.url.endsWith("/auth/Login.xhtml"), page.url);
			assertTrue(page.text().contains("You have been logged out."), page.text());
			// A fresh browser, so no session from before the sign-out helps; the old password must
			// stay on the sign-in view.
			page = AdminSession.signIn(new Browser(LicensedServer.adminUrl("")), AdminSession.PASSWORD);
			assertTrue(page.url.endsWith("/auth/Login.xhtml"), page.url);
			browser = new Browser(LicensedServer.adminUrl(""));
			page = AdminSession.signIn(browser, NEW_PASSWORD);
			assertTrue(page.url.endsWith("/Dashboard.xhtml"), page.text());
		} finally {
			// the other tests sign in with the first password
			browser = new Browser(LicensedServer.adminUrl(""));
			AdminSession.signIn(browser, NEW_PASSWORD);
			changePassword(browser, NEW_PASSWORD, AdminSession.PASSWORD);
		}
	}

	@Test
	void wrongCurrentPasswordChangesNothing() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = changePassword(browser, AdminSession.PASSWORD + "x", NEW_PASSWORD);
		// The refused change answers 200 and stays on the change view, with no redirect.
		assertEquals(200, page.status);
		assertTrue(page.url.endsWith("/tools/ChangePassword.xhtml"), page.url);
		assertTrue(page.text().contains("The user name, password or passcode was not accepted."), page.text());
		browser.get("/logout");
		// The first password still signing in shows that nothing was changed.
		page = AdminSession.signIn(new Browser(LicensedServer.adminUrl("")), AdminSession.PASSWORD);
		assertTrue(page.url.endsWith("/Dashboard.xhtml"), page.text());
	}

	/**
	 * Always starts from a fresh load of the change view.
	 */
	private static Browser.Page changePassword(Browser browser, String current, String changed) throws Exception {
		return browser.post(browser.get("/tools/ChangePassword.xhtml"), "changePassword", "currentPassword", current,
			"newPassword", changed, "confirmPassword", changed);
	}
}
