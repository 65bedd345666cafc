package com.evtenia.ga.ui.admin.webusers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Web users and their templates through the admin views, as the first administrator: a template
 * first (adding a web user needs one), then add, edit, reset the password and delete a web user,
 * each once with a mistake the forms check for.
 */
class WebUsersIT {

	private static final String LIST = "/security/webusers/ListWebUsers.xhtml";

	private static final String TEMPLATES = "/security/webusers/ListWebUserTemplates.xhtml";

	/**
	 * Every user gets this password. The mismatch check appends "x" to it.
	 */
	private static final String PASSWORD = "Secret!2026a";

	/** A SHA-1 fingerprint as the certificate fields take it. */
	private static final String FINGERPRINT = "52:2B:27:6A:35:6B:DF:39:01:3D:FA:BE:A2:CD:43:E1:41:EC:C9:E8";

	/** Names of this run, so that a run on a home kept from an earlier one adds new items. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private static final String TEMPLATE = "WU-IT Partners " + RUN;

	private static Browser browser;

	/**
	 * A single admin session and template serve every test. Each test works on its own run-unique
	 * user, so the order of the tests does not matter.
	 */
	@BeforeAll
	static void signIn() throws Exception {
		browser = AdminSession.signedIn();
		Browser.Page page = addTemplate(TEMPLATE);
		assertTrue(page.text().contains(TEMPLATE), page.text());
	}

	@Test
	void as2CertificateIsChosenAmongTheTrustedCertificates() throws Exception {
		// This is the first certificate of the sample key pair's chain. It is imported into the
		// default trust store under a run-unique alias so that the X.509 chooser lists it.
		X509Certificate certificate = (X509Certificate) CertificateKeyUtilities.getCertificateChain(
			CertificateKeyAPI.find(KeyVaultAPI.SYSTEM_KEY_VAULT_ID, "goanywhere-sample", KeyVaultKeyType.KEY_PAIR))[0];
		KeyStoreManager.getDefaultTrustStoreManager().importCertificate("wu-it-as2-" + RUN, certificate);
		// with the certificate keys in a file, Browse opens the X.509 chooser on the trusted certificates
		Browser.Page page = browser.post(WebUserScreens.addScreen(browser, TEMPLATE), "as2FingerprintBrowse",
			"certificateKeyLocationCode", "F");
		Browser.Page dialog = browser.dialog(page);
		assertTrue(dialog.url.contains("/tools/X509Chooser.xhtml"), dialog.url);
		// Clicking the row has to answer with the script that closes the dialog before the return
		// is sent.
		Browser.Page chosen = browser.post(dialog, TableRows.action(dialog, "wu-it-as2-" + RUN, "rowClicked"));
		assertTrue(chosen.body.contains("PrimeFaces.closeDialog"), chosen.text());
		// the return as the button's dialogReturn behavior sends it, which re-renders the field
		String returned = browser.dialogReturn(page).body;
		// The field is expected to hold the SHA1 fingerprint in the same form as FINGERPRINT.
		assertTrue(returned.contains("value=\"" + X509Utilities.getFingerprint(certificate, "SHA1") + "\""), returned);
	}

	@Test
	void templateWithADuplicateNameIsRefused() throws Exception {
		Browser.Page page = browser.post(browser.get(TEMPLATES), "addWebUserTemplate");
		// An empty name is refused before the duplicate check is reached.
		page = browser.post(page, "addWebUserTemplate", "name", "");
		assertTrue(page.text().contains("Template Name is required."), page.text());
		page = browser.post(page, "addWebUserTemplate", "name", TEMPLATE);
		// A refused save stays on the add template screen rather than going back to the list.
		assertTrue(page.url.endsWith("/AddWebUserTemplate.xhtml"), page.url);
		assertTrue(page.text().contains("A web user template with that name already exists."), page.text());
	}

