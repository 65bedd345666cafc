package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Who may open which admin page (the IAM actions of security-config.xml), the encryption tool in
 * the menu of the roles that have it, the admin root before sign-in, and the IP filter's settings
 * with a deny entry, as the services meet it.
 */
class AdminAccessIT {

	private static final String REFUSED = "You are not authorized to perform this request.";

	private static final String[] ADMIN_PAGES = { "/security/ListUsers.xhtml", "/security/AddUser.xhtml",
		"/security/ListRoles.xhtml", "/security/EditRole.xhtml", "/admin/GlobalSettings.xhtml" };

	@Test
	void logViewerIsRefusedTheUserRoleAndSettingsPagesAndTheirPostsThatTheProductAdministratorOpens() throws Exception {
		Browser admin = AdminSession.signedIn();
		String name = "viewer" + System.currentTimeMillis();
		Page add = admin.post(admin.get("/security/ListUsers.xhtml"), "addUser");
		// The role's value is read from the pick list on the page, not fixed in the test.
		String logViewer = add.document.selectFirst("li[data-item-label=Log Viewer]").attr("data-item-value");
		// Given with its form prefix, the target list is taken as it stands and replaces the
		// page's side, so the new user has only this role.
		Page saved = admin.post(add, "addUser", "name", name, "password1", "Viewer#2026x", "password2", "Viewer#2026x",
			"form:userRoles_target", logViewer);
		assertTrue(TableRows.has(saved, name), saved.text());

		Browser viewer = new Browser(LicensedServer.adminUrl(""));
		Page login = viewer.get("/auth/Login.xhtml");
		Page dashboard = viewer.post(login, "login", "username", name, "password", "Viewer#2026x");
		assertTrue(dashboard.url.endsWith("/Dashboard.xhtml"), dashboard.text());
		for (String page : ADMIN_PAGES) {
			Page refused = viewer.get(page);
			assertTrue(refused.text().contains(REFUSED), page + ": " + refused.text());
			// A refused page must not render the page's own form.
			assertTrue(refused.document.getElementById("form:addUser") == null, page);
			// The administrator opens the same page, so the refusal is the role's, not the page's.
			assertFalse(admin.get(page).text().contains(REFUSED), page);
		}
		// The viewer's own log page must stay open to it.
		assertFalse(viewer.get("/logs/AdminLog.xhtml").text().contains(REFUSED));
		// The viewer posts the form of the administrator's page; the answer is a 200 page with the
		// refusal, and no user is added.
		Page refusedPost = viewer.post(add, "addUser", "name", name + "x", "password1", "Viewer#2026x", "password2", "Viewer#2026x");
		assertEquals(200, refusedPost.status, refusedPost.text());
		assertTrue(refusedPost.text().contains(REFUSED), refusedPost.text());
		// The list is checked through the administrator's session.
		assertFalse(TableRows.has(admin.get("/security/ListUsers.xhtml"), name + "x"));
	}

	@Test
	void theProductAdministratorAndAKeyManagerFindTheEncryptionToolInTheMenuAndOpenIt() throws Exception {
		Browser admin = AdminSession.signedIn();
		String name = "keys" + System.currentTimeMillis();
		Page add = admin.post(admin.get("/security/ListUsers.xhtml"), "addUser");
		String keyManager = add.document.selectFirst("li[data-item-label=Key Manager]").attr("data-item-value");
		admin.post(add, "addUser", "name", name, "password1", "Keys#2026x", "password2", "Keys#2026x", "form:userRoles_target", keyManager);
		Browser keys = new Browser(LicensedServer.adminUrl(""));
		keys.post(keys.get("/auth/Login.xhtml"), "login", "username", name, "password", "Keys#2026x");
		for (Browser each : new Browser[] { admin, keys }) {
			Page dashboard = each.get("/Dashboard.xhtml");
			assertTrue(dashboard.document.getElementById("menu-mi-miEncryptionTool") != null, dashboard.body);
			Page tool = each.get("/tools/EncryptionTool.xhtml");
			assertTrue(tool.document.getElementById("form:encrypt") != null, tool.text());
		}
	}

	@Test
	void adminRootBeforeSignInShowsTheSignInPage() throws Exception {
		// The call makes sure the server runs. The new browser has no session, so the root must
		// lead to the sign-in page.
		AdminSession.signedIn();
		Page root = new Browser(LicensedServer.adminUrl("")).get("/");
		assertEquals(200, root.status, root.text());
		assertTrue(root.url.endsWith("/auth/Login.xhtml"), root.url);
	}

	@Test
	void ipFilterSettingsSaveAndADenyEntryRefusesItsAddressOnFtpAndSftp() throws Exception {
		// loopback addresses always pass the filter: the entry takes an address of another interface
		InetAddress address = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
			.flatMap(i -> Collections.list(i.getInetAddresses()).stream())
			.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress() && !a.isLinkLocalAddress())
			.findFirst().orElse(null);
		// On a machine with only loopback addresses, the test is skipped, not failed.
		assumeTrue(address != null, "no address but loopback on this machine");
		Browser browser = AdminSession.signedIn();
		int ftp = LicensedServer.port("config/ftp.xml");
		int sftp = LicensedServer.port("config/sftp.xml");
		Page edit = browser.post(browser.get("/security/ipfilter/ManageIPFilter.xhtml"), "edit");
		Page saved = browser.post(edit, "save", "enabled", "true", "filterType", "D");
		assertEquals("true", saved.document.getElementById("form:displayEnabled").text(), saved.text());
		Page added = browser.post(browser.post(saved, "addIPFilterEntry"), "save", "definition",
			address.getHostAddress(), "label", "Refused host");
		assertTrue(added.text().contains("Refused host"), added.text());
		try {
			// An empty string means the service closed the connection before any greeting.
			assertEquals("", greeting(address, ftp));
			assertEquals("", greeting(address, sftp));
			// Loopback still passes while the deny entry stands.
			assertTrue(greeting(InetAddress.getLoopbackAddress(), ftp).startsWith("220"));
		} finally {
			// The entry is deleted and the filter disabled even when an assertion fails, so later
			// connections from this address are not refused.
			Page manage = browser.get("/security/ipfilter/ManageIPFilter.xhtml");
			manage = browser.post(manage, TableRows.action(manage, address.getHostAddress(), "deleteIPFilterEntry"));
			browser.post(browser.post(manage, "edit"), "save", "enabled", "false");
		}
		// Once the entry is gone, the address gets the FTP greeting again; 220 is FTP's ready
		// reply.
		assertTrue(greeting(address, ftp).startsWith("220"));
	}

	/**
	 * What a service sends first to a client connecting from and to the address: its greeting, or
	 * nothing when it closes the connection.
	 */
	private static String greeting(InetAddress address, int port) throws Exception {
		try (Socket socket = new Socket()) {
			// Binding the local side to the address makes the connection come from it, and the
			// filter judges by the client's address.
			socket.bind(new InetSocketAddress(address, 0));
			// Connecting may take up to 5 s; reading, up to 10 s.
			socket.connect(new InetSocketAddress(address, port), 5000);
			socket.setSoTimeout(10000);
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[64];
			// One read of up to 64 bytes is enough for a reply code. A service that stays silent
			// for 10 s throws SocketTimeoutException instead of returning "".
			int n = in.read(buffer);
			return n < 0 ? "" : new String(buffer, 0, n, StandardCharsets.US_ASCII);
		}
	}
}
