package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementSourceStatsVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * A service level agreement through its views: an agreement that a project runs once today is
 * added (one without a name is refused) and shown, the project runs from its schedule, and the
 * agreement's log shows it met, at a time in the settings' style (not the raw timestamp), with its
 * details. Edit on the list shown again after View (the browser's Back) opens the agreement of its
 * row.
 */
class ServiceLevelAgreementsIT {

	@Test
	void aRunOfTheProjectMeetsTheAgreement() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = TestProjects.succeeding("/Sla" + stamp, "Daily" + stamp);
		String name = "Daily run " + stamp;

		Browser.Page page = browser.post(browser.get("/servicelevelagreements/ServiceLevelAgreements.xhtml"),
			"addServiceLevelAgreement");
		Browser.Page refused = browser.post(page, "save", "name", "");
		assertTrue(refused.text().contains("Enter a name for the service level agreement."), refused.text());

		page = browser.post(refused, "validateProject", "projectName", project);
		page = browser.post(page, "save", "name", name, "projectName", project, "runCount", "1",
			"daysToRun", String.valueOf(LocalDate.now().getDayOfWeek().getValue()));
		assertTrue(TableRows.row(page, name).text().contains("Active"), page.text());
		Browser.Page view = browser.post(page, TableRows.action(page, name, "viewServiceLevelAgreement"));
		assertTrue(view.text().contains(project), view.text());

		page = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		page = browser.post(page, "save", "name", name, "project", project, "password", AdminSession.PASSWORD);
		browser.post(page, TableRows.action(page, name, "executeSchedule"));

		for (int i = 0; i < 60; i++) {
			page = browser.get("/logs/ServiceLevelAgreementsLog.xhtml");
			if (page.text().contains(name)) {
				break;
			}
			Thread.sleep(500);
		}
		assertTrue(TableRows.row(page, name).text().contains("MET"), page.text());
		assertFalse(TableRows.row(page, name).text().matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d.*"), page.text());
		page = browser.post(page, TableRows.action(page, name, "viewEventLog"));
		assertTrue(page.text().contains(project), page.text());
	}

	@Test
	void editOnTheListShownAgainAfterViewOpensThatAgreement() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = TestProjects.succeeding("/SlaBack" + stamp, "Back" + stamp);
		Browser.Page list = null;
		for (String name : new String[] {"Back a " + stamp, "Back b " + stamp}) {
			Browser.Page page = browser.post(browser.get("/servicelevelagreements/ServiceLevelAgreements.xhtml"),
				"addServiceLevelAgreement");
			page = browser.post(page, "validateProject", "projectName", project);
			list = browser.post(page, "save", "name", name, "projectName", project, "runCount", "1", "daysToRun", "1");
		}
		browser.post(list, TableRows.action(list, "Back b " + stamp, "viewServiceLevelAgreement"));
		// the browser's Back shows the list again, whose form the navigation to the view ended
		Browser.Page page = browser.post(list, TableRows.action(list, "Back b " + stamp, "editServiceLevelAgreement"));
		assertEquals("Back b " + stamp, page.document.select("input[name=form:name]").val(), page.text());
	}

	@Test
	void theSourceStatsOfNoSourceAreEmpty() throws Exception {
		ServiceLevelAgreementSourceStatsVO stats = ServiceLevelAgreementAPI.getSourceStats(ServiceLevelAgreementCategory.PROJECT,
			null, LocalDateTime.now().minusDays(1), LocalDateTime.now(), 1);
		assertNull(stats.getSourceId());
		assertEquals(0, stats.getRunCount());
	}
}
