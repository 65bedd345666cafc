package com.evtenia.ga.ui.admin.securemail;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

import org.junit.jupiter.api.Test;

/**
 * The packages list searches by web user and refuses a date range that ends before it starts.
 */
class PackageManagerIT {

	@Test
	void searchRefusesADateRangeEndingBeforeItStarts() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/securemail/PackageManager.xhtml"), "search",
			"fromDateForSentOn", "12/31/2026", "toDateForSentOn", "01/01/2026");
		assertTrue(page.document.getElementById("messages").text().contains("The from date cannot be after the to date."), page.text());
		page = browser.post(browser.get("/securemail/PackageManager.xhtml"), "search", "webUser", "nobody-" + System.currentTimeMillis());
		assertTrue(page.document.getElementById("form:packages") != null && page.document.getElementById("messages").text().isEmpty(),
			page.text());
	}
}
