package com.evtenia.ga.ui.admin.securemail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The settings pages of Secure Mail, GoDrive and Secure Forms: each saves, and Secure Mail refuses
 * an address rule without its addresses; a package composed in the web client takes the default
 * expiration saved on the Secure Mail page.
 */
class SettingsIT {

	@Test
	void secureMailAddressRuleNeedsItsAddresses() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/securemail/SecureMailSettings.xhtml"), "addRule");
		// Both inputs are found before the save, while the row just added is the only one still
		// empty; their names stay valid for the posts below.
		Element fromField = emptyInput(page, ":fromPattern");
		Element to = emptyInput(page, ":toPattern");
		// Saving with the new row still empty shows the From message.
		page = browser.post(page, "save");
		assertTrue(page.text().contains("Enter the From address pattern of each address rule."), page.text());
		// a domain of this run, so that a run on a home kept from an earlier one adds no duplicate rule
		String from = "*@wus-it-" + Long.toString(System.currentTimeMillis(), 36) + ".example.com";
		// "*" as the To pattern matches any address.
		page = browser.post(page, "save", fromField.attr("name"), from, to.attr("name"), "*");
		assertTrue(page.text().contains("The secure mail settings were saved."), page.text());
	}

	@Test
	void newPackageTakesTheDefaultExpirationSaved() throws Exception {
		Browser admin = AdminSession.signedIn();
		// The 9 saved here is what the compose page must show below.
		Browser.Page page = admin.post(admin.get("/securemail/SecureMailSettings.xhtml"), "save", "defaultPackageExpiration", "9");
		assertTrue(page.text().contains("The secure mail settings were saved."), page.text());
		try {
			WebUserVO sender = WebClientSession.addWebUser("defaults" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			Browser.Page compose = browser.get("/webclient/Compose.xhtml");
			// A new package's expiration field is filled in from the saved default.
			assertEquals("9", compose.document.getElementById("composeFormPanel:expiresAfterDays").val(), compose.text());
		} finally {
			// Runs even when the assertion fails, so later tests meet the empty default again.
			admin.post(admin.get("/securemail/SecureMailSettings.xhtml"), "save", "defaultPackageExpiration", "");
		}
	}

	@Test
	void goDriveAndSecureFormsSettingsSave() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/godrive/GoDriveGlobalSettings.xhtml"), "save", "daysToKeepFiles", "20");
		assertTrue(page.text().contains("The drive settings were saved."), page.text());
		page = browser.post(browser.get("/secureform/SecureFormsSettings.xhtml"), "save", "publicSessionTimeout", "25");
		assertTrue(page.text().contains("The form settings were saved."), page.text());
	}

	/**
	 * The first empty text input whose id ends with the given suffix: the row a page just added.
	 */
	private static Element emptyInput(Browser.Page page, String suffix) {
		// Inputs are walked in document order, so the first empty match wins.
		for (Element input : page.document.select("input[type=text]")) {
			if (input.id().endsWith(suffix) && input.attr("value").isEmpty()) {
				return input;
			}
		}
		// A page without such an input fails with its text, showing what it did list.
		throw new IllegalStateException("no empty " + suffix + " in " + page.text());
	}
}
