package com.evtenia.ga.ui.admin.secureform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * Secure Forms through the admin views: a form is added in the designer (its required name and
 * title checked), gets a text field with its settings and is listed by the manager; exported, it
 * is imported from the computer under another name and promoted to this same server.
 */
class SecureFormsIT {

	@Test
	void formIsDesignedAndListed() throws Exception {
		// Base 36 of the current milliseconds gives a short name that differs per run, so the form
		// never meets one an earlier run left on the same home.
		String name = "SFIT" + Long.toString(System.currentTimeMillis(), 36);
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/secureform/SecureFormsManager.xhtml"), "performAddAction");
		// Both required fields are posted empty so that their two messages show on the same
		// answer.
		page = browser.post(page, "save", "name", "", "title", "");
		assertTrue(page.text().contains("Enter a name for the form."), page.text());
		assertTrue(page.text().contains("Enter a title for the form."), page.text());
		// addTextField also posts the form's own fields; without them they would be lost before
		// the form is first saved.
		page = browser.post(page, "addTextField", "name", name, "title", "Customer Survey", "runUser", AdminSession.USER_NAME,
			"password", AdminSession.PASSWORD, "projectLocation", "/Survey");
		// The new field comes wrapped in a ROW as the first component, so the field itself is
		// edited through that row's first column.
		assertTrue(page.document.getElementById("form:components:0:type").text().equals("ROW"), page.body);
		page = browser.post(page, "form:components:0:columns:0:editComponent");
		page = browser.post(page, "save");
		// A text field saved without settings shows that its variable name is required.
		assertTrue(page.text().contains("Enter a value for Variable name."), page.text());
		// the text field's first two settings: its variable name and label
		page = browser.post(page, "save", "form:settings:0:text", "customerName", "form:settings:1:text", "Customer Name");
		assertTrue(page.text().contains("Form " + name + " was saved."), page.text());
		page = browser.post(browser.get("/secureform/SecureFormsManager.xhtml"), "search", "formName", name,
			"statuses", "A");
		// The answer to export is the form's XML itself, not a page, so only its body is used.
		String xml = browser.post(page, TableRows.action(page, name, "export")).body;
		assertTrue(xml.contains("<name>" + name + "</name>"), xml);
		page = browser.post(page, "importXml");
		// Importing from the server with no file chosen is refused before any file is read.
		page = browser.post(page, "importForm", "source", "server", "serverFile", "");
		assertTrue(page.text().contains("Select the file to import."), page.text());
		// The earlier post left the server source checked; the radios are switched in the document
		// so the upload below goes with the computer source.
		page.document.getElementById("form:source:1").removeAttr("checked");
		page.document.getElementById("form:source:0").attr("checked", "checked");
		// Every occurrence of the name in the XML is renamed, so the import adds a new form
		// instead of meeting the one just saved.
		page = browser.upload(page, "importForm", "pcFile", "form.xml", xml.replace(name, name + " copy"));
		assertTrue(page.text().contains("The secure form " + name + " copy was added."), page.text());

		page = browser.post(browser.get("/secureform/SecureFormsManager.xhtml"), "search", "formName", name,
			"statuses", "A");
		page = browser.post(page, TableRows.action(page, name, "promoteSecureForm"));
		// The target is this same server's admin URL, so the form is found already there and
		// refused.
		page = browser.post(page, "promote", "targetServer", LicensedServer.adminUrl(""), "targetServerUser",
			AdminSession.USER_NAME, "targetServerPassword", AdminSession.PASSWORD);
		assertTrue(page.text().contains("The secure form " + name + " already exists."), page.text());
		// updateExistingSecureForm lets the second promote overwrite the form that the first one
		// found.
		page = browser.post(page, "promote", "targetServer", LicensedServer.adminUrl(""), "targetServerUser",
			AdminSession.USER_NAME, "targetServerPassword", AdminSession.PASSWORD, "updateExistingSecureForm", "true");
		assertTrue(page.text().contains("Secure form " + name + " was promoted."), page.text());
	}

	/**
	 * A public form is saved: its embedding is checked against the HTTPS service's, which a new
	 * home sets to no website.
	 */
	@Test
	void publicFormIsSaved() throws Exception {
		// Same per-run base-36 suffix; the public URL is its lower-case form.
		String name = "SFPUB" + Long.toString(System.currentTimeMillis(), 36);
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/secureform/SecureFormsManager.xhtml"), "performAddAction");
		page = browser.post(page, "save", "name", name, "title", "Public Survey", "runUser", AdminSession.USER_NAME,
			"password", AdminSession.PASSWORD, "projectLocation", "/Survey", "publicAccess", "true", "publicURL",
			name.toLowerCase());
		assertTrue(page.text().contains("Form " + name + " was saved."), page.text());
	}
}
