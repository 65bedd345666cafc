package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.monitors.runtime.MonitorFile;
import com.evtenia.ga.core.monitors.runtime.MonitorFileV2;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file monitor through its views: it watches a folder every few seconds today and runs an
 * imported project, chosen in the project browser, when a file appears there, passing the file to
 * the project; a monitor without a name is refused. Created By, chosen in the list's column chooser,
 * is drawn with the monitor's creator. The monitor is promoted to this same server (with a wrong
 * password it is refused).
 */
class MonitorsIT {

	@TempDir
	Path folder;

	@Test
	void aNewFileRunsTheProject() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = "OnFile" + stamp;
		String location = TestProjects.succeeding("/Monitor" + stamp, project);
		String name = "Watch " + stamp;
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

		Browser.Page refused = browser.post(browser.get("/monitors/ListMonitors.xhtml"), "addMonitor");
		refused = browser.post(refused, "save", "name", "", "folderLocation", folder.toString(), "project", location);
		assertTrue(refused.document.getElementById("form:save") != null, "the add view stays");
		assertTrue(refused.document.select("#form\\:messages li").size() > 0, refused.text());

		// the project chosen in the project browser
		Browser.Page page = browser.post(browser.post(browser.get("/monitors/ListMonitors.xhtml"), "addMonitor"), "prepareProjectBrowser");
		Browser.Page dialog = browser.dialog(page);
		browser.post(dialog, dialog.document.selectFirst("a[id$=:selectProject]:containsOwn(" + project + ")").id());
		// the name typed before Browse, which only the button sent
		page.document.getElementById("form:name").val(name);
		page = browser.dialogReturn(page);
		assertEquals(location, page.document.getElementById("form:project").val());
		assertEquals(name, page.document.getElementById("form:name").val());
		assertEquals("v", page.document.getElementById("form:variables:1:variableName").val());

		page = browser.post(page, "save", "name", name, "folderLocation", folder.toString(), "fileEventType", "created",
			"frequency", "5", "frequencyType", "S", "daysToFire", today,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD);
		assertTrue(page.url.endsWith("/monitors/ListMonitors.xhtml") || page.document.getElementById("form:addMonitor") != null,
			page.text());
		TableRows.row(page, name);

		// Created By chosen in the column chooser: the list draws it with the monitor's creator
		page = browser.get("/monitors/ListMonitors.xhtml");
		List<String> sides = new ArrayList<String>();
		for (Element column : page.document.select("[id=form:columnsModel] li[data-item-value]")) {
			boolean chosen = column.attr("data-item-value").equals("created_by") || column.parent().hasClass("ui-picklist-target");
			sides.add(chosen ? "columnsModel_target" : "columnsModel_source");
			sides.add(column.attr("data-item-value"));
		}
		page = browser.post(page, "adjustColumns", sides.toArray(new String[0]));
		int createdBy = page.document.select("[id=form:monitors] thead th").stream().map(Element::text).toList().indexOf("Created By");
		assertTrue(createdBy >= 0, page.text());
		assertEquals(AdminSession.USER_NAME, TableRows.row(page, name).child(createdBy).text());
		browser.post(page, "defaultColumns");

		Thread.sleep(7000);
		Files.writeString(folder.resolve("arrived.txt"), "a file\n");
		String log = "";
		for (int i = 0; i < 90 && !log.contains("Finished project"); i++) {
			Thread.sleep(1000);
			Browser.Page jobs = browser.get("/jobs/CompletedJobs.xhtml");
			if (TableRows.has(jobs, project)) {
				browser.post(jobs, TableRows.action(jobs, project, "showJobLog"));
				log = browser.get("/servlets/fileServer").body;
			}
		}
		assertTrue(log.contains("The project variable files is set to [" + folder.resolve("arrived.txt") + "]."), log);

		page = browser.get("/monitors/ListMonitors.xhtml");
		page = browser.post(page, TableRows.action(page, name, "promoteMonitor"));
		String server = LicensedServer.adminUrl("/");
		Browser.Page wrong = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", "wrong");
		assertTrue(wrong.text().contains("The user name, password or passcode was not accepted."), wrong.text());
		page = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", AdminSession.PASSWORD, "replaceTargetMonitors", "true");
		assertTrue(page.text().contains("Monitor " + name + " was promoted."), page.text());
	}

	@Test
	void aPlainEntryAndAV2EntryCompareByTheirPathsBothWays() {
		MonitorFile plain = new MonitorFile();
		plain.setPath("/in/b.txt");
		MonitorFileV2 entry = new MonitorFileV2();
		entry.setPath("/in/b.txt");
		assertEquals(0, plain.compareTo(entry));
		entry.setPath("/in/c.txt");
		entry.setOldPath("/in/a.txt");
		assertTrue(plain.compareTo(entry) < 0 && entry.compareTo(plain) > 0);
	}
}