	@Test
	void templateIsCopiedUnderANewNameOnly() throws Exception {
		Browser.Page list = browser.get(TEMPLATES);
		Browser.Page page = browser.post(list, TableRows.action(list, TEMPLATE, "copyWebUserTemplate"));
		// A copy opens with its name prefilled as "Copy of " followed by the source name.
		assertEquals("Copy of " + TEMPLATE, page.document.getElementById("form:name").val());
		page = browser.post(page, "addWebUserTemplate", "name", TEMPLATE);
		assertTrue(page.text().contains("A web user template with that name already exists."), page.text());
		page = browser.post(page, "addWebUserTemplate", "name", TEMPLATE + " copy");
		assertTrue(page.text().contains("Web user template " + TEMPLATE + " copy was added."), page.text());
	}

	@Test
	void webUserIsAddedWithItsPasswordAndProtocolsAndShown() throws Exception {
		Browser.Page page = addUser("wu-it-alice-" + RUN, PASSWORD, PASSWORD);
		assertTrue(page.text().contains("Web user wu-it-alice-" + RUN + " was added."), page.text());
		Browser.Page list = listOf("wu-it-alice-" + RUN);
		// The edit action can only be found when the search returned this user's row.
		assertNotNull(TableRows.action(list, "wu-it-alice-" + RUN, "editWebUser"), list.text());
		page = browser.post(list, TableRows.action(list, "wu-it-alice-" + RUN, "viewWebUser"));
		assertEquals("wu-it-alice-" + RUN, page.document.getElementById("name").text());
		assertEquals("wu-it-alice-" + RUN + "@example.com", page.document.getElementById("email").text());
		assertEquals("Yes", page.document.getElementById("enabled").text());
	}

	@Test
	void editOnTheListShownAgainAfterViewOpensThatUser() throws Exception {
		addUser("wu-it-back-a-" + RUN, PASSWORD, PASSWORD);
		addUser("wu-it-back-b-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-back-b-" + RUN);
		// The view page is thrown away and the older list page is posted again.
		browser.post(list, TableRows.action(list, "wu-it-back-b-" + RUN, "viewWebUser"));
		// the browser's Back shows the list again, whose form the navigation to the view ended
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-back-b-" + RUN, "editWebUser"));
		// The edit must open user b, the row acted on, and not another user of that list.
		assertEquals("wu-it-back-b-" + RUN, page.document.select("input[name=form:name]").val(), page.text());
	}

	@Test
	void addRefusesAnEmptyNameADuplicateNameAndAMismatchedPassword() throws Exception {
		addUser("wu-it-carol-" + RUN, PASSWORD, PASSWORD);
		// An empty name is checked on a screen that is otherwise valid.
		Browser.Page page = addUser("", PASSWORD, PASSWORD);
		assertTrue(page.text().contains("Enter a user name."), page.text());
		// The second password differs by one character, and addUser passes it as "password2".
		page = addUser("wu-it-dave-" + RUN, PASSWORD, PASSWORD + "x");
		assertTrue(page.text().contains("The passwords do not match."), page.text());
		// The duplicate is carol, added at the start of this test.
		page = addUser("wu-it-carol-" + RUN, PASSWORD, PASSWORD);
		assertTrue(page.text().contains("A web user named wu-it-carol-" + RUN + " already exists."), page.text());
	}

	@Test
	void editSavesTheProfileAndAnAllowFilterNeedsAnAddress() throws Exception {
		addUser("wu-it-erin-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-erin-" + RUN);
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-erin-" + RUN, "editWebUser"));
		// The allow filter type "A" with no address is refused on save.
		page = browser.post(page, "updateUser", "ipFilterEnabled", "true", "ipFilterType", "A");
		assertTrue(page.text().contains("Add at least one IP address to the allow list."), page.text());
		// ipFilterEnabled is given null so that the filter that blocked the last save is off for
		// this one.
		page = browser.post(page, "updateUser", "ipFilterEnabled", null, "lastName", "Edited");
		assertTrue(page.text().contains("Web user wu-it-erin-" + RUN + " was updated."), page.text());
		list = listOf("wu-it-erin-" + RUN);
		page = browser.post(list, TableRows.action(list, "wu-it-erin-" + RUN, "viewWebUser"));
		assertEquals("Edited", page.document.getElementById("lastName").text());
	}

