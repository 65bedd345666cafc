package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * The web user's address book: a new contact saved, then opened again to edit.
 */
class WebClientAddressBookIT {

	@Test
	void addsAndEditsAContact() throws Exception {
		Browser browser = WebClientSession.signedIn();
		Browser.Page page = browser.post(browser.get("/webclient/AddressBook.xhtml"), "addContact");
		assertEquals(200, page.status, page.text());
		String email = "ada" + System.nanoTime() + "@example.com";
		page = browser.post(page, "saveContact", "contactName", "Ada", "contactEmail", email);
		assertTrue(page.text().contains("The contact " + email + " was added."), page.text());

		page = browser.post(page, TableRows.action(page, email, "editContact"));
		assertEquals(200, page.status, page.text());
		assertEquals("Ada", page.document.getElementById("contactForm:contactName").val(), page.text());
	}
}
