package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * Holiday calendars through their views: a calendar with a weekend day and two holidays is added
 * and shown, and one without a name is refused.
 */
class CalendarsIT {

	@Test
	void addAndViewACalendar() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "Holidays " + System.currentTimeMillis();
		Browser.Page page = browser.get("/calendars/ConfigureCalendar.xhtml");
		// Each addHoliday adds one empty holiday row; two are needed before the save can fill rows
		// 0 and 1.
		page = browser.post(page, "addHoliday");
		page = browser.post(page, "addHoliday");
		// The dates are posted in the short month/day/year form the date inputs take.
		page = browser.post(page, "save", "name", name, "weekends", "1", "form:holidays:0:holidayName", "Christmas",
			"form:holidays:0:date", "12/25/26", "form:holidays:1:holidayName", "New Year", "form:holidays:1:date", "1/1/27");
		assertTrue(page.url.endsWith("/calendars/ListCalendars.xhtml"), page.url + "\n" + page.text());

		page = browser.post(page, TableRows.action(page, name, "viewCalendar"));
		assertTrue(page.text().contains("Christmas") && page.text().contains("New Year"), page.text());

		// An empty name stays on the configure view and lists at least one message.
		Browser.Page refused = browser.post(browser.get("/calendars/ConfigureCalendar.xhtml"), "save", "name", "");
		assertTrue(refused.url.endsWith("/calendars/ConfigureCalendar.xhtml"), refused.url);
		assertTrue(refused.document.select("#form\\:messages li").size() > 0, refused.text());
	}
}