	@Test
	void webUserAddedWithATemplateGetsItsAuthenticationTypeAndForcedPasswordChange() throws Exception {
		// The template's authentication type "K" and its forced password change must carry over to
		// a user added from it, as the edit screen checks.
		Browser.Page page = WebUserScreens.template(browser, TEMPLATE + " keys", "servicePermissions", "8",
			"gsftpAuthType", "K", "forcePasswordChange", "true");
		assertTrue(page.text().contains("Web user template " + TEMPLATE + " keys was added."), page.text());
		page = WebUserScreens.add(browser, TEMPLATE + " keys", "wu-it-sue-" + RUN, PASSWORD);
		assertTrue(page.text().contains("Web user wu-it-sue-" + RUN + " was added."), page.text());
		Browser.Page list = listOf("wu-it-sue-" + RUN);
		page = browser.post(list, TableRows.action(list, "wu-it-sue-" + RUN, "editWebUser"));
		assertEquals("K", page.document.selectFirst("select[name=form:gsftpAuthType] option[selected]").val());
		assertTrue(page.document.getElementById("form:forcePasswordChange").hasAttr("checked"), page.text());
	}

	@Test
	void resetPasswordRefusesAMismatchThenResets() throws Exception {
		addUser("wu-it-frank-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-frank-" + RUN);
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-frank-" + RUN, "resetPassword"));
		// A generated password would skip the comparison, so it is turned off and the typed pair
		// is compared.
		page = browser.post(page, "resetPassword", "generatePassword", "0", "password", "Other!2026b",
			"password2", "Other!2026c");
		assertTrue(page.text().contains("The passwords do not match."), page.text());
		page = browser.post(page, "resetPassword", "generatePassword", "0", "password", "Other!2026b",
			"password2", "Other!2026b");
		assertTrue(page.text().contains("The password of web user wu-it-frank-" + RUN + " was reset."), page.text());
	}

	@Test
	void deleteWizardDisablesAndDeletesTheUser() throws Exception {
		addUser("wu-it-gina-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-gina-" + RUN);
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-gina-" + RUN, "deleteUser"));
		assertTrue(page.text().contains("wu-it-gina-" + RUN), page.text());
		// The number of wizard steps is not fixed, so Next is clicked while it is shown, at most 5
		// times. If more steps remain, the assert below fails.
		for (int step = 0; step < 5 && page.document.getElementById("form:stepNext") != null; step++) {
			page = browser.post(page, "stepNext");
		}
		assertTrue(page.text().contains("Web user wu-it-gina-" + RUN + " was deleted."), page.text());
		assertFalse(listOf("wu-it-gina-" + RUN).text().contains("wu-it-gina-" + RUN));
	}

	@Test
	void exportedUserIsImportedUnderAnotherName() throws Exception {
		addUser("wu-it-hank-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-hank-" + RUN);
		// The export action answers with the XML itself.
		String xml = browser.post(list, TableRows.action(list, "wu-it-hank-" + RUN, "exportUser")).body;
		assertTrue(xml.contains("<name>wu-it-hank-" + RUN + "</name>"), xml);
		Path file = Files.createTempFile("web-users", ".xml");
		// Every occurrence of the name is replaced, including the one in the e-mail address, so
		// the imported user duplicates nothing.
		Files.writeString(file, xml.replace("wu-it-hank-" + RUN, "wu-it-ivy-" + RUN));
		Browser.Page page = browser.post(browser.get(LIST), "importFromXML");
		// An empty server file name is refused before any import.
		page = browser.post(page, "importWebUsers", "source", "server", "serverFile", "");
		assertTrue(page.text().contains("Select the file to import."), page.text());
		page = browser.post(page, "importWebUsers", "source", "server", "serverFile", file.toString());
		assertTrue(listOf("wu-it-ivy-" + RUN).text().contains("wu-it-ivy-" + RUN), page.text());
		// The file is deleted only after the list showed the user, so the import has already read
		// it.
		Files.delete(file);
		page = browser.post(browser.get(LIST), "importFromXML");
		// The same XML is uploaded from the PC under a third name.
		page = browser.upload(page, "importWebUsers", "pcFile", "web-users.xml",
			xml.replace("wu-it-hank-" + RUN, "wu-it-jack-" + RUN).getBytes(StandardCharsets.UTF_8), "source", "pc");
		assertTrue(listOf("wu-it-jack-" + RUN).text().contains("wu-it-jack-" + RUN), page.text());
	}

