package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * The web user's address book: a new contact saved, then opened again to edit; the contact form
 * shows only for New contact or Edit, so a Save sent again from the page before a save changes
 * nothing.
 */
class WebClientAddressBookIT {

	@Test
	void addsAndEditsAContact() throws Exception {
		Browser browser = WebClientSession.signedIn();
		Browser.Page book = browser.get("/webclient/AddressBook.xhtml");
		// Before New contact there is no Save button on the page.
		assertTrue(book.document.getElementById("contactForm:saveContact") == null, book.body);
		Browser.Page form = browser.post(book, "addContact");
		assertEquals(200, form.status, form.text());
		String email = "ada" + System.nanoTime() + "@example.com";
		Browser.Page page = browser.post(form, "saveContact", "contactName", "Ada", "contactEmail", email);
		assertTrue(page.text().contains("The contact " + email + " was added."), page.text());
		assertTrue(page.document.getElementById("contactForm:saveContact") == null, page.body);
		// Posted from the form page of before the save; the form is gone after the save, so Bea is
		// not added and only Ada stays listed.
		Browser.Page again = browser.post(form, "saveContact", "contactName", "Bea", "contactEmail", "bea@example.com");
		assertEquals(200, again.status, again.text());
		assertTrue(again.text().contains(email) && !again.text().contains("bea@example.com"), again.text());

		// The edit action of the row showing the new address; the form must come back holding Ada.
		page = browser.post(page, TableRows.action(page, email, "editContact"));
		assertEquals(200, page.status, page.text());
		assertEquals("Ada", page.document.getElementById("contactForm:contactName").val(), page.text());
	}
}
