package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * An active job through the active jobs view: a long project started by its schedule is held,
 * released and canceled, and ends as a canceled job in the completed jobs; there, resetting the
 * filters drops those a link gave.
 */
class ActiveJobsIT {

	@Test
	void holdReleaseAndCancelAJob() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = "Spin" + stamp;
		String location = TestProjects.add("/Active" + stamp, project, "<project name=\"" + project
			+ "\" mainModule=\"Main\" version=\"2.0\"><variable name=\"v\" value=\"1\"/><module name=\"Main\">"
			+ "<forLoop beginIndex=\"1\" endIndex=\"100000000\" currentIndexVariable=\"i\"><if condition=\"${v == 2}\"></if>"
			+ "</forLoop></module></project>");
		String schedule = "Spin " + stamp;
		Browser.Page page = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		page = browser.post(page, "save", "name", schedule, "project", location, "password", AdminSession.PASSWORD);
		browser.post(page, TableRows.action(page, schedule, "executeSchedule"));

		page = activeJob(browser, location);
		page = browser.post(page, TableRows.action(page, location, "holdJob"));
		assertNotNull(TableRows.action(page, location, "releaseJob"), page.text());
		page = browser.post(page, TableRows.action(page, location, "releaseJob"));
		assertNotNull(TableRows.action(page, location, "holdJob"), page.text());
		page = browser.post(page, TableRows.action(page, location, "cancelJob"));
		assertTrue(page.document.select("#form\\:messages li").size() > 0, page.text());

		for (int i = 0; i < 30; i++) {
			page = browser.get("/jobs/CompletedJobs.xhtml");
			if (page.text().contains(project)) {
				assertTrue(TableRows.row(page, project).text().contains(" C "), page.text());
				return;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no canceled job of " + project);
	}

	@Test
	void resetFiltersDropsTheStatusTheLinkGave() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = "Reset" + stamp;
		assertEquals("Successful", TestProjects.run(TestProjects.succeeding("/Reset" + stamp, project)));

		Browser.Page page = browser.get("/jobs/CompletedJobs.xhtml?status=F");
		assertFalse(TableRows.has(page, project), page.text());
		page = browser.post(page, "clear");
		assertTrue(TableRows.has(page, project), page.text());
	}

	private static Browser.Page activeJob(Browser browser, String location) throws Exception {
		for (int i = 0; i < 30; i++) {
			Browser.Page page = browser.get("/jobs/ActiveJobs.xhtml");
			if (page.text().contains(location)) {
				return page;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no active job of " + location);
	}
}