	@Test
	void virtualFolderIsAddedWithItsPermissionsAndAnEmptyAliasIsRefused() throws Exception {
		Path folder = Files.createTempDirectory("wu-it-inbound");
		// The folder is added before the user is saved, so its alias is still empty and the first
		// save fails.
		Browser.Page page = browser.post(WebUserScreens.addScreen(browser, TEMPLATE), "addFolder");
		page = browser.post(page, "addWebUser", "name", "wu-it-kate-" + RUN, "generatePassword", "0", "password", PASSWORD,
			"password2", PASSWORD);
		assertTrue(page.text().contains("Enter an alias for each folder."), page.text());
		// permission codes: 256 list, 4 create subfolders
		page = browser.post(page, "addWebUser", "generatePassword", "0", "password", PASSWORD, "password2", PASSWORD,
			"alias", "Inbound", "path", folder.toString(), "folderPermissions", "256", "subfolderPermissions", "4");
		assertTrue(page.text().contains("Web user wu-it-kate-" + RUN + " was added."), page.text());
		Browser.Page list = listOf("wu-it-kate-" + RUN);
		page = browser.post(list, TableRows.action(list, "wu-it-kate-" + RUN, "editWebUser"));
		// The user's only folder is selected to open its details.
		page = browser.post(page, "folders", "folders_selection", "0_0");
		assertEquals("Inbound", page.document.getElementById("form:alias").val());
		assertEquals(folder.toString(), page.document.getElementById("form:path").val());
		// The values are sorted, so the order of the boxes on the page does not matter.
		assertEquals("[256]", checked(page, "form:folderPermissions").toString());
		assertEquals("[4]", checked(page, "form:subfolderPermissions").toString());
	}

	@Test
	void certificateProtocolsNeedAFingerprintAndPeSITKeepsItsPartner() throws Exception {
		addUser("wu-it-liam-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-liam-" + RUN);
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-liam-" + RUN, "editWebUser"));
		// Certificate authentication for AS2 is refused without a fingerprint.
		page = browser.post(page, "updateUser", "gas2AuthType", "C", "as2Id", "LIAM-AS2");
		assertTrue(page.text().contains("Enter the AS2 certificate fingerprint of web user wu-it-liam-" + RUN + "."), page.text());
		// Turning PeSIT on re-renders the form with its partner fields, which the save below
		// fills.
		page = browser.post(page, "pesitEnabled", "pesitEnabled", "true");
		page = browser.post(page, "updateUser", "gas2AuthType", "C", "as2Id", "LIAM-AS2", "as2Fingerprint", FINGERPRINT,
			"gsftpAuthType", "K", "preconnectId", "P" + RUN, "pesitPreconnectPassword", "pre!2026",
			"requesterId", "R" + RUN, "pesitRequesterPassword", "req!2026");
		assertTrue(page.text().contains("Web user wu-it-liam-" + RUN + " was updated."), page.text());
		list = listOf("wu-it-liam-" + RUN);
		page = browser.post(list, TableRows.action(list, "wu-it-liam-" + RUN, "editWebUser"));
		assertEquals("LIAM-AS2", page.document.getElementById("form:as2Id").val());
		assertEquals(FINGERPRINT, page.document.getElementById("form:as2Fingerprint").val());
		assertEquals("C", page.document.selectFirst("select[name=form:gas2AuthType] option[selected]").val());
		assertEquals("K", page.document.selectFirst("select[name=form:gsftpAuthType] option[selected]").val());
		assertEquals("R" + RUN, page.document.getElementById("form:requesterId").val());
	}

	@Test
	void sshPublicKeyIsImportedForTheUserAndRemoved() throws Exception {
		addUser("wu-it-mia-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-mia-" + RUN);
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-mia-" + RUN, "redirectToSSHKeys"));
		assertTrue(page.text().contains("SSH Keys: wu-it-mia-" + RUN), page.text());
		page = browser.post(page, "importPublicKey");
		page = browser.post(page, "importKey", "name", "wu-it-mia-key-" + RUN, "source", "server", "serverFile", "");
		assertTrue(page.text().contains("Choose a file to import."), page.text());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		String publicKey = PublicKeyEntry.toString(generator.generateKeyPair().getPublic());
		page = browser.upload(page, "importKey", "pcFile", "mia.pub", publicKey.getBytes(StandardCharsets.UTF_8),
			"name", "wu-it-mia-key-" + RUN, "source", "pc");
		assertTrue(page.document.getElementById("form:keys").text().contains("wu-it-mia-key-" + RUN), page.text());
		// The user has exactly one key, so the first delete button removes the key just imported.
		page = browser.post(page, page.document.selectFirst("[id$=:deleteEntry]").id());
		assertFalse(page.document.getElementById("form:keys").text().contains("wu-it-mia-key-" + RUN), page.text());
	}

