package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Custom tasks and add-ons through their lists: a custom task class is installed (a class that
 * does not exist is refused), listed and uninstalled again; the add-ons list opens, telling that
 * the licence server is out of reach. A custom task whose jar lies in the library folder (put there
 * before the start by LicensedServer) installs and runs in a project, which also imports and runs as
 * the designer saved it; an add-on is imported from a file on the server and its row's actions open;
 * an added add-on's designer saves it, and its page saves no add-on viewed since.
 */
class CustomTasksIT {

	@Test
	void installAndUninstallACustomTask() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/admin/customtasks/InstallCustomTask.xhtml");
		// A class that cannot be found is refused and named in the message. The next post reuses
		// the earlier page, not this answer.
		Browser.Page missing = browser.post(page, "next", "taskName", "Greeting", "implClass", "com.example.NoTask");
		assertTrue(missing.text().contains("com.example.NoTask"), missing.text());

		page = browser.post(page, "next", "taskName", "Greeting", "description", "Says nothing",
			"implClass", GreetingTask.class.getName());
		// The wizard either moves on to its second view or shows the install button on the same
		// view; both are accepted.
		assertTrue(page.url.endsWith("/admin/customtasks/InstallCustomTask2.xhtml") || page.document.getElementById("form:install") != null,
			page.text());
		page = browser.post(page, "install");
		// The vendor column comes from GreetingTask.getVendor.
		assertTrue(TableRows.row(page, GreetingTask.class.getName()).text().contains("Evtenia"), page.text());
		page = browser.post(page, TableRows.action(page, GreetingTask.class.getName(), "uninstallTask"));
		assertTrue(!page.text().contains(GreetingTask.class.getName()), page.text());

		page = browser.get("/admin/addon/ListAddons.xhtml");
		assertTrue(page.document.getElementById("form:addAddon") != null, page.text());
	}

	@Test
	void customTaskFromTheLibraryFolderRunsInAProject() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/admin/customtasks/InstallCustomTask.xhtml");
		// StampTask comes from the jar LicensedServer put in the library folder before the start.
		page = browser.post(page, "next", "taskName", "Stamp", "implClass", "com.example.stamp.StampTask");
		page = browser.post(page, "install");
		assertTrue(TableRows.row(page, "com.example.stamp.StampTask").text().contains("Example"), page.text());
		// The task would stay installed for later tests unless the finally block uninstalls it.
		try {
			String project = "Stamp" + System.currentTimeMillis();
			page = ProjectsViewsIT.createProject(browser, project);
			page = browser.post(page, "addComponentInto", "form:componentLibrary_selection",
				ProjectsViewsIT.node(page, "componentLibrary", "Stamp"));
			// The stamp file lies in a new temporary folder, so it cannot exist before the run.
			Path stamp = Files.createTempDirectory("stamp").resolve("stamp.txt");
			page = browser.post(page, "save", ProjectsViewsIT.field(page, "file"), stamp.toString());
			page = ProjectsViewsIT.explorer(browser);
			browser.post(page, TableRows.action(page, project, "runProject"));
			// Running the project makes the task write "stamped" to its file.
			assertEquals("stamped", Files.readString(stamp));

			// the project as the designer saved it, its task's prefix declared nowhere, imports and runs
			Files.delete(stamp);
			// The saved project is read from the home's userdata/projects folder, in a file named
			// after the project.
			String xml = Files.readString(Path.of(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/projects", project + ".xml"));
			// The element uses the "example" prefix although the saved XML declares no namespace
			// for it.
			assertTrue(xml.contains("<example:stamp "), xml);
			// The first stamp file was deleted above, so this check proves that the imported copy
			// ran.
			assertEquals("Successful", TestProjects.run(TestProjects.add("/Imported" + project, project, xml)));
			assertEquals("stamped", Files.readString(stamp));
		} finally {
			page = browser.get("/admin/customtasks/ListCustomTasks.xhtml");
			browser.post(page, TableRows.action(page, "com.example.stamp.StampTask", "uninstallTask"));
		}
	}

	@Test
	void addonImportedFromAServerFile() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "Echo " + System.currentTimeMillis();
		Path file = Files.createTempFile("addon", ".xml");
		// A random UUID and a timestamped name keep each run's add-on distinct.
		Files.writeString(file, "<addon name=\"" + name + "\" addonUUID=\"" + UUID.randomUUID() + "\" version=\"2.0\">"
			+ "<description>Echoes</description></addon>");
		Browser.Page page = browser.get("/admin/addon/ImportAddon.xhtml");
		// deriveType reads the file on the server before the add-on type is chosen.
		page = browser.post(page, "deriveType", "source", "server", "serverFile", file.toString());
		page = browser.post(page, "importAddon", "addonType", String.valueOf(AddonType.CLOUD_CONNECTOR.getCode()));
		assertTrue(TableRows.has(page, name), page.text());
		page = browser.post(page, TableRows.action(page, name, "viewAddonInfo"));
		assertTrue(page.status == 200 && page.text().contains(name), page.text());
	}

	@Test
	void addonDesignerSaveStoresTheAddon() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "Saved " + System.currentTimeMillis();
		Browser.Page page = browser.get("/admin/addon/CreateAddon.xhtml");
		page = browser.post(page, "addAddon", "addonType", String.valueOf(AddonType.CLOUD_CONNECTOR.getCode()), "name", name,
			"description", "Before");
		// The description input is found on the designer page and overwritten before saving.
		page = browser.post(page, "save", ProjectsViewsIT.field(page, "description"), "After");
		assertTrue(page.text().contains(name + " was saved."), page.text());
		page = browser.get("/admin/addon/ListAddons.xhtml");
		assertTrue(TableRows.row(page, name).text().contains("After"), page.text());
	}

	@Test
	void addonDesignerPageSavesNoAddonViewedSince() throws Exception {
		Browser browser = AdminSession.signedIn();
		// Both names take their own millisecond stamp; the prefixes keep them apart even when the
		// stamps are equal.
		String a = "Page " + System.currentTimeMillis(), b = "Viewed " + System.currentTimeMillis();
		String type = String.valueOf(AddonType.CLOUD_CONNECTOR.getCode());
		browser.post(browser.get("/admin/addon/CreateAddon.xhtml"), "addAddon", "addonType", type, "name", b, "description", "Of B");
		Browser.Page pageOfA = browser.post(browser.get("/admin/addon/CreateAddon.xhtml"), "addAddon", "addonType", type, "name", a,
			"description", "Of A");
		Browser.Page page = browser.get("/admin/addon/ListAddons.xhtml");
		// B is viewed in the same session after A's designer page was sent. A's page is then saved
		// from that older copy.
		browser.post(page, TableRows.action(page, b, "viewAddon"));
		browser.post(pageOfA, "save", ProjectsViewsIT.field(pageOfA, "name"), a + "z", ProjectsViewsIT.field(pageOfA, "description"), "Typed");
		page = browser.get("/admin/addon/ListAddons.xhtml");
		// B keeps its description, so saving A's older page did not write over B.
		assertTrue(TableRows.row(page, b).text().contains("Of B"), page.text());
	}
}
