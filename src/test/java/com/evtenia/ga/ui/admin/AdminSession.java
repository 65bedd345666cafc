package com.evtenia.ga.ui.admin;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;

/**
 * The admin app as its first administrator sees it, for the integration tests: the program starts
 * behind the licence check, the first admin is created through the initial account setup view
 * when the home has none yet, and a browser signs in through the sign-in view.
 */
public final class AdminSession {

	/**
	 * The first administrator's user name.
	 */
	public static final String USER_NAME = "admin";

	/**
	 * The first administrator's password.
	 */
	public static final String PASSWORD = "Admin#Pass2026";

	private AdminSession() {
	}

	/**
	 * A browser signed in as the first administrator, on the dashboard.
	 */
	public static Browser signedIn() throws Exception {
		// The server is started before adminUrl is read, since the URL is built here ahead of
		// signIn.
		LicensedServer.start();
		Browser browser = new Browser(LicensedServer.adminUrl(""));
		Browser.Page page = signIn(browser, PASSWORD);
		// A sign-in that misses the dashboard stops the caller here, with the page it ended on,
		// not at some later step.
		if (!page.url.endsWith("/Dashboard.xhtml")) {
			throw new IllegalStateException("sign-in ended on " + page.url + ":\n" + page.text());
		}
		return browser;
	}

	/**
	 * Signs in with the first administrator's user name and the given password through the
	 * sign-in view, creating the first administrator before if the home has none, and returns the
	 * page the sign-in led to.
	 */
	static Browser.Page signIn(Browser browser, String password) throws Exception {
		LicensedServer.start();
		Browser.Page page = browser.get("/auth/Login.xhtml");
		// While the home has no administrator, the sign-in view sends the browser on to the
		// account setup. The setup always uses PASSWORD, whatever password was passed.
		if (page.url.endsWith("/wizard/InitialAccountSetup.xhtml")) {
			page = browser.post(page, "submit", "username", USER_NAME, "password", PASSWORD,
				"confirmPassword", PASSWORD);
			if (!page.url.endsWith("/Dashboard.xhtml")) {
				throw new IllegalStateException("account setup ended on " + page.url + ":\n" + page.text());
			}
			// Setup leaves the browser signed in. Signing out and reloading makes the final post
			// go through the sign-in view, so a wrong password can fail there.
			browser.get("/logout");
			page = browser.get("/auth/Login.xhtml");
		}
		return browser.post(page, "login", "username", USER_NAME, "password", password);
	}
}