	@Test
	void sshKeyChosenFromTheKeyVaultIsConfirmed() throws Exception {
		Browser.Page vaults = browser.get("/kms/ListKeyVaults.xhtml");
		// The key pair is added to the vault whose row contains "Default", under a run-unique name
		// that the chooser is then searched for.
		Browser.Page page = browser.post(browser.post(vaults, TableRows.containing(vaults, "Default", "manageSSHKeys")), "addKeyPair");
		page = browser.post(page, "add", "name", "wu-it-noa-key-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		addUser("wu-it-noa-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-noa-" + RUN);
		page = browser.post(list, TableRows.action(list, "wu-it-noa-" + RUN, "redirectToSSHKeys"));
		page = browser.post(page, "prepareSSHKeyChooser");
		Browser.Page dialog = browser.dialog(page);
		assertTrue(browser.post(dialog, TableRows.action(dialog, "wu-it-noa-key-" + RUN, "rowClicked")).body
			.contains("PrimeFaces.closeDialog"), dialog.text());
		// The dialog's return is what adds the chosen key to the user.
		page = browser.dialogReturn(page);
		assertTrue(page.text().contains("SSH key wu-it-noa-key-" + RUN + " was added."), page.text());
	}

	@Test
	void csvFileIsValidatedThenItsUsersImported() throws Exception {
		Path csv = Files.createTempFile("wu-it", ".csv");
		// Each line ends in CRLF. The unknown column "nickname" must fail validation before any
		// user is imported.
		Files.writeString(csv, "username,nickname\r\nwu-it-ned-" + RUN + ",Ned\r\n");
		Browser.Page page = browser.post(browser.get(LIST), "importFromCSV");
		page = browser.post(page, "validateWebUsers", "source", "server", "serverFile", csv.toString());
		assertTrue(page.text().contains("The import file has a column that is not supported: nickname"), page.text());
		page = browser.upload(page, "validateWebUsers", "pcFile", "users.csv", ("username,firstname,lastname,email,password\r\n"
			+ "wu-it-ned-" + RUN + ",Ned,Nash,ned@example.com," + PASSWORD + "\r\n"
			+ "wu-it-olga-" + RUN + ",Olga,Olsen,olga@example.com," + PASSWORD + "\r\n").getBytes(StandardCharsets.UTF_8), "source", "pc");
		assertTrue(page.text().contains("Web user wu-it-olga-" + RUN + " is valid."), page.text());
		// The import uses the file that was just validated, with no new upload.
		page = browser.post(page, "importWebUsers");
		assertTrue(page.text().contains("Web user wu-it-ned-" + RUN + " was added."), page.text());
		// The last name from the file shows that the row's other columns were imported too.
		assertTrue(listOf("wu-it-olga-" + RUN).text().contains("Olsen"));
		Files.delete(csv);
	}

	@Test
	void promoteShowsWhatTheTargetServerAnswers() throws Exception {
		addUser("wu-it-pia-" + RUN, PASSWORD, PASSWORD);
		Browser.Page list = listOf("wu-it-pia-" + RUN);
		Browser.Page page = browser.post(list, TableRows.action(list, "wu-it-pia-" + RUN, "promoteUser"));
		// With an empty target server the message the promote gets back is shown as it stands.
		page = browser.post(page, "promote", "targetServer", "", "targetServerUser", AdminSession.USER_NAME);
		assertTrue(page.text().contains("host parameter is null"), page.text());
		// this server as the target: the user is there already
		page = browser.post(page, "promote", "targetServer", LicensedServer.adminUrl(""), "targetServerUser",
			AdminSession.USER_NAME, "targetServerPassword", AdminSession.PASSWORD);
		assertTrue(page.text().contains("The web user wu-it-pia-" + RUN + " already exists."), page.text());
	}

	/**
	 * A web user given Secure Folders, GoDrive and Secure Forms on its screen uses each: the HTTPS
	 * service's file commands answer it, and the web client offers it GoDrive's folders and the
	 * Secure Forms; a web user given none is refused the file commands and offered neither.
	 */
	@Test
	void secureFoldersGoDriveAndSecureFormsAreGivenOnTheScreen() throws Exception {
		Browser.Page drive = browser.get("/godrive/GoDriveGlobalSettings.xhtml");
		// GoDrive's setting is recorded before it is turned on so that the finally block can put
		// it back.
		boolean driveOn = drive.document.getElementById("form:enabled").hasAttr("checked");
		browser.post(drive, "save", "enabled", "true");
		try {
			String[] names = { "wu-it-quinn-" + RUN, "wu-it-rosa-" + RUN };
			Browser.Page page = WebUserScreens.add(browser, TEMPLATE, names[0], PASSWORD, "secureFolderPermission", "true",
				"goDrivePermission", "true", "secureFormPermission", "true");
			assertTrue(page.text().contains("Web user " + names[0] + " was added."), page.text());
			page = WebUserScreens.add(browser, TEMPLATE, names[1], PASSWORD);
			assertTrue(page.text().contains("Web user " + names[1] + " was added."), page.text());
			for (String name : names) {
				boolean given = name.equals(names[0]);
				// A cookie store per user keeps the file command in the session of that user's
				// login.
				HttpClient https = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
				// The form body is not URL-encoded, so names and passwords must need no encoding.
				assertEquals("200", reply(https, HttpRequest.newBuilder(URI.create(WebClientSession.url("/login")))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("username=" + name + "&password=" + PASSWORD))));
				// The user given no services is refused the listing with reply code 550.
				assertEquals(given ? "200" : "550", reply(https, HttpRequest.newBuilder(URI.create(WebClientSession.url("/list")))));
				Browser web = WebClientSession.signIn(name, PASSWORD);
				Browser.Page goDrive = web.get("/webclient/godrive/GoDrive.xhtml");
				assertEquals(given, goDrive.document.getElementById("form:createDirectory") != null, goDrive.text());
				assertEquals(given, goDrive.document.getElementById("menu:secureFormsMenu") != null, goDrive.text());
			}
		} finally {
			// null leaves the box unchecked when GoDrive was off before the test.
			browser.post(browser.get("/godrive/GoDriveGlobalSettings.xhtml"), "save", "enabled", driveOn ? "true" : null);
		}
	}

