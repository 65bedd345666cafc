package com.evtenia.ga.ui.admin.loginmethods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An LDAP login method added through the login methods views, pointing at an in-memory directory
 * of the test on loopback: a web user of the directory signs in to the web client, and a web
 * group is chosen from the groups of the method chosen.
 */
class LDAPLoginIT {

	/** Names of this run, so that a run on a home kept from an earlier one adds new items. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/** The directory's user, new on each run (a web user made from it keeps its login method). */
	private static final String USER = "lena" + RUN;

	/** A user that the synchronization adds. */
	private static final String SYNCED = "mia" + RUN;

	/** The directory's administrator, new on each run. */
	private static final String ADMIN = "ada" + RUN;

	private static InMemoryDirectoryServer directory;

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Every method of these tests binds as this trusted user. Its DN and password must match
		// the trustedUserID and password fields posted below.
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager-2026");
		// Port 0 lets the system pick a free loopback port; the methods are saved with the port
		// read back by getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		// An entry's parent must exist before it, so the base entry goes first and each
		// organizational unit before its users.
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		directory.add("dn: uid=" + USER + ",ou=people,dc=example,dc=com", "objectClass: top", "objectClass: person",
			"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: " + USER, "cn: Lena Berg", "givenName: Lena",
			"sn: Berg", "mail: lena@localhost", "userPassword: Lena#2026x");
		directory.add("dn: ou=admins,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: admins");
		directory.add("dn: uid=" + ADMIN + ",ou=admins,dc=example,dc=com", "objectClass: top", "objectClass: person",
			"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: " + ADMIN, "cn: Ada Lind", "givenName: Ada",
			"sn: Lind", "mail: ada@localhost", "userPassword: Ada#2026xy");
		// The group lies under the base entry, outside ou=people, and names USER's DN as member.
		// Only the groups test, whose base DN is the root, reaches it.
		directory.add("dn: cn=sales,dc=example,dc=com", "objectClass: top", "objectClass: groupOfNames", "cn: sales",
			"member: uid=" + USER + ",ou=people,dc=example,dc=com");
		directory.startListening();
	}

	@AfterAll
	static void stop() {
		directory.shutDown(true);
	}

	/**
	 * Returns the value of the option labelled label in the select whose id is form: plus select.
	 * When none matches it throws with the page's text, so the failure shows the page it was
	 * looked for on.
	 */
	private static String option(Page page, String select, String label) {
		return page.document.select("select[id=form:" + select + "] option").stream().filter(o -> o.text().equals(label))
			.findFirst().orElseThrow(() -> new IllegalStateException("no " + label + " in " + page.text())).val();
	}

	@Test
	void webUserOfTheDirectorySignsIn() throws Exception {
		Browser admin = AdminSession.signedIn();
		// the web user template that users of the directory are made from at their first sign-in
		Page template = admin.post(admin.get("/security/webusers/ListWebUserTemplates.xhtml"), "addWebUserTemplate");
		// The template's name carries RUN, so the templateId lookup below picks this run's
		// template and not one kept from an earlier run.
		admin.post(template, "addWebUserTemplate", "name", "Directory users " + RUN, "servicePermissions", "1");
		Page selection = admin.get("/security/loginmethods/AddLoginMethodSelection.xhtml");
		Page configure = admin.post(selection, "proceed", "loginType", "1", "selectedServerTypeName", "Generic LDAP",
			"userTypeCode", "W");
		Page saved = admin.post(configure, "save", "name", "Directory " + RUN, "primaryHost", "localhost", "port",
			String.valueOf(directory.getListenPort()), "trustedUserID", "cn=Directory Manager", "password", "manager-2026",
			"baseDN", "ou=people,dc=example,dc=com", "userLastNameAttr", "sn", "enforceUserGroups", null, "templateId", option(configure, "templateId",
			"Directory users " + RUN));
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());

		Page settings = admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		// The current default is read before it is changed, so the finally block can put Internal
		// back.
		String internal = option(settings, "webUserDefaultLoginMethodId", "Internal");
		Page savedSettings = admin.post(settings, "save", "webUserDefaultLoginMethodId",
			option(settings, "webUserDefaultLoginMethodId", "Directory " + RUN));
		assertTrue(savedSettings.text().contains("Directory " + RUN), savedSettings.text());
		try {
			// the login method's test of the directory's user, its validator's steps on the page
			Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
			Page test = admin.post(list, TableRows.containing(list, "Directory " + RUN, "testLoginMethod"));
			Page tested = admin.post(test, "test", "username", USER, "password", "Lena#2026x");
			assertTrue(tested.text().contains("The trusted user signed in.") && tested.text().contains("The sign-in succeeded."), tested.text());
			// With a wrong password the trusted user's bind still succeeds and only the test
			// user's step fails, which the two texts tell apart.
			tested = admin.post(test, "test", "username", USER, "password", "Lena#2026y");
			assertTrue(tested.text().contains("Signing in as the test user") && !tested.text().contains("The sign-in succeeded."), tested.text());

			Browser web = WebClientSession.browser();
			// USER is new on each run, so no web user exists yet. The sign-in goes through the
			// directory method, now the default, and makes one from the template.
			Page signedIn = web.post(web.get("/webclient/Login.xhtml"), "login", "user", USER, "password", "Lena#2026x");
			assertTrue(!signedIn.url.contains("Login.xhtml"), signedIn.text());

			// the synchronization adds the directory's new user and updates the changed one
			directory.add("dn: uid=" + SYNCED + ",ou=people,dc=example,dc=com", "objectClass: top", "objectClass: person",
				"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: " + SYNCED, "cn: Mia Holm",
				"givenName: Mia", "sn: Holm", "mail: mia@localhost", "userPassword: Mia#2026xyz");
			// The last name changes only after the sign-in has made USER. The synchronization
			// therefore updates one user and adds only SYNCED, and it reads the last name from sn,
			// as set when the method was saved.
			directory.modify("dn: uid=" + USER + ",ou=people,dc=example,dc=com", "changetype: modify", "replace: sn", "sn: Strand");
			list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
			Page synced = admin.post(list, TableRows.containing(list, "Directory " + RUN, "synchronizeLoginMethod"));
			assertTrue(synced.text().contains("1 users were added."), synced.text());
			assertEquals("Strand", WebUserAPI.findWebUserForLogin(USER).getLastName());
			assertEquals("mia@localhost", WebUserAPI.findWebUserForLogin(SYNCED).getEmail());
		} finally {
			// Order matters: the default goes back to Internal first, then the method's users are
			// deleted, and only then the method itself.
			admin.post(admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings"), "save",
				"webUserDefaultLoginMethodId", internal);
			// a method whose directory is gone would fail every later sign-in of an unknown web user; a
			// method is deleted once no web user signs in with it
			for (String name : new String[] { USER, SYNCED }) {
				try {
					WebUserAPI.deleteWebUser(new SystemSession(), WebUserAPI.findWebUserForLogin(name));
				} catch (NoDataFoundException e) {
					// the sign-in or the synchronization made none
				}
			}
			Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
			Page deleted = admin.post(list, TableRows.containing(list, "Directory " + RUN, "deleteLoginMethod"));
			assertTrue(deleted.document.select("td").stream().noneMatch(td -> td.ownText().equals("Directory " + RUN)),
				deleted.text());
		}
	}

	@Test
	void adminOfTheDirectorySignsIn() throws Exception {
		Browser admin = AdminSession.signedIn();
		// the admin template that administrators of the directory are made from at their first sign-in
		Page template = admin.post(admin.get("/security/ListTemplates.xhtml"), "addTemplate");
		// The role is picked by its visible label and posted by its data-item-value into the
		// picklist's target field.
		admin.post(template, "save", "name", "Directory admins " + RUN, "form:userRoles_target",
			template.document.selectFirst("li[data-item-label=Log Viewer]").attr("data-item-value"));
		Page configure = admin.post(admin.get("/security/loginmethods/AddLoginMethodSelection.xhtml"), "proceed",
			"loginType", "1", "selectedServerTypeName", "Generic LDAP", "userTypeCode", "A");
		Page saved = admin.post(configure, "save", "name", "Admins " + RUN, "primaryHost", "localhost", "port",
			String.valueOf(directory.getListenPort()), "trustedUserID", "cn=Directory Manager", "password", "manager-2026",
			"baseDN", "ou=admins,dc=example,dc=com", "enforceUserGroups", null, "templateId", option(configure, "templateId",
			"Directory admins " + RUN));
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());

		Page settings = admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		String internal = option(settings, "adminUserDefaultLoginMethodId", "Internal");
		admin.post(settings, "save", "adminUserDefaultLoginMethodId", option(settings, "adminUserDefaultLoginMethodId", "Admins " + RUN));
		try {
			// A fresh browser with no session, so the dashboard is reached only through the
			// directory sign-in.
			Browser ada = new Browser(LicensedServer.adminUrl(""));
			Page signedIn = ada.post(ada.get("/auth/Login.xhtml"), "login", "username", ADMIN, "password", "Ada#2026xy");
			assertTrue(signedIn.url.endsWith("/Dashboard.xhtml"), signedIn.url + " " + signedIn.text());
		} finally {
			admin.post(admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings"), "save",
				"adminUserDefaultLoginMethodId", internal);
			Page users = admin.get("/security/ListUsers.xhtml");
			// The admin user exists only if the sign-in made it; without its row there is no
			// action to post.
			if (users.document.select("td").stream().anyMatch(td -> td.ownText().equals(ADMIN))) {
				admin.post(users, TableRows.action(users, ADMIN, "deleteUser"));
			}
			Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
			Page deleted = admin.post(list, TableRows.containing(list, "Admins " + RUN, "deleteLoginMethod"));
			assertTrue(deleted.document.select("td").stream().noneMatch(td -> td.ownText().equals("Admins " + RUN)),
				deleted.text());
		}
	}

	@Test
	void webGroupSelectionListsTheGroupsOfTheLoginMethodChosen() throws Exception {
		Browser admin = AdminSession.signedIn();
		Page configure = admin.post(admin.get("/security/loginmethods/AddLoginMethodSelection.xhtml"), "proceed",
			"loginType", "1", "selectedServerTypeName", "Generic LDAP", "userTypeCode", "W");
		// The base DN is the root so the search reaches cn=sales outside ou=people. The group
		// class and name attribute match that entry.
		Page saved = admin.post(configure, "save", "name", "Groups " + RUN, "primaryHost", "localhost", "port",
			String.valueOf(directory.getListenPort()), "trustedUserID", "cn=Directory Manager", "password", "manager-2026",
			"baseDN", "dc=example,dc=com", "groupObjectClass", "groupOfNames", "groupNameAttr", "cn", "enforceUserGroups", null);
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());
		try {
			Page page = admin.post(admin.get("/security/webusers/ListWebGroups.xhtml"), "addWebGroup");
			// The change behavior refreshes the LDAP group list for the chosen method, as
			// selecting it on the page would.
			page = admin.behavior(page, "selectedLoginMethodID", "change", "selectedLoginMethodID",
				option(page, "selectedLoginMethodID", "Groups " + RUN));
			assertTrue(page.document.select("select[id=form:selectedLDAPGroup] option").text().contains("sales"), page.text());
		} finally {
			Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
			admin.post(list, TableRows.containing(list, "Groups " + RUN, "deleteLoginMethod"));
		}
	}
}
