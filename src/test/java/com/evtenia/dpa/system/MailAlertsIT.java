package com.evtenia.dpa.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.scheduler.JVMMemoryMonitor;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TestMailServer;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.subethamail.wiser.WiserMessage;

/**
 * System alerts mailed through the program's mail server settings and the email templates of
 * its home folder, to an SMTP server of the test on this machine; a web user deactivated by failed
 * logins is mailed to the addresses its alert names on the alerts page.
 */
class MailAlertsIT {

	/**
	 * One SMTP server serves every test in the class and is closed once after them.
	 */
	private static TestMailServer smtp;

	@BeforeAll
	static void start() throws Exception {
		smtp = new TestMailServer("mft@localhost");
	}

	@AfterAll
	static void stop() {
		smtp.close();
	}

	@Test
	void startAndMemoryAlertsAreMailed() throws Exception {
		Browser admin = AdminSession.signedIn();
		// The threshold is set high so that the memory check below finds less memory available
		// than it, and alerts.
		Browser.Page alerts = admin.post(admin.get("/admin/SystemAlerts.xhtml"), "save", "systemAlertsEnabled", "on",
			"addEmailOptGoAnywhereStarted", "on", "addEmailsGoAnywhereStarted", "started@localhost",
			"addEmailOptJVMMemory", "on", "addEmailsJVMMemory", "memory@localhost", "JVMMemoryThreshold", "99999");
		assertEquals(200, alerts.status, alerts.text());

		SystemAlertWorker.getInstance().alertGoAnywhereStarted();
		WiserMessage started = smtp.mailsTo("started@localhost", 1).get(0);
		// The alert must be sent from the address the test mail server was made with.
		assertEquals("mft@localhost", started.getEnvelopeSender());
		assertTrue(started.getMimeMessage().getSubject().length() > 0);

		// the memory monitor's scheduled check: less memory available than the threshold
		JVMMemoryMonitor.getInstance().run();
		String body = TestMailServer.text(smtp.mailsTo("memory@localhost", 1).get(0));
		// The body must give the maximum heap in megabytes: 2147483648 bytes gives 2048.
		assertTrue(body.contains(String.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024))), body);
	}

	@Test
	void webUserDeactivatedByFailedLoginsIsMailed() throws Exception {
		Browser admin = AdminSession.signedIn();
		Browser.Page alerts = admin.post(admin.get("/admin/SystemAlerts.xhtml"), "save", "systemAlertsEnabled", "on",
			"addEmailOptWebUserDeactivated", "on", "addEmailsWebUserDeactivated", "locked@localhost,audit@localhost");
		assertTrue(alerts.text().contains("The system alert settings were saved."), alerts.text());
		Browser.Page security = admin.get("/security/WebUserSecuritySettings.xhtml");
		// The current limit is read first so that finally can put it back. Otherwise the server
		// would keep a limit of 2 for the other tests.
		String attempts = security.document.getElementById("form:maxLoginAttempts").val();
		admin.post(security, "save", "maxLoginAttempts", "2");
		try {
			// The nanoTime suffix gives a new user name on each run.
			WebUserVO user = WebClientSession.addWebUser("locked" + System.nanoTime());
			// Two failed logins, each from a fresh browser, reach the limit of 2 and deactivate
			// the user.
			for (int i = 0; i < 2; i++) {
				Browser browser = WebClientSession.browser();
				browser.post(browser.get("/webclient/Login.xhtml"), "login", "user", user.getName(), "password", "not-it");
			}
			WiserMessage mail = smtp.mailsTo("audit@localhost", 1).get(0);
			String subject = mail.getMimeMessage().getSubject();
			// after the subject prefix that the alerts page may set
			assertTrue(subject.endsWith("Web user " + user.getName() + " deactivated"), subject);
			// The other address in the comma-separated list must get the mail too.
			smtp.mailsTo("locked@localhost", 1);
		} finally {
			admin.post(admin.get("/security/WebUserSecuritySettings.xhtml"), "save", "maxLoginAttempts", attempts);
		}
	}
}
