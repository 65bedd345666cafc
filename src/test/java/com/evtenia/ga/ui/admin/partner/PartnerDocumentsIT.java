package com.evtenia.ga.ui.admin.partner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import org.junit.jupiter.api.Test;

/**
 * A partner's documents list: Delete Selected on the list shown again after Add Document (the
 * browser's Back) answers with its message.
 */
class PartnerDocumentsIT {

	@Test
	void deleteSelectedOnTheListShownAgainAnswers() throws Exception {
		Browser browser = AdminSession.signedIn();
		// The time makes the name new on each run, so the row found below belongs to this run's
		// partner.
		String name = "Partner " + System.currentTimeMillis();
		Browser.Page page = browser.post(browser.post(browser.get("/partner/ListPartners.xhtml"), "add"), "save", "name", name);
		Browser.Page documents = browser.post(page, TableRows.action(page, name, "viewDocumentsForPartner"));
		// The page this returns is dropped, and the next post starts from the documents page shown
		// before it.
		browser.post(documents, "addDocument");
		// the browser's Back shows the list again, whose view the navigation to Add Document ended
		page = browser.post(documents, "deleteDocuments");
		assertEquals(200, page.status, page.text());
		assertTrue(page.text().contains("0 documents were deleted."), page.text());
	}
}
