package com.evtenia.ga.ui.admin.godrive.device;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

import org.junit.jupiter.api.Test;

/**
 * The devices list searches by web user and refuses a date range that ends before it starts.
 */
class DeviceManagerIT {

	@Test
	void searchRefusesADateRangeEndingBeforeItStarts() throws Exception {
		Browser browser = AdminSession.signedIn();
		// The from date lies after the to date, so the search must be refused with a message.
		Browser.Page page = browser.post(browser.get("/devices/DeviceManager.xhtml"), "search",
			"fromDateForActivatedOn", "12/31/2026", "toDateForActivatedOn", "01/01/2026");
		assertTrue(page.document.getElementById("messages").text().contains("The from date must be before the to date."), page.text());
		// The current milliseconds make a web user that matches no device. The table must still
		// render, with no message.
		page = browser.post(browser.get("/devices/DeviceManager.xhtml"), "search", "webUser", "nobody-" + System.currentTimeMillis());
		assertTrue(page.document.getElementById("form:devices") != null && page.document.getElementById("messages").text().isEmpty(),
			page.text());
	}
}
