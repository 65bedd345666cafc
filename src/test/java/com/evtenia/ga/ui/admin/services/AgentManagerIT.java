package com.evtenia.ga.ui.admin.services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The agent screens as the first admin uses them: agents added (a duplicate name and an empty one
 * refused) and edited, a group with an agent as its member, an agent's and a group's console, and the
 * permissions of an agent kept as saved.
 */
class AgentManagerIT {

	private static final String AGENTS = "/agent/AgentManager.xhtml";

	@Test
	void agentsAreAddedEditedAndNamedOnce() throws Exception {
		Browser browser = AdminSession.signedIn();
		assertTrue(add(browser, "it-east", "IT-REG-EAST").text().contains("Agent it-east was saved."));
		Page page = add(browser, "it-west", "IT-REG-WEST");
		assertTrue(page.text().contains("Agent it-west was saved."), page.text());
		assertTrue(add(browser, "it-west", "IT-REG-OTHER").text().contains("An agent with that name already exists."));
		assertTrue(add(browser, "", "IT-REG-NONE").text().contains(" is not a valid agent name."));

		page = browser.get(AGENTS);
		page = browser.post(page, TableRows.action(page, "it-west", "editAgent"));
		page = browser.post(page, "save", "description", "Agent of the west branch");
		assertTrue(TableRows.row(page, "it-west").text().contains("Agent of the west branch"), page.text());
	}

	@Test
	void agentAndGroupConsolesShowAndEditTheirAgents() throws Exception {
		Browser browser = AdminSession.signedIn();
		add(browser, "it-console", "IT-REG-CONSOLE");
		Page page = browser.get(AGENTS);
		browser.post(page, TableRows.action(page, "it-console", "manageAgent"));
		page = browser.get("/agent/Dashboard.xhtml");
		assertTrue(page.text().contains("it-console"), page.text());
		page = browser.post(browser.post(page, "edit"), "save", "offlineThreshold", "300");
		assertTrue(page.text().contains("Agent it-console was saved.") && page.text().contains("300 Seconds"), page.text());
		page = browser.get(AGENTS + "?ExitAgent=true");
		assertTrue(page.url.endsWith(AGENTS), page.url);

		page = browser.post(browser.post(browser.get("/agent/AgentGroupManager.xhtml"), "performAddAction"), "addUsersAction",
			"name", "IT console group", "availableMembers_selection", "it-console");
		page = browser.post(page, "save", "name", "IT console group");
		assertTrue(page.text().contains("Agent group IT console group was saved."), page.text());
		browser.post(page, TableRows.action(page, "IT console group", "manageGroup"));
		page = browser.get("/agent/Dashboard.xhtml");
		page = browser.post(browser.post(page, "editGroup"), "saveGroup", "description", "Edited in its console");
		assertTrue(page.text().contains("Agent group IT console group was saved.") && page.text().contains("Edited in its console"), page.text());
		browser.get("/agent/AgentGroupManager.xhtml?ExitAgent=true");

		page = browser.get(AGENTS);
		page = browser.post(page, TableRows.action(page, "it-console", "editAgent"));
		assertTrue(page.document.getElementById("form:selectedMembers").text().contains("IT console group"), page.text());
	}

	@Test
	void groupConsoleStaysInEditWhenTheSaveFails() throws Exception {
		Browser browser = AdminSession.signedIn();
		browser.post(browser.post(browser.get("/agent/AgentGroupManager.xhtml"), "performAddAction"), "save", "name", "IT taken group");
		Page page = browser.post(browser.post(browser.get("/agent/AgentGroupManager.xhtml"), "performAddAction"), "save", "name", "IT other group");
		browser.post(page, TableRows.action(page, "IT other group", "manageGroup"));
		page = browser.post(browser.post(browser.get("/agent/Dashboard.xhtml"), "editGroup"), "saveGroup", "name", "IT taken group");
		assertTrue(page.text().contains("An agent group with that name already exists."), page.text());
		assertTrue(page.document.getElementById("form:saveGroup") != null, page.text());
		browser.get("/agent/AgentGroupManager.xhtml?ExitAgent=true");
	}

	@Test
	void agentPermissionsAreKeptAsSaved() throws Exception {
		Browser browser = AdminSession.signedIn();
		add(browser, "it-permissions", "IT-REG-PERMISSIONS");
		Page page = permissions(browser);
		assertTrue(browser.post(page, "addUser", "selectedUser", "nobody").text().contains("User nobody was not found in this domain."));
		page = browser.post(page, "addUser", "selectedUser", AdminSession.USER_NAME);
		assertTrue(page.text().contains("User admin was added."), page.text());
		browser.post(page, "save", "form:users:0:resourceManager", null);

		page = permissions(browser);
		assertFalse(page.document.getElementById("form:users:0:resourceManager").hasAttr("checked"), page.body);
		assertTrue(page.document.getElementById("form:users:0:jobManager").hasAttr("checked"), page.body);
	}

	private static Page add(Browser browser, String name, String registrationCode) throws Exception {
		Page page = browser.post(browser.get(AGENTS), "performAddAction");
		return browser.post(page, "save", "name", name, "registrationCode", registrationCode);
	}

	private static Page permissions(Browser browser) throws Exception {
		Page page = browser.get(AGENTS);
		return browser.post(page, TableRows.action(page, "it-permissions", "editPermissions"));
	}
}
