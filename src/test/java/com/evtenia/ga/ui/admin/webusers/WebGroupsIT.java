package com.evtenia.ga.ui.admin.webusers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.file.Files;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.junit.jupiter.api.Test;

/**
 * Web user groups through the admin views: add one with a member, refuse an empty and a duplicate
 * name, edit (its members given Secure Folders), and delete; a new local group is offered to web
 * user templates. With an LDAP login method for web users, the group is chosen from the method's
 * groups.
 */
class WebGroupsIT {

	private static final String LIST = "/security/webusers/ListWebGroups.xhtml";

	/** The group's name in this run, so that a run on a home kept from an earlier one adds a new one. */
	private static final String GROUP = "WG-IT Sales " + Long.toString(System.currentTimeMillis(), 36);

	@Test
	void groupIsAddedEditedOfferedToWebUsersAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get(LIST), "addWebGroup");
		page = browser.post(page, "save", "name", "");
		assertTrue(page.text().contains("Enter a name for the group."), page.text());
		page = browser.post(page, "save", "name", GROUP, "description", "sales", "servicePermissions", "1");
		assertTrue(page.text().contains("Web user group " + GROUP + " was added."), page.text());

		page = browser.post(browser.get(LIST), "addWebGroup");
		page = browser.post(page, "save", "name", GROUP);
		assertTrue(page.text().contains("A web user group named " + GROUP + " already exists."), page.text());

		Browser.Page list = browser.get(LIST);
		page = browser.post(list, TableRows.action(list, GROUP, "editGroup"));
		// a shared folder for the group's members, with the list permission (code 256)
		page = browser.post(page, "addFolder");
		page = browser.post(page, "save", "description", "sales team", "alias", "Shared",
			"path", Files.createTempDirectory("wg-it").toString(), "folderPermissions", "256", "secureFolderPermission", "true");
		assertTrue(page.text().contains("Web user group " + GROUP + " was updated."), page.text());
		list = browser.get(LIST);
		page = browser.post(browser.post(list, TableRows.action(list, GROUP, "editGroup")), "folders", "folders_selection", "0_0");
		assertEquals("Shared", page.document.getElementById("form:alias").val());
		assertTrue(page.document.getElementById("form:secureFolderPermission").hasAttr("checked"), page.text());
		list = browser.get(LIST);
		page = browser.post(list, TableRows.action(list, GROUP, "viewGroup"));
		assertEquals("sales team", page.document.getElementById("description").text());

		page = browser.post(browser.get("/security/webusers/ListWebUserTemplates.xhtml"), "addWebUserTemplate");
		assertTrue(page.document.getElementById("form:userGroups").text().contains(GROUP), page.text());

		list = browser.get(LIST);
		page = browser.post(list, TableRows.action(list, GROUP, "deleteGroup"));
		assertTrue(page.text().contains("1 of 1 selected groups were deleted."), page.text());
		assertFalse(browser.get(LIST).text().contains(GROUP));
	}

	@Test
	void ldapLoginMethodChosenListsItsGroups() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager-2026");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: cn=it-sales,dc=example,dc=com", "objectClass: top", "objectClass: groupOfNames", "cn: it-sales",
			"member: cn=Directory Manager");
		directory.startListening();
		String method = "Directory " + GROUP;
		Browser browser = AdminSession.signedIn();
		Browser.Page configure = browser.post(browser.get("/security/loginmethods/AddLoginMethodSelection.xhtml"), "proceed",
			"loginType", "1", "selectedServerTypeName", "Generic LDAP", "userTypeCode", "W");
		Browser.Page saved = browser.post(configure, "save", "name", method, "primaryHost", "localhost", "port",
			String.valueOf(directory.getListenPort()), "trustedUserID", "cn=Directory Manager", "password", "manager-2026",
			"baseDN", "dc=example,dc=com", "groupObjectClass", "groupOfNames", "groupNameAttr", "cn", "enforceUserGroups", null);
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());
		try {
			Browser.Page page = browser.post(browser.get(LIST), "addWebGroup");
			String id = page.document.select("select[id=form:selectedLoginMethodID] option").stream()
				.filter(option -> option.text().equals(method)).findFirst().orElseThrow().val();
			// what a browser sends when the login method changes (the f:ajax, whose script behavior does not read)
			String answer = browser.post(page, "selectedLoginMethodID", "selectedLoginMethodID", id,
				"javax.faces.partial.ajax", "true", "javax.faces.source", "form:selectedLoginMethodID", "javax.faces.partial.execute",
				"form:selectedLoginMethodID", "javax.faces.partial.render", "form:selectedLDAPGroup", "javax.faces.behavior.event",
				"valueChange", "javax.faces.partial.event", "change").body;
			Element groups = Jsoup.parse(answer, "", Parser.xmlParser()).selectFirst("update[id=form:selectedLDAPGroup]");
			assertTrue(groups != null && Jsoup.parse(groups.text()).select("option").text().contains("it-sales"), answer);
		} finally {
			Browser.Page list = browser.get("/security/loginmethods/ListLoginMethods.xhtml");
			browser.post(list, TableRows.containing(list, method, "deleteLoginMethod"));
			directory.shutDown(true);
		}
	}
}
