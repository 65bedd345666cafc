package com.evtenia.ga.ui.admin.webusers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The settings pages of web users, GoDrive, Secure Mail and Secure Forms: each saves, and refuses
 * the mistake its form checks for.
 */
class WebUserSettingsIT {

	@Test
	void webUserSecuritySettingsRefuseALengthBelowTheRequiredCharactersThenSave() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/security/WebUserSecuritySettings.xhtml");
		page = browser.post(page, "save", "minimumLength", "1", "minimumUpperCaseLetters", "1", "minimumDigits", "1");
		assertTrue(page.text().contains("Additional validation: minimum length 1"), page.text());
		page = browser.post(browser.get("/security/WebUserSecuritySettings.xhtml"), "save", "maxLoginAttempts", "7");
		assertTrue(page.text().contains("Save."), page.text());
		assertTrue(browser.get("/security/WebUserSecuritySettings.xhtml").document.getElementById("form:maxLoginAttempts")
			.attr("value").equals("7"));
	}

	@Test
	void selfRegistrationRuleNeedsADomainPattern() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/security/SelfRegistrationSettings.xhtml"), "addRule");
		Element domain = emptyInput(page, ":ruleDomain");
		page = browser.post(page, "save", domain.attr("name"), "");
		assertTrue(page.text().contains("Email pattern required."), page.text());
		page = browser.post(page, "save", domain.attr("name"), "*@wus-it.example.com");
		assertTrue(page.text().contains("Settings updated."), page.text());
	}

	@Test
	void secureMailAddressRuleNeedsItsAddresses() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/securemail/SecureMailSettings.xhtml"), "addRule");
		Element from = emptyInput(page, ":fromPattern");
		Element to = emptyInput(page, ":toPattern");
		page = browser.post(page, "save");
		assertTrue(page.text().contains("Email required: From."), page.text());
		page = browser.post(page, "save", from.attr("name"), "*@wus-it.example.com", to.attr("name"), "*");
		assertTrue(page.text().contains("Settings updated."), page.text());
	}

	@Test
	void goDriveAndSecureFormsSettingsSave() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/godrive/GoDriveGlobalSettings.xhtml"), "save", "daysToKeepFiles", "20");
		assertTrue(page.text().contains("Settings updated."), page.text());
		page = browser.post(browser.get("/secureform/SecureFormsSettings.xhtml"), "save", "publicSessionTimeout", "25");
		assertTrue(page.text().contains("Save."), page.text());
	}

	/**
	 * The first empty text input whose id ends with the given suffix: the row a page just added.
	 */
	private static Element emptyInput(Browser.Page page, String suffix) {
		for (Element input : page.document.select("input[type=text]")) {
			if (input.id().endsWith(suffix) && input.attr("value").isEmpty()) {
				return input;
			}
		}
		throw new IllegalStateException("no empty " + suffix + " in " + page.text());
	}
}
