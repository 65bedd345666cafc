package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;

import java.io.File;
import java.util.function.Consumer;

/**
 * The web client as a web user sees it in the tests: a web user made as the admin screen's "add
 * web user" makes one (through WebUserCreationUtilities and WebUserAPI), and a Browser on the
 * HTTPS service signed in as that user at /webclient/Login.xhtml.
 */
public final class WebClientSession {

	/**
	 * Every user that addWebUser makes has this password, and the tests sign in with it.
	 */
	public static final String PASSWORD = "Secret-123";

	private WebClientSession() {
	}

	/**
	 * The web client's URL of a path, such as "/webclient/Login.xhtml".
	 */
	public static String url(String path) throws Exception {
		// Plain HTTP on localhost, on the port that config/https.xml gives the HTTPS service.
		return "http://localhost:" + LicensedServer.port("config/https.xml") + path;
	}

	/**
	 * A new browser on the web client, not signed in.
	 */
	public static Browser browser() throws Exception {
		LicensedServer.start();
		return new Browser(url(""));
	}

	/**
	 * A browser signed in as a new web user with the password PASSWORD, every folder permission
	 * on its home folder and the HTTPS service; the user's name is new on each call.
	 */
	public static Browser signedIn() throws Exception {
		return signIn(addWebUser("wc" + System.nanoTime()).getName(), PASSWORD);
	}

	/**
	 * A browser signed in as the given web user; fails unless the sign-in leaves the login page.
	 */
	public static Browser signIn(String userName, String password) throws Exception {
		Browser browser = browser();
		Browser.Page page = browser.post(browser.get("/webclient/Login.xhtml"), "login", "user", userName,
			"password", password);
		// A failed sign-in leaves the browser on the login page, so the check looks at the URL and
		// not the status.
		assertTrue(!page.url.contains("Login.xhtml"), "still on the login page: " + page.text());
		return browser;
	}

	/**
	 * Saves a new web user as the admin screen's "add web user" does (WebUserForm.loadDefaults, a
	 * home folder under the domain's web documents folder, AddWebUserForm.addWebUser), with Secure
	 * Folders and password changes allowed, and makes its home folder.
	 */
	public static WebUserVO addWebUser(String name) throws Exception {
		return addWebUser(name, user -> {
		});
	}

	/**
	 * A web user as addWebUser(name) makes, with the changes of permissions given before it is
	 * saved.
	 */
	public static WebUserVO addWebUser(String name, Consumer<WebUserVO> permissions) throws Exception {
		LicensedServer.start();
		// The user gets the HTTPS service (GHTTPS) permission along with the password.
		WebUserVO user = TestWebUsers.user(name, PASSWORD, ServicePermission.GHTTPS);
		// The share test sends its mail to this address.
		user.setEmail(name + "@localhost");
		user.setSecureFolderPermission(true);
		user.setChangePasswordPermission(true);
		// The caller's changes run after the defaults above and before the save, so they can
		// override any of them.
		permissions.accept(user);
		TestWebUsers.add(user);
		return user;
	}

	/**
	 * Sends from Compose, as the signed-in web user, a password protected package (the default) of
	 * one file to the address, its downloads limited to maxDownloads, and returns the page it led to.
	 */
	public static Browser.Page sendLimitedPackage(Browser browser, String to, String subject, String fileName, String content,
			int maxDownloads) throws Exception {
		Browser.Page page = browser.upload(browser.get("/webclient/Compose.xhtml"), "uploadFinished", "attachments", fileName, content);
		page = browser.post(page, "next", "subject", subject, "unescapedMessage", subject, "toAddressList_hinput", to);
		return browser.post(page, "send", "enforceMaxDownloads", "true", "maxDownloads", String.valueOf(maxDownloads));
	}

	/**
	 * The home folder of a web user made by addWebUser.
	 */
	public static File homeFolder(WebUserVO user) throws Exception {
		DefaultUserPrincipal admin = new DefaultUserPrincipal();
		admin.setName("administrator");
		// The home folder is resolved as it would be for a principal named "administrator", and
		// its absolute path is taken.
		return new File(WebUserCreationUtilities.resolveHomeDirectory(user, admin).getAbsolutePath());
	}
}
