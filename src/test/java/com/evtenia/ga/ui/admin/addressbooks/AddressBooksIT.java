package com.evtenia.ga.ui.admin.addressbooks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * Address books through the admin views: a book is added (an empty and a duplicate name refused),
 * gets contacts (a duplicate email refused) and a contact group with a member.
 */
class AddressBooksIT {

	private static final String LIST = "/addressbooks/ListAddressBooks.xhtml";

	/** Names of this run, so that a run on a home kept from an earlier one adds new items. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	void bookGetsContactsAndAContactGroup() throws Exception {
		String book = "AB-IT Partners " + RUN;
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get(LIST), "addAddressBook");
		// An empty name is refused first, and the same form page then takes the valid save.
		page = browser.post(page, "save", "name", "");
		assertTrue(page.text().contains("Name is required."), page.text());
		page = browser.post(page, "save", "name", book, "description", "partners");
		assertTrue(page.text().contains("Address book " + book + " was added."), page.text());
		// A fresh add form with the same name must be refused as a duplicate.
		page = browser.post(browser.get(LIST), "addAddressBook");
		page = browser.post(page, "save", "name", book);
		assertTrue(page.text().contains("An address book named " + book + " already exists."), page.text());

		// The list is searched by name so the book's row is found even when earlier runs left many
		// books behind.
		Browser.Page list = browser.post(browser.get(LIST), "search", "name", book);
		page = browser.post(list, TableRows.action(list, book, "manageContacts"));
		String carl = "carl-" + RUN + "@example.com";
		page = browser.post(browser.post(page, "addContact"), "save", "name", "Carl", "email", carl);
		assertTrue(page.text().contains("Contact " + carl + " was added."), page.text());
		// The name differs and the email is the same, so the email alone makes the duplicate.
		page = browser.post(browser.post(page, "addContact"), "save", "name", "Carl again", "email", carl);
		assertTrue(page.text().contains("A contact with the email address " + carl + " already exists in this address book."), page.text());
		page = browser.post(page, "finish");
		// These two posts leave the contact views for the book list, where the next search is
		// posted.
		page = browser.post(page, "done");

		list = browser.post(page, "search", "name", book);
		page = browser.post(list, TableRows.action(list, book, "manageGroups"));
		page = browser.post(page, "addGroup");
		// The selection value is the contact's display form, "name <email>". addUsersAction moves
		// it into the group before the save.
		page = browser.post(page, "addUsersAction", "name", "Buyers", "availableContacts_selection", "Carl <" + carl + ">");
		page = browser.post(page, "save");
		assertTrue(page.text().contains("Contact group Buyers was added."), page.text());
		page = browser.post(page, TableRows.action(page, "Buyers", "viewGroup"));
		assertTrue(page.document.getElementById("contacts").text().contains(carl), page.text());
	}
}
