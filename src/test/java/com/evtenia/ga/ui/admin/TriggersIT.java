package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

/**
 * A trigger through its views: on a successful login it calls an imported project, and a web
 * user's FTP login runs the project; a condition without an attribute is refused. (The default
 * data maps no attributes to events, so a condition cannot be completed here.)
 */
class TriggersIT {

	/** Event type "login successful" and action "call project". */
	private static final String LOGIN_SUCCESSFUL = "102", CALL_PROJECT = "6";

	@Test
	void aLoginOfTheUserCallsTheProject() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = "OnLogin" + stamp;
		String location = TestProjects.succeeding("/Trigger" + stamp, project);
		String user = "trg" + stamp;
		TestWebUsers.add(user, "Trg-Pa55word", ServicePermission.GFTP);
		String name = "On login " + stamp;

		Browser.Page page = browser.post(browser.get("/triggers/ListTriggers.xhtml"), "add", "addTriggerEventTypeId", LOGIN_SUCCESSFUL);
		page = browser.post(page, "changeActionType", "actionType", CALL_PROJECT);
		page = browser.post(page, "addCondition");

		Browser.Page refused = browser.post(page, "saveAndFinish", "name", name, "project", location,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD);
		assertTrue(refused.document.select("#form\\:messages li").text().contains("Attribute"), refused.text());
		assertTrue(refused.document.getElementById("form:saveAndFinish") != null, "the trigger view stays");

		page = browser.post(refused, "deleteCondition");
		page = browser.post(page, "saveAndFinish", "name", name, "project", location,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD);
		assertTrue(page.url.endsWith("/triggers/ListTriggers.xhtml") || page.document.getElementById("form:add") != null,
			page.text());
		TableRows.row(page, name);

		FTPClient ftp = new FTPClient();
		ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
		assertTrue(ftp.login(user, "Trg-Pa55word"), ftp.getReplyString());
		ftp.logout();
		ftp.disconnect();
		boolean ran = false;
		for (int i = 0; i < 60 && !ran; i++) {
			ran = browser.get("/jobs/CompletedJobs.xhtml").text().contains(project);
			Thread.sleep(ran ? 0 : 1000);
		}
		page = browser.get("/triggers/ListTriggers.xhtml");
		browser.post(page, TableRows.action(page, name, "delete"));
		assertTrue(ran, "the trigger ran no job of " + project);
	}
}
