package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An admin user's references: a schedule and a monitor that run as him are listed, and after his
 * password is reset the bulk change of their stored password makes both run again.
 */
class AdminUserReferencesIT {

	@TempDir
	Path folder;

	@Test
	void bulkChangeMakesTheScheduleAndTheMonitorRunWithTheNewPassword() throws Exception {
		Browser browser = AdminSession.signedIn();
		// The stamp gives the user, the folders and the projects names of their own, so a run does
		// not meet names left by an earlier one.
		long stamp = System.currentTimeMillis();
		String user = "ref" + stamp;
		String scheduled = TestProjects.succeeding("/Ref" + stamp, "RefSchedule" + stamp);
		String monitored = TestProjects.succeeding("/Ref" + stamp, "RefMonitor" + stamp);

		Browser.Page page = browser.post(browser.get("/security/ListUsers.xhtml"), "addUser");
		// The role is posted by its picklist value, read from the add-user page, not by its label.
		String administrator = page.document.selectFirst("li[data-item-label=Product Administrator]").attr("data-item-value");
		browser.post(page, "addUser", "name", user, "password1", "Old#Pass2026", "password2", "Old#Pass2026",
			"form:userRoles_target", administrator);
		page = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		browser.post(page, "save", "name", "Schedule " + user, "project", scheduled, "user", user, "password", "Old#Pass2026");
		page = browser.post(browser.get("/monitors/ListMonitors.xhtml"), "addMonitor");
		// Checks every 5 seconds, firing only on today's day of the week, so the monitor runs
		// whatever day the test is on.
		browser.post(page, "save", "name", "Monitor " + user, "folderLocation", folder.toString(), "fileEventType", "created",
			"frequency", "5", "frequencyType", "S", "daysToFire", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)),
			"project", monitored, "runUser", user, "password", "Old#Pass2026");

		page = browser.get("/security/ListUsers.xhtml");
		page = browser.post(page, TableRows.action(page, user, "selectResetPassword"));
		page = browser.post(page, "resetPassword", "password1", "New#Pass2026", "password2", "New#Pass2026");
		page = browser.post(page, TableRows.action(page, user, "viewReferences"));
		assertTrue(TableRows.has(page, "Schedule " + user) && TableRows.has(page, "Monitor " + user), page.text());
		// One post changes the stored password of both the schedule and the monitor, so the
		// message must count 2.
		page = browser.post(page, "updatePassword", "newPassword", "New#Pass2026", "confirmPassword", "New#Pass2026");
		assertTrue(page.text().contains("The stored password was updated in 2 "), page.text());

		page = browser.get("/scheduler/ScheduledJobs.xhtml");
		browser.post(page, TableRows.action(page, "Schedule " + user, "executeSchedule"));
		// after the monitor's first check, which sees the folder empty
		Thread.sleep(7000);
		Files.writeString(folder.resolve("arrived.txt"), "a file\n");
		for (String project : new String[] { "RefSchedule" + stamp, "RefMonitor" + stamp }) {
			Browser.Page jobs = browser.get("/jobs/CompletedJobs.xhtml");
			// Waits up to 90 seconds for each project's job to show in the completed jobs.
			for (int i = 0; i < 90 && !TableRows.has(jobs, project); i++) {
				Thread.sleep(1000);
				jobs = browser.get("/jobs/CompletedJobs.xhtml");
			}
			assertTrue(TableRows.has(jobs, project), "no job of " + project);
			// Only a failed job's row offers resolve, so no such action means the job succeeded.
			assertNull(TableRows.action(jobs, project, "resolve"), "the job of " + project + " failed");
		}
	}
}
