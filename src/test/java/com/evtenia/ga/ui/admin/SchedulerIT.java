package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * The scheduler through its views: a one-time schedule and a repeating one of an imported project
 * are added, a schedule of a project that does not exist is refused, and the schedules run at
 * once; their jobs show in the completed jobs, with their job logs, and the failed one is resolved.
 * A schedule is promoted to this same server (with a wrong password it is refused). A schedule
 * every minute runs on its own (one every zero minutes is refused).
 */
class SchedulerIT {

	@Test
	void scheduleRunAndResolve() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String folder = "/Sched" + stamp;
		String hello = "Hello" + stamp;
		String broken = "Broken" + stamp;
		String good = TestProjects.succeeding(folder, hello);
		// The pgpEncrypt names files in the freshly stamped folder that nothing here creates. Its
		// job is the failed one that is resolved below.
		String bad = TestProjects.add(folder, broken, "<project name=\"" + broken + "\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><pgpEncrypt label=\"Encrypt\" inputFile=\"" + folder + "/none.txt\" outputFile=\""
			+ folder + "/none.pgp\" publicKeyRingFile=\"" + folder + "/none.pkr\"/></module></project>");
		String once = "Once " + folder;
		String hourly = "Hourly " + folder;

		Browser.Page page = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		page = browser.post(page, "save", "name", once, "project", good, "jobName", "once-job",
			"password", AdminSession.PASSWORD);
		assertTrue(page.url.endsWith("/scheduler/ScheduledJobs.xhtml"), page.url);
		TableRows.row(page, once);

		page = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		// The trigger type is posted on its own first, so the view that the save then posts from
		// takes a frequency.
		page = browser.post(page, "triggerTypeChanged", "triggerType", "HRY");
		page = browser.post(page, "save", "name", hourly, "project", bad, "frequency", "2",
			"password", AdminSession.PASSWORD);
		TableRows.row(page, hourly);

		Browser.Page refused = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		// No password is posted. The refusal must name the missing project and leave the add view,
		// with its form:save, in place.
		refused = browser.post(refused, "save", "name", "Missing " + folder, "project", folder + "/Missing");
		assertTrue(refused.text().contains(folder + "/Missing"), refused.text());
		assertTrue(refused.document.getElementById("form:save") != null, "the add view stays");

		page = browser.get("/scheduler/ScheduledJobs.xhtml");
		// executeSchedule runs both schedules at once instead of waiting for their triggers. The
		// hourly one runs the broken project.
		page = browser.post(page, TableRows.action(page, once, "executeSchedule"));
		page = browser.post(page, TableRows.action(page, hourly, "executeSchedule"));

		Browser.Page jobs = completedJob(browser, broken);
		// The resolve action is asserted before it is posted, so its absence fails with this
		// message.
		assertNotNull(TableRows.action(jobs, broken, "resolve"), "a failed job may be resolved");
		jobs = browser.post(jobs, TableRows.action(jobs, broken, "resolve"));
		assertNotNull(TableRows.action(jobs, broken, "unresolve"), jobs.text());

		jobs = completedJob(browser, hello);
		Browser.Page log = browser.post(jobs, TableRows.action(jobs, hello, "showJobLog"));
		assertNotNull(log.document.getElementById("jobLog"), log.text());
		assertTrue(browser.get("/servlets/fileServer").body.contains(hello));
		// The completed jobs view is fetched again because the log view replaced the page whose
		// row actions are needed.
		jobs = completedJob(browser, hello);
		Browser.Page job = browser.post(jobs, TableRows.action(jobs, hello, "viewJob"));
		assertTrue(job.text().contains(good), job.text());

		page = browser.get("/scheduler/ScheduledJobs.xhtml");
		Browser.Page view = browser.post(page, TableRows.action(page, once, "viewSchedule"));
		assertTrue(view.text().contains(good), view.text());
		page = browser.get("/scheduler/ScheduledJobs.xhtml");
		page = browser.post(page, TableRows.action(page, once, "promoteSchedule"));
		String server = LicensedServer.adminUrl("/");
		Browser.Page wrong = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", "wrong");
		assertTrue(wrong.text().contains("The user name, password or passcode was not accepted."), wrong.text());
		// The target is this same server, which already holds the schedule. This post starts from
		// the promote page, not from the refused one.
		page = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", AdminSession.PASSWORD, "replaceTargetScheduledJobs", "true");
		assertTrue(page.url.endsWith("/scheduler/ScheduledJobs.xhtml"), page.text());
		TableRows.row(page, once);
	}

	@Test
	void aMinutelyScheduleRunsByItself() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String tick = "Tick" + stamp;
		String project = TestProjects.succeeding("/Minute" + stamp, tick);
		String name = "Every minute " + stamp;
		Browser.Page page = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		page = browser.post(page, "triggerTypeChanged", "triggerType", "MIN");
		// A frequency of 0 is refused with "at least 1". The valid save is posted from the page
		// before the refusal.
		Browser.Page never = browser.post(page, "save", "name", name, "project", project, "frequency", "0",
			"password", AdminSession.PASSWORD);
		assertTrue(never.text().contains("at least 1"), never.text());
		page = browser.post(page, "save", "name", name, "project", project, "frequency", "1",
			"password", AdminSession.PASSWORD);
		try {
			// Polls up to 90 times, one second apart (about 90 s). This is longer than the
			// one-minute period, so the first firing fits.
			for (int i = 0; i < 90 && !browser.get("/jobs/CompletedJobs.xhtml").text().contains(tick); i++) {
				Thread.sleep(1000);
			}
			assertTrue(browser.get("/jobs/CompletedJobs.xhtml").text().contains(tick), "the schedule ran no job of " + project);
		} finally {
			page = browser.get("/scheduler/ScheduledJobs.xhtml");
			browser.post(page, TableRows.action(page, name, "deleteSchedule"));
		}
	}

	/**
	 * The completed jobs view once it lists a job of the project.
	 */
	private static Browser.Page completedJob(Browser browser, String project) throws Exception {
		// Waits up to 60 × 500 ms, about 30 s. The match is on any text of the page, not only on a
		// row.
		for (int i = 0; i < 60; i++) {
			Browser.Page page = browser.get("/jobs/CompletedJobs.xhtml");
			if (page.text().contains(project)) {
				return page;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no completed job of " + project);
	}
}
