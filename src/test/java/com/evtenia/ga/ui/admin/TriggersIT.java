package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

/**
 * A trigger through its views: on a successful login whose user name equals one web user's, it
 * calls an imported project, and that user's FTP login runs the project. A
 * trigger without a name is refused.
 */
class TriggersIT {

	/** Event type "login successful", attribute "user name", comparison "equals", action "call project". */
	private static final String LOGIN_SUCCESSFUL = "102", USER_NAME = "100", EQUALS = "100", CALL_PROJECT = "6";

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
		page = browser.post(page, "addCondition");
		page = browser.post(page, "changeAttribute", "form:conditions:0:attributeId", USER_NAME);
		page = browser.post(page, "changeExpression", "form:conditions:0:expressionId", EQUALS);
		page = browser.post(page, "changeActionType", "actionType", CALL_PROJECT);

		Browser.Page refused = browser.post(page, "save", "name", "");
		assertTrue(refused.document.select("#form\\:messages li").size() > 0, refused.text());

		page = browser.post(refused, "saveAndFinish", "name", name, "form:conditions:0:value", user, "project", location,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD);
		assertTrue(page.url.endsWith("/triggers/ListTriggers.xhtml") || page.document.getElementById("form:add") != null,
			page.text());
		TableRows.row(page, name);

		FTPClient ftp = new FTPClient();
		ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
		assertTrue(ftp.login(user, "Trg-Pa55word"), ftp.getReplyString());
		ftp.logout();
		ftp.disconnect();
		for (int i = 0; i < 60; i++) {
			if (browser.get("/jobs/CompletedJobs.xhtml").text().contains(project)) {
				return;
			}
			Thread.sleep(1000);
		}
		throw new AssertionError("the trigger ran no job of " + project);
	}
}
