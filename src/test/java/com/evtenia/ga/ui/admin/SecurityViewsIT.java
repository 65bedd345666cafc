package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The admin screens of users, templates, groups, the admin security settings and the IP
 * filter, run through their views as the first administrator.
 */
class SecurityViewsIT {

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
		assertTrue(saved.text().contains("Admin user dora was added."), saved.text());

		add = browser.post(saved, "addUser");
		Page duplicate = browser.post(add, "addUser", "name", "dora", "password1", "Dora#2026x", "password2", "Dora#2026x");
		assertTrue(duplicate.text().contains("dora"), duplicate.text());
		assertTrue(duplicate.url.endsWith("/security/AddUser.xhtml"), duplicate.url);
		Page empty = browser.post(browser.post(browser.get("/security/ListUsers.xhtml"), "addUser"), "addUser", "name", "");
		assertTrue(empty.text().contains("User Name is required."), empty.text());

		list = browser.get("/security/ListUsers.xhtml");
		Page edit = browser.post(list, TableRows.action(list, "dora", "editUser"));
		Page disabled = browser.post(edit, "updateUser", "enabled", null, "description", "Dora, away",
			"form:userRoles_target", item(edit, "Log Viewer"));
		assertTrue(disabled.text().contains("Dora, away"), disabled.text());
		Page view = browser.post(disabled, TableRows.action(disabled, "dora", "viewUser"));
		assertTrue(view.text().contains("Enabled No"), view.text());
		assertTrue(view.text().contains("Log Viewer"), view.text());

		list = browser.get("/security/ListUsers.xhtml");
		Page reset = browser.post(list, TableRows.action(list, "dora", "selectResetPassword"));
		Page mismatch = browser.post(reset, "resetPassword", "password1", "Dora#2027x", "password2", "Dora#2028x");
		assertFalse(mismatch.text().contains("changed"), mismatch.text());
		reset = browser.post(mismatch, TableRows.action(mismatch, "dora", "selectResetPassword"));
		Page changed = browser.post(reset, "resetPassword", "password1", "Dora#2027x", "password2", "Dora#2027x");
		assertTrue(changed.text().contains("dora"), changed.text());

		Page deleted = browser.post(changed, TableRows.action(changed, "dora", "deleteUser"));
		assertFalse(TableRows.has(deleted, "dora"), deleted.text());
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
		Page copy = browser.post(list, TableRows.action(list, "Readers", "copy"));
		Page copied = browser.post(copy, "save", "form:userRoles_target", item(copy, "Log Viewer"));
		assertTrue(copied.text().contains("Copy of Readers"), copied.text());
		Page deleted = browser.post(copied, TableRows.action(copied, "Copy of Readers", "delete"));
		assertFalse(TableRows.has(deleted, "Copy of Readers"), deleted.text());

