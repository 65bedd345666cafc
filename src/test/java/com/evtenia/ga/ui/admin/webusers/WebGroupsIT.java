package com.evtenia.ga.ui.admin.webusers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import java.nio.file.Files;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * Web user groups through the admin views: add one with a member, refuse an empty and a duplicate
 * name, edit (its members given Secure Folders), and delete; a new local group is offered to web
 * user templates.
 */
class WebGroupsIT {

	private static final String LIST = "/security/webusers/ListWebGroups.xhtml";

	/** The group's name in this run, so that a run on a home kept from an earlier one adds a new one. */
	private static final String GROUP = "WG-IT Sales " + Long.toString(System.currentTimeMillis(), 36);

	@Test
	void groupIsAddedEditedOfferedToWebUsersAndDeleted() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get(LIST), "addWebGroup");
		// An empty name is refused first, and the refused page is then saved again with a good
		// name, so the add screen survives a failed save.
		page = browser.post(page, "save", "name", "");
		assertTrue(page.text().contains("Enter a name for the group."), page.text());
		page = browser.post(page, "save", "name", GROUP, "description", "sales", "servicePermissions", "1");
		assertTrue(page.text().contains("Web user group " + GROUP + " was added."), page.text());

		// A new add screen is opened because the page after the successful save is no longer the
		// add form.
		page = browser.post(browser.get(LIST), "addWebGroup");
		page = browser.post(page, "save", "name", GROUP);
		assertTrue(page.text().contains("A web user group named " + GROUP + " already exists."), page.text());

		Browser.Page list = browser.get(LIST);
		page = browser.post(list, TableRows.action(list, GROUP, "editGroup"));
		// a shared folder for the group's members, with the list permission (code 256)
		page = browser.post(page, "addFolder");
		page = browser.post(page, "save", "description", "sales team", "alias", "Shared",
			"path", Files.createTempDirectory("wg-it").toString(), "folderPermissions", "256", "secureFolderPermission", "true");
		assertTrue(page.text().contains("Web user group " + GROUP + " was updated."), page.text());
		list = browser.get(LIST);
		// The group has exactly one folder, the one added above, so selecting "0_0" opens that
		// folder's details.
		page = browser.post(browser.post(list, TableRows.action(list, GROUP, "editGroup")), "folders", "folders_selection", "0_0");
		assertEquals("Shared", page.document.getElementById("form:alias").val());
		assertTrue(page.document.getElementById("form:secureFolderPermission").hasAttr("checked"), page.text());
		list = browser.get(LIST);
		page = browser.post(list, TableRows.action(list, GROUP, "viewGroup"));
		assertEquals("sales team", page.document.getElementById("description").text());

		// A new template's group list has to offer the local group while it still exists, so this
		// check comes before the delete.
		page = browser.post(browser.get("/security/webusers/ListWebUserTemplates.xhtml"), "addWebUserTemplate");
		assertTrue(page.document.getElementById("form:userGroups").text().contains(GROUP), page.text());

		list = browser.get(LIST);
		// The delete acts on one row, so the count reads "1 of 1". A fresh list then shows the
		// name is gone.
		page = browser.post(list, TableRows.action(list, GROUP, "deleteGroup"));
		assertTrue(page.text().contains("1 of 1 selected groups were deleted."), page.text());
		assertFalse(browser.get(LIST).text().contains(GROUP));
	}
}
