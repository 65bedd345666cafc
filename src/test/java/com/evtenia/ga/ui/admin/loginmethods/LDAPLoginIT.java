package com.evtenia.ga.ui.admin.loginmethods;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An LDAP login method added through the login methods views, pointing at an in-memory directory
 * of the test on loopback: a web user of the directory signs in to the web client.
 */
class LDAPLoginIT {

	/** Names of this run, so that a run on a home kept from an earlier one adds new items. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private static InMemoryDirectoryServer directory;

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager-2026");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		directory.add("dn: uid=lena,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: person",
			"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: lena", "cn: Lena Berg", "givenName: Lena",
			"sn: Berg", "mail: lena@localhost", "userPassword: Lena#2026x");
		directory.startListening();
	}

	@AfterAll
	static void stop() {
		directory.shutDown(true);
	}

	private static String rowLink(Page page, String text, String link) {
		for (Element row : page.document.select("tr")) {
			if (row.select("td").stream().anyMatch(td -> td.ownText().equals(text))) {
				return row.selectFirst("a[id$=:" + link + "]").id();
			}
		}
		throw new IllegalStateException("no " + link + " for " + text + " in " + page.text());
	}

	private static String option(Page page, String select, String label) {
		return page.document.select("select[id=form:" + select + "] option").stream().filter(o -> o.text().equals(label))
			.findFirst().orElseThrow(() -> new IllegalStateException("no " + label + " in " + page.text())).val();
	}

	@Test
	void webUserOfTheDirectorySignsIn() throws Exception {
		Browser admin = AdminSession.signedIn();
		// the web user template that users of the directory are made from at their first sign-in
		Page template = admin.post(admin.get("/security/webusers/ListWebUserTemplates.xhtml"), "addWebUserTemplate");
		admin.post(template, "addWebUserTemplate", "name", "Directory users " + RUN, "servicePermissions", "1");
		Page selection = admin.get("/security/loginmethods/AddLoginMethodSelection.xhtml");
		Page configure = admin.post(selection, "proceed", "loginType", "1", "selectedServerTypeName", "Generic LDAP",
			"userTypeCode", "W");
		Page saved = admin.post(configure, "save", "name", "Directory " + RUN, "primaryHost", "localhost", "port",
			String.valueOf(directory.getListenPort()), "trustedUserID", "cn=Directory Manager", "password", "manager-2026",
			"baseDN", "dc=example,dc=com", "enforceUserGroups", null, "templateId", option(configure, "templateId",
			"Directory users " + RUN));
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());

		Page settings = admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		String internal = option(settings, "webUserDefaultLoginMethodId", "Internal");
		Page savedSettings = admin.post(settings, "save", "webUserDefaultLoginMethodId",
			option(settings, "webUserDefaultLoginMethodId", "Directory " + RUN));
		assertTrue(savedSettings.text().contains("Directory " + RUN), savedSettings.text());
		try {
			Browser web = WebClientSession.browser();
			Page signedIn = web.post(web.get("/webclient/Login.xhtml"), "login", "user", "lena", "password", "Lena#2026x");
			assertTrue(!signedIn.url.contains("Login.xhtml"), signedIn.text());
		} finally {
			admin.post(admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings"), "save",
				"webUserDefaultLoginMethodId", internal);
			// a method whose directory is gone would fail every later sign-in of an unknown web user
			Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
			admin.post(list, rowLink(list, "Directory " + RUN, "deleteLoginMethod"));
		}
	}
}
