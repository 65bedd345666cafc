package com.evtenia.ga.ui.admin.secureform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

import org.junit.jupiter.api.Test;

/**
 * Secure Forms through the admin views: a form is added in the designer (its required name and
 * title checked), gets a text field and is listed by the manager.
 */
class SecureFormsIT {

	@Test
	void formIsDesignedAndListed() throws Exception {
		String name = "SF-IT " + Long.toString(System.currentTimeMillis(), 36);
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/secureform/SecureFormsManager.xhtml"), "performAddAction");
		page = browser.post(page, "save", "name", "", "title", "");
		assertTrue(page.text().contains("Name required."), page.text());
		assertTrue(page.text().contains("Title required."), page.text());
		page = browser.post(page, "addTextField", "name", name, "title", "Customer Survey", "runUser", AdminSession.USER_NAME,
			"password", AdminSession.PASSWORD, "projectLocation", "/Survey");
		assertTrue(page.document.getElementById("form:components:0:type").text().equals("ROW"), page.body);
		page = browser.post(page, "save");
		page = browser.post(page, "search", "formName", name);
		assertTrue(page.text().contains(name), page.text());
	}
}
