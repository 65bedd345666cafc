package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The admin screens of users, templates, groups, the admin security settings and the IP
 * filter, run through their views as the first administrator.
 */
class SecurityViewsIT {

	/**
	 * The id of the row link with the given id in the row that shows text, such as
	 * "form:users:2:editUser".
	 */
	private static String rowLink(Page page, String text, String link) {
		for (Element row : page.document.select("tr")) {
			if (row.select("td").stream().anyMatch(td -> td.ownText().equals(text))) {
				Element a = row.selectFirst("a[id$=:" + link + "]");
				if (a != null) {
					return a.id();
				}
			}
		}
		throw new IllegalStateException("no " + link + " for " + text + " in " + page.text());
	}

	private static boolean hasCell(Page page, String text) {
		return page.document.select("td").stream().anyMatch(td -> td.ownText().equals(text));
	}

	/**
	 * The value a pick list gives the item with the given label.
	 */
	private static String item(Page page, String label) {
		return page.document.selectFirst("li[data-item-label=" + label + "]").attr("data-item-value");
	}

	@Test
	void adminUserIsAddedEditedDisabledGivenANewPasswordAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page list = browser.get("/security/ListUsers.xhtml");
		Page add = browser.post(list, "addUser");
		Page saved = browser.post(add, "addUser", "name", "dora", "description", "Dora", "email", "dora@example.com",
			"password1", "Dora#2026x", "password2", "Dora#2026x", "form:userRoles_target", item(add, "Log Viewer"));
		assertTrue(saved.url.endsWith("/security/ListUsers.xhtml"), saved.text());
		assertTrue(saved.text().contains("dora@example.com"), saved.text());

		add = browser.post(saved, "addUser");
		Page duplicate = browser.post(add, "addUser", "name", "dora", "password1", "Dora#2026x", "password2", "Dora#2026x");
		assertTrue(duplicate.text().contains("dora"), duplicate.text());
		assertTrue(duplicate.url.endsWith("/security/AddUser.xhtml"), duplicate.url);
		Page empty = browser.post(browser.post(browser.get("/security/ListUsers.xhtml"), "addUser"), "addUser", "name", "");
		assertTrue(empty.text().contains("User Name is required."), empty.text());

		list = browser.get("/security/ListUsers.xhtml");
		Page edit = browser.post(list, rowLink(list, "dora", "editUser"));
		Page disabled = browser.post(edit, "updateUser", "enabled", null, "description", "Dora, away",
			"form:userRoles_target", item(edit, "Log Viewer"));
		assertTrue(disabled.text().contains("Dora, away"), disabled.text());
		Page view = browser.post(disabled, rowLink(disabled, "dora", "viewUser"));
		assertTrue(view.text().contains("Enabled No"), view.text());
		assertTrue(view.text().contains("Log Viewer"), view.text());

		list = browser.get("/security/ListUsers.xhtml");
		Page reset = browser.post(list, rowLink(list, "dora", "selectResetPassword"));
		Page mismatch = browser.post(reset, "resetPassword", "password1", "Dora#2027x", "password2", "Dora#2028x");
		assertFalse(mismatch.text().contains("changed"), mismatch.text());
		reset = browser.post(mismatch, rowLink(mismatch, "dora", "selectResetPassword"));
		Page changed = browser.post(reset, "resetPassword", "password1", "Dora#2027x", "password2", "Dora#2027x");
		assertTrue(changed.text().contains("dora"), changed.text());

