package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * Custom tasks and add-ons through their lists: a custom task class is installed (a class that
 * does not exist is refused), listed and uninstalled again; the add-ons list opens, telling that
 * the licence server is out of reach.
 */
class CustomTasksIT {

	@Test
	void installAndUninstallACustomTask() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/admin/customtasks/InstallCustomTask.xhtml");
		Browser.Page missing = browser.post(page, "next", "taskName", "Greeting", "implClass", "com.example.NoTask");
		assertTrue(missing.text().contains("com.example.NoTask"), missing.text());

		page = browser.post(page, "next", "taskName", "Greeting", "description", "Says nothing",
			"implClass", GreetingTask.class.getName());
		assertTrue(page.url.endsWith("/admin/customtasks/InstallCustomTask2.xhtml") || page.document.getElementById("form:install") != null,
			page.text());
		page = browser.post(page, "install");
		assertTrue(TableRows.row(page, GreetingTask.class.getName()).text().contains("Evtenia"), page.text());
		page = browser.post(page, TableRows.action(page, GreetingTask.class.getName(), "uninstallTask"));
		assertTrue(!page.text().contains(GreetingTask.class.getName()), page.text());

		page = browser.get("/admin/addon/ListAddons.xhtml");
		assertTrue(page.document.getElementById("form:addAddon") != null, page.text());
	}
}
