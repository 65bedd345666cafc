package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.ConditionVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.triggers.Attribute;
import com.evtenia.dpa.services.triggers.Condition;
import com.evtenia.dpa.services.triggers.TriggerExpression;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

/**
 * A trigger through its views: on a successful login of one web user (a condition on the event's
 * user name) it calls an imported project, and that user's FTP login runs the project; a condition
 * without an attribute, and one without a value, are refused; the trigger's log lists the run. The
 * trigger is promoted to this same server (with a wrong password it is refused). A condition
 * value holding an apostrophe is saved and matches as typed.
 */
class TriggersIT {

	/** Event type "login successful", action "call project", attribute "event.userName", expression "equals". */
	private static final String LOGIN_SUCCESSFUL = "102", CALL_PROJECT = "6", USER_NAME = "100", EQUALS = "100";

	/** Attribute "event.user.description", expression "contains". */
	private static final String USER_DESCRIPTION = "103", CONTAINS = "106";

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

		page = browser.post(refused, "form:conditions:0:changeAttribute", "form:conditions:0:attributeId", USER_NAME);
		assertTrue(page.document.select("[id=form:conditions:0:expressionId] option").eachText().contains("equals"), page.text());
		page = browser.post(page, "form:conditions:0:changeExpression", "form:conditions:0:expressionId", EQUALS);
		Browser.Page noValue = browser.post(page, "saveAndFinish", "name", name, "project", location,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD);
		assertTrue(noValue.document.select("#form\\:messages li").text().contains("Condition Value"), noValue.text());
		page = browser.post(noValue, "saveAndFinish", "name", name, "project", location,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD, "form:conditions:0:value", user);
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
		assertTrue(ran, "the trigger ran no job of " + project);
		page = browser.get("/triggers/ListTriggers.xhtml");
		page = browser.post(page, TableRows.action(page, name, "history"));
		assertTrue(TableRows.row(page, name).text().contains("Successful"), page.text());

		page = browser.get("/triggers/ListTriggers.xhtml");
		page = browser.post(page, TableRows.action(page, name, "promote"));
		String server = LicensedServer.adminUrl("/");
		Browser.Page wrong = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", "wrong");
		assertTrue(wrong.text().contains("The user name, password or passcode was not accepted."), wrong.text());
		page = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", AdminSession.PASSWORD, "replaceTargetTriggers", "true");
		assertTrue(page.text().contains("Trigger " + name + " was promoted."), page.text());

		page = browser.get("/triggers/ListTriggers.xhtml");
		browser.post(page, TableRows.action(page, name, "delete"));
	}

	@Test
	void aConditionValueWithAnApostropheIsSavedAndMatches() throws Exception {
		Browser browser = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String project = "OnDescription" + stamp;
		String location = TestProjects.succeeding("/TriggerQuote" + stamp, project);
		String user = "trq" + stamp;
		WebUserVO vo = TestWebUsers.user(user, "Trg-Pa55word", ServicePermission.GFTP);
		vo.setDescription("Team of O'Brien");
		TestWebUsers.add(vo);
		String name = "On description " + stamp;

		Browser.Page page = browser.post(browser.get("/triggers/ListTriggers.xhtml"), "add", "addTriggerEventTypeId", LOGIN_SUCCESSFUL);
		page = browser.post(page, "changeActionType", "actionType", CALL_PROJECT);
		page = browser.post(page, "addCondition");
		page = browser.post(page, "form:conditions:0:changeAttribute", "form:conditions:0:attributeId", USER_DESCRIPTION);
		page = browser.post(page, "form:conditions:0:changeExpression", "form:conditions:0:expressionId", CONTAINS);
		page = browser.post(page, "saveAndFinish", "name", name, "project", location,
			"runUser", AdminSession.USER_NAME, "password", AdminSession.PASSWORD, "form:conditions:0:value", "O'Brien");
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
		assertTrue(ran, "the trigger ran no job of " + project);

		page = browser.get("/triggers/ListTriggers.xhtml");
		browser.post(page, TableRows.action(page, name, "delete"));
	}

	@Test
	void aFileSizeAboveTwoGigabytesIsAValidConditionValue() throws Exception {
		LicensedServer.start();
		ConditionVO vo = new ConditionVO();
		vo.setAttributeId(Attribute.EVENT_FILE_SIZE.getId());
		vo.setExpressionId(TriggerExpression.GREATER_THAN.getId());
		vo.setValue("3000000000");
		new Condition(vo, Locale.ENGLISH).validate(false);
	}

	@Test
	void importFromTheComputerReadsTheFile() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/triggers/ImportTrigger.xhtml");
		assertTrue(browser.upload(page, "importTrigger", "pcFile").text().contains("Select the file to import."));
		Browser.Page junk = browser.upload(page, "importTrigger", "pcFile", "trigger.xml", "no trigger");
		assertTrue(junk.text().contains("The trigger could not be imported:"), junk.text());
	}
}