		Page deleted = browser.post(changed, rowLink(changed, "dora", "deleteUser"));
		assertFalse(hasCell(deleted, "dora"), deleted.text());
	}

	@Test
	void templateIsAddedCopiedAndGivesAUser() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page list = browser.get("/security/ListTemplates.xhtml");
		Page add = browser.post(list, "addTemplate");
		Page saved = browser.post(add, "save", "name", "Readers", "description", "Log readers",
			"form:userRoles_target", item(add, "Log Viewer"));
		assertTrue(saved.url.endsWith("/security/ListTemplates.xhtml"), saved.text());
		Page duplicate = browser.post(browser.post(saved, "addTemplate"), "save", "name", "Readers");
		assertTrue(duplicate.url.endsWith("/security/ConfigureTemplate.xhtml"), duplicate.url);

		list = browser.get("/security/ListTemplates.xhtml");
		Page copy = browser.post(list, rowLink(list, "Readers", "copy"));
		Page copied = browser.post(copy, "save", "form:userRoles_target", item(copy, "Log Viewer"));
		assertTrue(copied.text().contains("Copy of Readers"), copied.text());
		Page deleted = browser.post(copied, rowLink(copied, "Copy of Readers", "delete"));
		assertFalse(hasCell(deleted, "Copy of Readers"), deleted.text());

		Page addUser = browser.post(deleted, rowLink(deleted, "Readers", "addUser"));
		Page user = browser.post(addUser, "addUser", "name", "erin", "password1", "Erin#2026x", "password2", "Erin#2026x",
			"form:userRoles_target", item(addUser, "Log Viewer"));
		assertTrue(hasCell(user, "erin"), user.text());
	}

	@Test
	void groupIsAddedEditedAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page list = browser.get("/security/ListGroups.xhtml");
		Page add = browser.post(list, "addGroup");
		Page saved = browser.post(add, "addGroup", "name", "Operators", "description", "Night shift",
			"form:groupRoles_target", item(add, "Job Manager"));
		assertTrue(saved.text().contains("Night shift"), saved.text());
		Page duplicate = browser.post(browser.post(saved, "addGroup"), "addGroup", "name", "Operators");
		assertTrue(duplicate.url.endsWith("/security/AddGroup.xhtml"), duplicate.url);

		list = browser.get("/security/ListGroups.xhtml");
		Page edit = browser.post(list, rowLink(list, "Operators", "editGroup"));
		Page edited = browser.post(edit, "updateGroup", "description", "Day shift",
			"form:groupRoles_target", item(edit, "Job Manager"));
		assertTrue(edited.text().contains("Day shift"), edited.text());
		Page deleted = browser.post(edited, rowLink(edited, "Operators", "deleteGroup"));
		assertFalse(hasCell(deleted, "Operators"), deleted.text());
	}

	@Test
	void adminSecuritySettingsRefuseAShortSessionTimeoutAndSaveAValidOne() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page settings = browser.get("/security/AdminSecuritySettings.xhtml");
		Page refused = browser.post(settings, "save", "sessionTimeout", "30");
		assertTrue(refused.url.endsWith("/security/AdminSecuritySettings.xhtml"), refused.url);
		assertEquals("30", refused.document.getElementById("form:sessionTimeout").val());
		Page again = browser.get("/security/AdminSecuritySettings.xhtml");
		assertFalse(again.document.getElementById("form:sessionTimeout").val().equals("30"), refused.text());
		browser.post(browser.get("/security/AdminSecuritySettings.xhtml"), "save", "sessionTimeout", "1800");
		assertEquals("1800",
			browser.get("/security/AdminSecuritySettings.xhtml").document.getElementById("form:sessionTimeout").val());
	}

	@Test
	void ipFilterEntryIsAddedEditedAndAWrongOneRefused() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page manage = browser.get("/security/ipfilter/ManageIPFilter.xhtml");
		Page added = browser.post(browser.post(manage, "addIPFilterEntry"), "save", "definition", "10.1.2.3",
			"label", "Build agent");
		assertTrue(added.text().contains("Build agent"), added.text());
		Page wrong = browser.post(browser.post(added, "addIPFilterEntry"), "save", "definition", "10.1.2.x",
			"label", "Typo");
		assertTrue(wrong.url.endsWith("/security/ipfilter/AddIPFilterEntry.xhtml"), wrong.text());
		manage = browser.get("/security/ipfilter/ManageIPFilter.xhtml");
		Page edit = browser.post(manage, rowLink(manage, "10.1.2.3", "editIPFilterEntry"));
		Page edited = browser.post(edit, "save", "label", "Build agent 2");
		assertTrue(edited.text().contains("Build agent 2"), edited.text());
	}
}