		Page addUser = browser.post(deleted, TableRows.action(deleted, "Readers", "addUser"));
		Page user = browser.post(addUser, "addUser", "name", "erin", "password1", "Erin#2026x", "password2", "Erin#2026x",
			"form:userRoles_target", item(addUser, "Log Viewer"));
		assertTrue(TableRows.has(user, "erin"), user.text());
	}

	@Test
	void groupIsAddedEditedAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page list = browser.get("/security/ListGroups.xhtml");
		Page add = browser.post(list, "addGroup");
		if (add.document.getElementById("form:proceed") != null) {
			// with an admin LDAP method the add starts with the choice of a local or an LDAP group
			add = browser.post(add, "proceed", "groupType", "0");
		}
		Page saved = browser.post(add, "addGroup", "name", "Operators", "description", "Night shift",
			"form:groupRoles_target", item(add, "Job Manager"));
		assertTrue(saved.text().contains("Night shift"), saved.text());
		Page again = browser.post(saved, "addGroup");
		if (again.document.getElementById("form:proceed") != null) {
			again = browser.post(again, "proceed", "groupType", "0");
		}
		Page duplicate = browser.post(again, "addGroup", "name", "Operators");
		assertTrue(duplicate.url.endsWith("/security/AddGroup.xhtml"), duplicate.url);

		list = browser.get("/security/ListGroups.xhtml");
		Page edit = browser.post(list, TableRows.action(list, "Operators", "editGroup"));
		Page edited = browser.post(edit, "updateGroup", "description", "Day shift",
			"form:groupRoles_target", item(edit, "Job Manager"));
		assertTrue(edited.text().contains("Day shift"), edited.text());
		Page history = browser.post(edited, TableRows.action(edited, "Operators", "changeHistory"));
		assertTrue(history.text().contains("Change History Operators"), history.text());
		edited = browser.get("/security/ListGroups.xhtml");
		Page deleted = browser.post(edited, TableRows.action(edited, "Operators", "deleteGroup"));
		assertFalse(TableRows.has(deleted, "Operators"), deleted.text());
	}

	@Test
	void adminSecuritySettingsRefuseAShortSessionTimeoutAndSaveAValidOne() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page settings = browser.get("/security/AdminSecuritySettings.xhtml");
		Page refused = browser.post(settings, "save", "sessionTimeout", "45");
		assertTrue(refused.url.endsWith("/security/AdminSecuritySettings.xhtml"), refused.url);
		assertEquals("45", refused.document.getElementById("form:sessionTimeout").val());
		Page again = browser.get("/security/AdminSecuritySettings.xhtml");
		assertFalse(again.document.getElementById("form:sessionTimeout").val().equals("45"), refused.text());
		browser.post(browser.get("/security/AdminSecuritySettings.xhtml"), "save", "sessionTimeout", "1800");
		assertEquals("1800",
			browser.get("/security/AdminSecuritySettings.xhtml").document.getElementById("form:sessionTimeout").val());
	}

	@Test
	void maximumApiKeyAgeSavedOnTheSecuritySettingsRefusesALongerKey() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page saved = browser.post(browser.get("/security/AdminSecuritySettings.xhtml"), "save", "maximumApiKeyAge", "20");
		try {
			assertTrue(saved.text().contains("The API key age settings changed."), saved.text());
			Page add = browser.post(browser.get("/security/ListAdminUserAPIKeys.xhtml"), "addApiKey");
			Page refused = browser.post(add, "save", "name", "Too long", "userName", AdminSession.USER_NAME,
				"expiresAfterDays", "25");
			assertTrue(refused.text().contains("The key must expire after 1 to 20 days."), refused.text());
		} finally {
			browser.post(browser.get("/security/AdminSecuritySettings.xhtml"), "save", "maximumApiKeyAge", "365");
		}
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
		Page edit = browser.post(manage, TableRows.action(manage, "10.1.2.3", "editIPFilterEntry"));
		Page edited = browser.post(edit, "save", "label", "Build agent 2");
		assertTrue(edited.text().contains("Build agent 2"), edited.text());
	}
	@Test
	void domainIsAddedEditedAndDisabledAndADuplicateFolderRefused() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page add = browser.post(browser.get("/security/domains/ListDomains.xhtml"), "addDomain");
		String vault = item(add, "Default");
		Page saved = browser.post(add, "save", "name", "Europe", "description", "EU partners", "siteUrl",
			"https://eu.example.com", "webDocsDirectory", "userdata/webdocs-eu", "projectsDirectory",
			"userdata/projects-eu", "workspaceDirectory", "userdata/workspace-eu", "form:vaults_target", vault);
		assertTrue(TableRows.has(saved, "Europe"), saved.text());
		assertTrue(saved.text().contains("Domain Europe was added."), saved.text());
		Page copy = browser.post(saved, TableRows.action(saved, "Europe", "copyDomain"));
		Page duplicate = browser.post(copy, "save", "name", "Asia", "form:vaults_target", vault);
		assertTrue(duplicate.url.endsWith("/security/domains/ConfigureDomain.xhtml"), duplicate.text());
		Page list = browser.get("/security/domains/ListDomains.xhtml");
		// the admin who added the domain is one of its users; he is taken out again, so that he keeps
		// one domain and the other tests' commands need not name it
		Page edited = browser.post(browser.post(list, TableRows.action(list, "Europe", "editDomain")), "save", "description",
			"EU partners, edited", "form:vaults_target", vault, "form:users_target", null);
		assertTrue(TableRows.has(edited, "EU partners, edited"), edited.text());
		Page disabled = browser.post(edited, TableRows.action(edited, "Europe", "deactivateDomain"));
		assertTrue(disabled.document.selectFirst("a[id$=:activateDomain]") != null, disabled.text());
	}

	@Test
	void ldapLoginMethodIsAddedAndTheLoginSettingsSaved() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page selection = browser.get("/security/loginmethods/AddLoginMethodSelection.xhtml");
		Page ldap = browser.post(selection, "proceed", "loginType", "1", "userTypeCode", "A");
		Page saved = browser.post(ldap, "save", "name", "Corp AD", "description", "Company directory", "primaryHost",
			"localhost", "baseDN", "dc=example,dc=com");
		assertTrue(TableRows.has(saved, "Corp AD"), saved.text());
		Page view = browser.post(saved, TableRows.action(saved, "Corp AD", "viewLoginMethod"));
		assertEquals("dc=example,dc=com", view.document.getElementById("form:baseDN").text(), view.text());
		saved = browser.get("/security/loginmethods/ListLoginMethods.xhtml");
		Page edit = browser.post(saved, TableRows.action(saved, "Corp AD", "editLoginMethod"));
		Page refused = browser.post(edit, "save", "userMembershipAttr", "", "groupMembershipAttr", "");
		assertTrue(refused.url.endsWith("/security/loginmethods/ConfigureLDAPLoginMethod.xhtml"), refused.text());

		Page settings = browser.post(browser.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		browser.post(settings, "save", "twoFactorTOTPAuthEnabled", "true");
		settings = browser.post(browser.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		assertTrue(settings.document.getElementById("form:twoFactorTOTPAuthEnabled").hasAttr("checked"), settings.text());
		// the other tests sign in without a second factor, nor past a directory that isn't there
		browser.post(settings, "save", "twoFactorTOTPAuthEnabled", null);
		Page list = browser.get("/security/loginmethods/ListLoginMethods.xhtml");
		assertTrue(!TableRows.has(browser.post(list, TableRows.action(list, "Corp AD", "deleteLoginMethod")), "Corp AD"));
	}

	@Test
	void apiKeyIsAddedEditedAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page add = browser.post(browser.get("/security/ListAdminUserAPIKeys.xhtml"), "addApiKey");
		Page refused = browser.post(add, "save", "name", "", "userName", AdminSession.USER_NAME, "expiresAfterDays", "4000");
		assertTrue(refused.url.endsWith("/security/AddAdminUserAPIKey.xhtml") || refused.document.getElementById("form:name") != null,
			refused.text());
		Page saved = browser.post(refused, "save", "name", "Build key", "userName", AdminSession.USER_NAME,
			"expiresAfterDays", "30");
		assertTrue(TableRows.has(saved, "Build key"), saved.text());
		Page edited = browser.post(browser.post(saved, TableRows.action(saved, "Build key", "editApiKey")), "save", "description",
			"CI server");
		assertTrue(TableRows.has(edited, "CI server"), edited.text());
		Page deleted = browser.post(edited, TableRows.action(edited, "Build key", "deleteEntry"));
		assertFalse(TableRows.has(deleted, "Build key"), deleted.text());
	}

	@Test
	void autoBlockListSettingsAndAnExemptionAreSaved() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page edit = browser.post(browser.get("/security/ipfilter/AutoBlockList.xhtml"), "edit");
		Page refused = browser.post(edit, "save", "enabled", "true", "malUserNames", "root, ,guest");
		assertTrue(refused.document.getElementById("form:malUserNames") != null, refused.text());
		Page saved = browser.post(refused, "save", "enabled", "true", "malUserNames", "root,guest");
		assertTrue(saved.text().contains("root,guest"), saved.text());

		Page exemption = browser.get("/security/ipfilter/ConfigureAutoBlackListExemption.xhtml");
		Page wrong = browser.post(exemption, "confirm", "definition", "300.1.1.1", "label", "Typo");
		assertTrue(wrong.url.endsWith("/security/ipfilter/ConfigureAutoBlackListExemption.xhtml"), wrong.text());
		Page exemptions = browser.post(browser.get("/security/ipfilter/ConfigureAutoBlackListExemption.xhtml"), "confirm",
			"definition", "192.168.50.0/24", "label", "Office");
		assertTrue(TableRows.has(exemptions, "Office"), exemptions.text());
	}

	@Test
	void selfRegistrationRuleAndSecuritySettingsAreSaved() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page registration = browser.post(browser.get("/security/SelfRegistrationSettings.xhtml"), "addRule");
		Page refused = browser.post(registration, "save");
		assertTrue(refused.url.endsWith("/security/SelfRegistrationSettings.xhtml"), refused.text());
		Page saved = browser.post(refused, "save", "form:registrationRules:0:ruleDomain", "example.com",
			"form:registrationRules:0:status", "1");
		assertEquals("example.com", browser.get("/security/SelfRegistrationSettings.xhtml").document
			.getElementById("form:registrationRules:0:ruleDomain").val(), saved.text());

		Page webUsers = browser.get("/security/WebUserSecuritySettings.xhtml");
		Page tooShort = browser.post(webUsers, "save", "maxLoginAttempts", "4", "minimumLength", "-3");
		assertTrue(tooShort.text().contains("Minimum Password Length: Validation Error"), tooShort.text());
		browser.post(webUsers, "save", "maxLoginAttempts", "4");
		assertEquals("4", browser.get("/security/WebUserSecuritySettings.xhtml").document
			.getElementById("form:maxLoginAttempts").val());

		Page global = browser.get("/security/GlobalSecuritySettings.xhtml");
		browser.post(global, "save", "certificateHostnameVerificationStrict", "true");
		assertTrue(browser.get("/security/GlobalSecuritySettings.xhtml").document
			.getElementById("form:certificateHostnameVerificationStrict").hasAttr("checked"));
	}
	@Test
	void samlLoginMethodAsksForItsKeysInTheKeyVault() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page selection = browser.get("/security/loginmethods/AddLoginMethodSelection.xhtml");
		Page saml = browser.post(selection, "proceed", "loginType", "2", "userTypeCode", "W");
		Page empty = browser.post(saml, "save", "name", "Corp SSO");
		assertTrue(empty.url.endsWith("/security/loginmethods/ConfigureSAMLLoginMethod.xhtml"), empty.text());
		Page refused = browser.post(empty, "save", "name", "Corp SSO", "identityProviderID", "https://idp.example.com",
			"serviceProviderID", "https://mft.example.com", "ssoBaseSiteUrl", "https://mft.example.com",
			"identityProviderPostURL", "https://idp.example.com/sso");
		assertTrue(refused.text().contains("https://idp.example.com"), refused.text());
		assertFalse(TableRows.has(browser.get("/security/loginmethods/ListLoginMethods.xhtml"), "Corp SSO"));
	}

	@Test
	void builtInRoleIsEditedAndCopied() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page list = browser.get("/security/ListRoles.xhtml");
		Page edited = browser.post(browser.post(list, TableRows.action(list, "Trigger Manager", "editRole")), "saveIt",
			"description", "Triggers (built in)");
		assertTrue(TableRows.has(edited, "Triggers (built in)"), edited.text());
		list = browser.get("/security/ListRoles.xhtml");
		Page copy = browser.post(list, TableRows.action(list, "Security Officer", "copyRole"));
		assertTrue(copy.text().contains("Adminsecuritysettings"), copy.text());
		Page copied = browser.post(copy, "saveIt", "name", "Officers");
		assertTrue(TableRows.has(copied, "Officers"), copied.text());
		Page deleted = browser.post(copied, TableRows.action(copied, "Officers", "deleteRole"));
		assertFalse(TableRows.has(deleted, "Officers"), deleted.text());
	}

	@Test
	void roleWithItsSubjectLeftEmptyIsRefusedWithAMessage() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page add = browser.post(browser.get("/security/ListRoles.xhtml"), "addRole");
		Page refused = browser.post(add, "saveIt", "name", "No Subject");
		assertEquals(200, refused.status, refused.text());
		assertTrue(refused.text().contains("Select at least one action for Not specified in Allowed Permissions Statement."), refused.text());
	}

	/**
	 * The add view of a login method of the given type and name, as its type select's change leaves
	 * it (the whole form is posted, so the name must pass).
	 */
	private static Page addLoginMethod(Browser browser, String type, String name) throws Exception {
		Page add = browser.post(browser.get("/security/loginmethods/AddLoginMethodSelection.xhtml"), "proceed", "loginType", "0");
		return browser.post(add, "type", "type", type, "name", name, "javax.faces.source", "form:type",
			"javax.faces.behavior.event", "valueChange");
	}

	@Test
	void radiusActiveDirectoryAndIBMiLoginMethodsAreAddedEditedAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page radius = addLoginMethod(browser, "RADIUS", "Radius One");
		Page refused = browser.post(radius, "addLoginMethod", "radiusHost", "localhost", "sharedSecret",
			"s3cret", "nasIpAddress", "10.0.0.x");
		assertTrue(refused.text().contains("The NAS IP address must be an IPv4 address in dotted decimal form, such as 10.0.0.1."), refused.text());
		browser.post(refused, "addLoginMethod", "nasIpAddress", "10.0.0.5");
		browser.post(addLoginMethod(browser, "ACTIVE_DIRECTORY", "AD One"), "addLoginMethod", "domain",
			"corp.example.com", "url", "ldap://localhost:389");
		Page empty = browser.post(addLoginMethod(browser, "AS400", "IBMi One"), "addLoginMethod", "name", "", "host",
			"localhost");
		assertTrue(empty.text().contains("Name is required."), empty.text());
		Page list = browser.post(empty, "addLoginMethod", "name", "IBMi One");
		assertTrue(TableRows.has(list, "Radius One") && TableRows.has(list, "AD One") && TableRows.has(list, "IBMi One"), list.text());

		Page edit = browser.post(list, TableRows.action(list, "Radius One", "editLoginMethod"));
		assertEquals("localhost", edit.document.getElementById("form:radiusHost").val());
		Page edited = browser.post(edit, "updateLoginMethod", "description", "Dial-in users", "timeout", "10");
		assertTrue(TableRows.has(edited, "Dial-in users"), edited.text());
		Page view = browser.post(edited, TableRows.action(edited, "Radius One", "viewLoginMethod"));
		assertEquals("10", view.document.getElementById("form:timeout").text(), view.text());
		for (String name : new String[] { "Radius One", "AD One", "IBMi One" }) {
			list = browser.get("/security/loginmethods/ListLoginMethods.xhtml");
			assertFalse(TableRows.has(browser.post(list, TableRows.action(list, name, "deleteLoginMethod")), name));
		}
	}

	@Test
	void masterEncryptionKeyOfAClassIsAddedThroughItsDialog() throws Exception {
		Browser browser = AdminSession.signedIn();
		String alias = "Key " + System.currentTimeMillis() % 100000;
		Page list = browser.get("/security/mek/MasterEncryptionKeys.xhtml");
		Page dialog = browser.get("/security/mek/ConfigureMasterKey.xhtml?pfdlgcid=mek1");
		Page wrong = browser.post(dialog, "createMasterKey", "alias", "Key-1", "password", "Secret#1", "confirmPassword",
			"Secret#1");
		assertTrue(wrong.text().contains("The alias can contain only letters, digits and spaces."), wrong.text());
		Page unconfirmed = browser.post(wrong, "createMasterKey", "alias", alias, "password", "Secret#1");
		assertTrue(unconfirmed.text().contains("The passwords do not match."), unconfirmed.text());
		// a key from a password needs the initializer class, which the program lacks
		Page internal = browser.post(wrong, "createMasterKey", "alias", alias, "password", "Secret#1", "confirmPassword",
			"Secret#1");
		assertEquals(200, internal.status);
		browser.post(internal, "createMasterKey", "alias", alias, "creationType", "E", "classpath",
			TestMasterKey.class.getName());
		Page returned = browser.post(list, "openDialog", "javax.faces.source", "form:openDialog",
			"javax.faces.behavior.event", "dialogReturn", "form:openDialog_pfdlgcid", "mek1");
		assertTrue(returned.text().contains("Master encryption key " + alias + " was created."), returned.text());
		Page view = browser.post(returned, "view");
		assertTrue(view.text().contains(TestMasterKey.class.getName()), view.text());
	}
}