	/**
	 * The code of the reply of the HTTPS service's file command (its X-GDX-Reply header).
	 */
	private static String reply(HttpClient https, HttpRequest.Builder command) throws Exception {
		HttpResponse<String> response = https.send(command.build(), HttpResponse.BodyHandlers.ofString());
		// The first word of the header is the code, so "200 OK" gives "200". With no header the
		// HTTP status stands in, so a 404 gives "404".
		return response.headers().firstValue("X-GDX-Reply").orElse(response.statusCode() + " without a reply").split(" ")[0];
	}

	private static Browser.Page addTemplate(String name) throws Exception {
		// protocol code 1 is HTTPS
		return WebUserScreens.template(browser, name, "description", "web users test", "servicePermissions", "1");
	}

	private static Browser.Page addUser(String name, String password, String password2) throws Exception {
		// "password2" comes after the defaults from add, so a different second password replaces
		// the matching one.
		return WebUserScreens.add(browser, TEMPLATE, name, password, "firstName", "First", "lastName", "Last",
			"email", name + "@example.com", "password2", password2);
	}

	/**
	 * The web user list searched by user name.
	 */
	private static Browser.Page listOf(String userName) throws Exception {
		return browser.post(browser.get(LIST), "search", "userName", userName);
	}

	/**
	 * The values of the checked boxes of one group on a page.
	 */
	private static List<String> checked(Browser.Page page, String name) {
		List<String> values = new ArrayList<String>();
		for (Element box : page.document.select("input[name=" + name + "][checked]")) {
			values.add(box.val());
		}
		Collections.sort(values);
		return values;
	}
}
