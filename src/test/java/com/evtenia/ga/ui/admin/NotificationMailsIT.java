package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.TestMailServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.subethamail.wiser.WiserMessage;

/**
 * Notifications mailed through the email templates of the home folder to an SMTP server of the
 * test on this machine: a failed scheduled job, a failed job of a monitor, and the new account
 * and password mails of a web user added with "email password".
 */
class NotificationMailsIT {

	/**
	 * One SMTP server serves every test in the class. It is started once before them all and
	 * closed after them all.
	 */
	private static TestMailServer smtp;

	@TempDir
	Path folder;

	@BeforeAll
	static void start() throws Exception {
		// The address given here is the envelope sender that the scheduled-job test checks.
		smtp = new TestMailServer("mft@localhost");
	}

	@AfterAll
	static void stop() {
		smtp.close();
	}

	private static String failing(String folder, String name) throws Exception {
		// The PGP task names input and key ring files in a folder the test never fills, so every
		// run of this project fails and sends the failure mail.
		return TestProjects.add(folder, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><pgpEncrypt label=\"Encrypt\" inputFile=\"" + folder + "/none.txt\" outputFile=\""
			+ folder + "/none.pgp\" publicKeyRingFile=\"" + folder + "/none.pkr\"/></module></project>");
	}

	@Test
	void failedScheduledJobIsMailed() throws Exception {
		Browser admin = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String broken = "Broken" + stamp;
		String project = failing("/MailSched" + stamp, broken);
		String name = "Failing " + stamp;
		Browser.Page page = admin.post(admin.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		page = admin.post(page, "save", "name", name, "project", project, "password", AdminSession.PASSWORD,
			"onFailureEmails", "jobs@localhost");
		// Runs the schedule now instead of waiting for its time.
		page = admin.post(page, TableRows.action(page, name, "executeSchedule"));

		// Only the first mail to this address is checked.
		WiserMessage mail = smtp.mailsTo("jobs@localhost", 1).get(0);
		assertEquals("mft@localhost", mail.getEnvelopeSender());
		// The subject is matched as a regular expression. The project name is only letters and
		// digits, so it needs no escaping.
		assertTrue(mail.getMimeMessage().getSubject().matches("Job \\d+ \\(" + broken + "\\) failed"),
			mail.getMimeMessage().getSubject());
		assertTrue(TestMailServer.text(mail).contains("A scheduled job failed."));
	}

	@Test
	void failedMonitorJobIsMailed() throws Exception {
		Browser admin = AdminSession.signedIn();
		long stamp = System.currentTimeMillis();
		String broken = "OnFileBroken" + stamp;
		String project = failing("/MailMonitor" + stamp, broken);
		String name = "Mailing watch " + stamp;
		// The day number is from 1 (Sunday) to 7 (Saturday), so the monitor fires today.
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		Browser.Page page = admin.post(admin.get("/monitors/ListMonitors.xhtml"), "addMonitor");
		page = admin.post(page, "save", "name", name, "folderLocation", folder.toString(), "fileEventType", "created",
			"frequency", "5", "frequencyType", "S", "daysToFire", today, "project", project, "runUser",
			AdminSession.USER_NAME, "password", AdminSession.PASSWORD, "onFailureEmailListAttribute", "monitor@localhost");
		TableRows.row(page, name);
		try {
			// Waits past the first 5-second check so the file counts as created while the monitor
			// is watching.
			Thread.sleep(7000);
			Files.writeString(folder.resolve("arrived.txt"), "a file\n");
			WiserMessage mail = smtp.mailsTo("monitor@localhost", 1).get(0);
			assertTrue(mail.getMimeMessage().getSubject().matches("Job \\d+ \\(" + broken + "\\) failed"),
				mail.getMimeMessage().getSubject());
			assertTrue(TestMailServer.text(mail).contains("A monitor job failed."));
		} finally {
			// the monitor would watch the test's folder every five seconds for the later tests
			Browser.Page list = admin.get("/monitors/ListMonitors.xhtml");
			admin.post(list, TableRows.action(list, name, "deleteMonitor"));
		}
	}

	@Test
	void newWebUserGetsItsAccountAndPasswordMails() throws Exception {
		Browser admin = AdminSession.signedIn();
		String name = "mailed" + System.currentTimeMillis();
		// adding a web user needs a web user template
		Browser.Page page = admin.post(admin.get("/security/webusers/ListWebUserTemplates.xhtml"), "addWebUserTemplate");
		// A template is added so the web user below has one to use.
		admin.post(page, "addWebUserTemplate", "name", "Mailed users " + name, "servicePermissions", "1");
		page = admin.post(admin.get("/security/webusers/ListWebUsers.xhtml"), "addWebUser");
		// With generatePassword 0 the typed password is the one expected in the second mail, and
		// emailPassword on asks for it to be mailed.
		page = admin.post(page, "addWebUser", "name", name, "firstName", "Nea", "lastName", "Mail", "email",
			name + "@localhost", "generatePassword", "0", "password", "Mailed-2026", "password2", "Mailed-2026",
			"emailPassword", "on");
		assertTrue(page.text().contains(name), page.text());

		// Two mails are expected, in this order: the account mail first and the password mail
		// second.
		List<WiserMessage> mails = smtp.mailsTo(name + "@localhost", 2);
		String account = TestMailServer.text(mails.get(0));
		assertEquals("Your new account", mails.get(0).getMimeMessage().getSubject());
		assertTrue(account.contains(name), account);
		String password = TestMailServer.text(mails.get(1));
		assertTrue(password.contains("Mailed-2026"), password);
	}
}
