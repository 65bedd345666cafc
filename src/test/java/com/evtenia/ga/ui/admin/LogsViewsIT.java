package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.services.ServicePages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.ftp.FTPClient;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The admin screens of the audit logs (the job file audit log listing a project's FTP put), the
 * admin log (a changed setting shown from its old value to its new), the log settings (with the
 * syslog section of the SFTP audit log), the audit log rules,
 * reports, trading partners and AS4 message channels, run through their views as the first
 * administrator.
 */
class LogsViewsIT {

	/**
	 * The name of the input that the label with the given text is for.
	 */
	private static String field(Page page, String label) {
		// The whole label text must match, so "User" does not find "User name". The first matching
		// label wins.
		for (Element element : page.document.select("label")) {
			if (element.text().equals(label)) {
				return element.attr("for");
			}
		}
		throw new IllegalStateException("no label " + label + " in " + page.text());
	}

	@Test
	void ftpAuditLogIsSearchedByUserAndAnUploadOpens() throws Exception {
		// Started here because the FTP port is read before any admin sign-in.
		LicensedServer.start();
		long time = System.currentTimeMillis();
		String name = "ftplog" + time;
		// A web user with only the FTP service, stamped so the rows found belong to this run.
		TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP);
		FTPClient ftp = new FTPClient();
		ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
		try {
			assertTrue(ftp.login(name, "Ftp-Pa55word"), ftp.getReplyString());
			// Passive mode opens the data connections from the client side.
			ftp.enterLocalPassiveMode();
			assertTrue(ftp.makeDirectory("inbound"), ftp.getReplyString());
			assertTrue(ftp.storeFile("inbound/report.txt", new ByteArrayInputStream("totals".getBytes(StandardCharsets.UTF_8))),
				ftp.getReplyString());
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
		// An unknown user's failed login gives the audit log a row that the search for the first
		// user must not show.
		FTPClient wrong = new FTPClient();
		wrong.connect("localhost", LicensedServer.port("config/ftp.xml"));
		assertFalse(wrong.login("stranger" + time, "not the password"));
		wrong.disconnect();

		Browser browser = AdminSession.signedIn();
		Page log = browser.get("/logs/auditlogs/GFTPAuditLog.xhtml");
		Page found = browser.post(log, "search", field(log, "User"), name);
		assertTrue(TableRows.has(found, name), found.text());
		assertFalse(found.text().contains("stranger" + time), found.text());
		// The upload row is picked by its "Upload" text; its details must name the stored file.
		Page details = browser.post(found, TableRows.action(found, "Upload", "viewAuditLog"));
		assertTrue(details.text().contains("Audit Log Details"), details.text());
		assertTrue(details.text().contains("report.txt"), details.text());
		Page back = browser.post(details, "done");
		assertTrue(back.url.endsWith("/logs/auditlogs/GFTPAuditLog.xhtml"), back.url);

		log = browser.get("/logs/auditlogs/GFTPAuditLog.xhtml");
		// Searching for the unknown user finds the failed login with its error text.
		Page failed = browser.post(log, "search", field(log, "User"), "stranger" + time);
		assertTrue(failed.text().contains("Invalid user and/or password"), failed.text());
		assertFalse(TableRows.has(failed, name), failed.text());
	}

	@Test
	void projectFtpPutIsListedInTheJobFileAuditLog() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "jobftp" + System.currentTimeMillis();
		// add returns the user's folder. The project's put targets /inbound, so that folder must
		// exist beforehand.
		new File(TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP), "inbound").mkdir();
		Path source = Files.writeString(Files.createTempDirectory("it-put").resolve(name + ".txt"), "sent by a project");
		String project = TestProjects.add("/" + name, "FtpPut", "<project name=\"FtpPut\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><ftp host=\"localhost\" port=\"" + LicensedServer.port("config/ftp.xml") + "\" user=\"" + name
			+ "\" password=\"Ftp-Pa55word\"><put sourceFile=\"" + source + "\" destDir=\"/inbound\"/></ftp></module></project>");
		// The project must succeed before its audit row is looked for.
		assertEquals("Successful", TestProjects.run(project));

		Page log = browser.get("/logs/auditlogs/JobFileAuditLog.xhtml");
		Page found = browser.post(log, "search", field(log, "Source file name"), name + ".txt");
		// One cell of the row must read exactly "S".
		assertTrue(TableRows.row(found, "FTP Put").children().eachText().contains("S"), found.text());
	}

	@Test
	void ftpPutScannedWithoutAnIcapServerIsListedInTheAntivirusAuditLog() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "avftp" + System.currentTimeMillis();
		new File(TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP), "inbound").mkdir();
		// no ICAP server listens on port 1, and the rule for an unreachable server allows the file
		Page page = browser.post(browser.get("/admin/IcapSettings.xhtml"), "save", "enabled", "true",
			"icapUrl", "icap://localhost:1/avscan", "unreachableRule", "A");
		assertTrue(page.text().contains("The antivirus (ICAP) settings were saved."), page.text());
		// The ICAP setting is on for the whole server from here on, so the finally block turns it
		// off again.
		try {
			FTPClient ftp = new FTPClient();
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			assertTrue(ftp.login(name, "Ftp-Pa55word"), ftp.getReplyString());
			ftp.enterLocalPassiveMode();
			assertTrue(ftp.storeFile("inbound/" + name + ".txt", new ByteArrayInputStream("scan me".getBytes(StandardCharsets.UTF_8))),
				ftp.getReplyString());
			ftp.disconnect();
		} finally {
			// Runs even when the upload failed, so later uploads are not sent to the scanner.
			browser.post(browser.get("/admin/IcapSettings.xhtml"), "save", "enabled", null);
		}

		// the antivirus audit log writes its rows from a queue of its own
		Page log = browser.get("/logs/auditlogs/AntivirusAuditLog.xhtml");
		// Waits up to ten seconds for the row to be written.
		for (int i = 0; i < 10 && !TableRows.has(log, name + ".txt"); i++) {
			Thread.sleep(1000);
			log = browser.get("/logs/auditlogs/AntivirusAuditLog.xhtml");
		}
		// The unreachable rule let the file through, and its row still records that the server was
		// not reached.
		assertTrue(TableRows.row(log, name + ".txt").children().eachText().contains("The antivirus server could not be reached."), log.text());
		Page service = browser.post(log, TableRows.action(log, name + ".txt", "viewServiceAuditLog"));
		// The linked service audit row names the FTP user.
		assertTrue(service.text().contains("User " + name), service.text());
	}

	/**
	 * The id of the audit log tree's link with the given label.
	 */
	private static String treeLink(Page page, String label) {
		// Tree link ids end in ":navigateTo"; the label picks one of them, and the first match
		// wins.
		return page.document.select("a[id$=:navigateTo]").stream().filter(a -> a.text().equals(label)).findFirst()
			.orElseThrow(() -> new IllegalStateException("no tree link " + label + " in " + page.text())).id();
	}

	@Test
	void globalSearchFindsAFailedLoginOnceIndexedAndTheTreeLeadsToTheOtherLogs() throws Exception {
		LicensedServer.start();
		String name = "search" + System.currentTimeMillis();
		FTPClient wrong = new FTPClient();
		wrong.connect("localhost", LicensedServer.port("config/ftp.xml"));
		// Only a failed login is made, so the search can find nothing but that row.
		assertFalse(wrong.login(name, "not the password"));
		wrong.disconnect();

		Browser browser = AdminSession.signedIn();
		// the global index takes in new audit rows once a minute
		Page search = browser.get("/logs/GlobalSearch.xhtml?u=" + name);
		// 30 tries 5 seconds apart wait 150 seconds, more than two index runs.
		for (int i = 0; i < 30 && !TableRows.has(search, name); i++) {
			Thread.sleep(5000);
			search = browser.get("/logs/GlobalSearch.xhtml?u=" + name);
		}
		assertTrue(TableRows.has(search, name), search.text());
		Page details = browser.post(search, TableRows.action(search, "Failed", "viewResult"));
		assertTrue(details.text().contains("Invalid user and/or password"), details.text());
		Page back = browser.post(details, "done");
		assertTrue(back.url.endsWith("/logs/GlobalSearch.xhtml") || back.text().contains("Search Audit Logs"), back.url);

		// The tree is followed from page to page, each step posting from the page the last one
		// reached.
		Page server = browser.post(search, treeLink(search, "System"));
		assertTrue(server.url.endsWith("/logs/DisplayServerLog.xhtml"), server.url);
		assertTrue(server.text().contains("goanywhere.log"), server.text());
		Page triggers = browser.post(server, treeLink(server, "Triggers"));
		assertTrue(triggers.url.endsWith("/logs/triggers/TriggerLog.xhtml"), triggers.url);
		Page sla = browser.post(triggers, treeLink(triggers, "Service level agreements"));
		assertTrue(sla.url.endsWith("/logs/ServiceLevelAgreementsLog.xhtml"), sla.url);
	}

	@Test
	void adminLogListsTheSignInAndAnEntryOpens() throws Exception {
		Browser browser = AdminSession.signedIn();
		// Changing a log setting gives the admin log an entry to open.
		browser.post(browser.get("/logs/LogManager.xhtml"), "update", "ftpDaysToKeepAuditLogs", "61");
		// the page searches the default date range when it opens
		Page found = browser.get("/logs/AdminLog.xhtml");
		// The entry is picked by the quoted settings name in its row.
		Page details = browser.post(found, TableRows.action(found, "'Log Manager Settings'", "viewAuditLog"));
		assertTrue(details.text().contains("Admin Log Details"), details.text());
		assertTrue(details.text().contains(AdminSession.USER_NAME), details.text());
		assertTrue(details.text().contains("admin modified 'Log Manager Settings'"), details.text());
		Page back = browser.post(details, "done");
		assertTrue(back.url.endsWith("/logs/AdminLog.xhtml"), back.url);

		// An admin user with no entries gets the empty message, not an error.
		Page none = browser.post(browser.get("/logs/AdminLog.xhtml"), "search", "adminUser", "no such admin");
		assertTrue(none.text().contains("No log entries found."), none.text());
	}

	@Test
	void adminLogShowsAChangedSettingFromItsOldValueToItsNew() throws Exception {
		Browser browser = AdminSession.signedIn();
		// The base-36 stamp keeps both names short while making them unique to this run.
		String run = Long.toString(System.currentTimeMillis(), 36), before = "Env A " + run, after = "Env B " + run;
		// Two saves, so the second save's entry holds before as the old value and after as the
		// new.
		for (String name : new String[] { before, after }) {
			ServicePages.saveGlobalSettings(browser, "environmentName", name);
		}
		Page found = browser.get("/logs/AdminLog.xhtml");
		// The entry is found by this run's new value, so no entry of an earlier run is opened.
		Page details = browser.post(found, TableRows.containing(found, "New Value: " + after, "viewAuditLog"));
		Element row = TableRows.row(details, "System name");
		// The details row's second cell holds the old value and its third cell the new one.
		assertEquals(before, row.child(1).text(), details.text());
		assertEquals(after, row.child(2).text(), details.text());
	}

	@Test
	void logSettingsAreSavedAndAnEmptyLogsDirectoryIsRefused() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page saved = browser.post(browser.get("/logs/LogManager.xhtml"), "update", "daysToKeepAdminAuditLogs", "45");
		assertTrue(saved.text().contains("log settings were saved."), saved.text());
		// Reloaded, so the value checked comes from the saved settings, not the posted form.
		assertTrue(browser.get("/logs/LogManager.xhtml").document.getElementById("form:daysToKeepAdminAuditLogs").val().equals("45"));
		Page refused = browser.post(browser.get("/logs/LogManager.xhtml"), "update", "logsDirectory", "");
		assertTrue(refused.text().contains("Enter the logs folder."), refused.text());
	}

	@Test
	void sftpAuditLogSyslogSectionIsKept() throws Exception {
		Browser browser = AdminSession.signedIn();
		try {
			// the sections are saved while syslog and its structured data are on
			browser.post(browser.get("/logs/LogManager.xhtml"), "update", "syslogEnabled", "true", "syslogHost", "localhost",
				"syslogPort", "5514", "structuredDataEnabled", "true",
				"form:sftpData_target", "user_name", "form:sftpData_target", "remote_ip");
			// The picklist keeps the fields in the order they were posted.
			assertEquals("[user_name, remote_ip]", browser.get("/logs/LogManager.xhtml").document
				.select("[id=form:sftpData] .ui-picklist-target li").eachAttr("data-item-value").toString());
		} finally {
			// Syslog is turned off again, so later tests send nothing to port 5514.
			browser.post(browser.get("/logs/LogManager.xhtml"), "update", "syslogEnabled", null);
		}
	}

	/**
	 * Syslog saved on the Log manager page is sent to at once, with the application name just set.
	 */
	@Test
	void syslogSavedOnTheLogManagerPageGetsTheNextSignIn() throws Exception {
		Browser browser = AdminSession.signedIn();
		// Port 0 lets the system pick a free port. Bound to loopback, the socket hears only this
		// machine.
		try (DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// A receive that gets no datagram for 10 seconds throws, failing the test instead of
			// hanging it.
			syslog.setSoTimeout(10000);
			String name = "it" + System.nanoTime();
			Page saved = browser.post(browser.get("/logs/LogManager.xhtml"), "update", "syslogEnabled", "true", "syslogHost", "localhost",
				"syslogPort", String.valueOf(syslog.getLocalPort()), "syslogProtocol", "UDP", "syslogIdent", name,
				"structuredDataEnabled", null);
			assertTrue(saved.text().contains("log settings were saved."), saved.text());
			// A new sign-in after the save is the event that must be sent.
			AdminSession.signedIn();
			String datagram;
			// Datagrams from other events are skipped until the admin sign-in arrives.
			do {
				// A datagram longer than 8192 bytes is cut off at that length.
				DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
				syslog.receive(packet);
				datagram = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			} while (!datagram.contains("[Admin]") || !datagram.contains("logged in"));
			// The ident set on the page stands between spaces in the message.
			assertTrue(datagram.contains(" " + name + " "), datagram);
		} finally {
			browser.post(browser.get("/logs/LogManager.xhtml"), "update", "syslogEnabled", null);
		}
	}

	@Test
	void auditLogRuleIsAddedEditedAndDeletedAndNeedsAName() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page add = browser.post(browser.get("/logs/ManageAuditLogEventFilters.xhtml"), "add");
		// The empty name is refused on the add view, so the named filter is posted from that same
		// page.
		Page unnamed = browser.post(add, "save", "filterName", "");
		assertTrue(unnamed.text().contains("Enter a name for the event filter."), unnamed.text());
		Page saved = browser.post(unnamed, "save", "filterName", "Monitor probe", "ipAddressOption", "S", "ipAddress", "10.9.8.7");
		assertTrue(saved.url.endsWith("/logs/ManageAuditLogEventFilters.xhtml"), saved.url);
		assertTrue(TableRows.has(saved, "Monitor probe"), saved.text());

		Page edit = browser.post(saved, TableRows.action(saved, "Monitor probe", "edit"));
		Page edited = browser.post(edit, "save", "filterName", "Monitor probes");
		assertTrue(TableRows.has(edited, "Monitor probes"), edited.text());
		Page deleted = browser.post(edited, TableRows.action(edited, "Monitor probes", "delete"));
		assertFalse(TableRows.has(deleted, "Monitor probes"), deleted.text());
	}

	@Test
	void reportRunsAsPdf() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page reports = browser.get("/reports/Reports.xhtml");
		// The report link is picked by its text; get() fails the test when no such report is
		// listed.
		Element report = reports.document.select("a[id$=:reportClicked]").stream()
			.filter(a -> a.text().contains("Blacklisted IP")).findFirst().get();
		Page chosen = browser.post(reports, report.id());
		Page pdf = browser.post(chosen, "runReport");
		// A PDF body starts with "%PDF". On failure, only the first 300 characters are shown.
		assertTrue(pdf.body.startsWith("%PDF"), pdf.body.substring(0, Math.min(300, pdf.body.length())));
	}

	@Test
	void partnerIsAddedEditedCopiedAndDeletedAndNamesAreUnique() throws Exception {
		Browser browser = AdminSession.signedIn();
		// The stamp keeps partner names unique across runs, since a taken name is refused.
		String acme = "Acme" + System.currentTimeMillis();
		Page add = browser.post(browser.get("/partner/ListPartners.xhtml"), "add");
		Page saved = browser.post(add, "save", "name", acme, "description", "Acme Corp", "tradingPartnerId", "ACME01");
		assertTrue(saved.url.endsWith("/partner/ListPartners.xhtml"), saved.text());
		assertTrue(TableRows.has(saved, "Acme Corp"), saved.text());
		// A second partner with a taken name stays on the configure view.
		Page duplicate = browser.post(browser.post(saved, "add"), "save", "name", acme);
		assertTrue(duplicate.url.endsWith("/partner/ConfigurePartner.xhtml"), duplicate.url);

		Page list = browser.get("/partner/ListPartners.xhtml");
		Page edit = browser.post(list, TableRows.action(list, acme, "edit"));
		Page edited = browser.post(edit, "save", "description", "Acme Widgets");
		assertTrue(TableRows.has(edited, "Acme Widgets"), edited.text());
		Page view = browser.post(edited, TableRows.action(edited, acme, "view"));
		assertTrue(view.text().contains("ACME01"), view.text());
		list = browser.get("/partner/ListPartners.xhtml");
		// The copy is named "Copy of" plus the original's name and is saved as it comes.
		Page copied = browser.post(browser.post(list, TableRows.action(list, acme, "copy")), "save");
		assertTrue(TableRows.has(copied, "Copy of " + acme), copied.text());
		Page deleted = browser.post(copied, TableRows.action(copied, "Copy of " + acme, "delete"));
		assertFalse(TableRows.has(deleted, "Copy of " + acme), deleted.text());
		// The original is deleted last, from the list that the copy's deletion returned.
		deleted = browser.post(deleted, TableRows.action(deleted, acme, "delete"));
		assertFalse(TableRows.has(deleted, acme), deleted.text());
	}

	@Test
	void as4MessageChannelIsAddedEditedAndDeletedAndNamesAreUnique() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page add = browser.post(browser.get("/as4/ListMessageChannels.xhtml"), "addMessageChannel");
		// The name is fixed, so only the deletion at the end lets the next run add it again.
		Page saved = browser.post(add, "save", "name", "orders", "description", "Order messages");
		assertTrue(saved.url.endsWith("/as4/ListMessageChannels.xhtml"), saved.text());
		assertTrue(TableRows.has(saved, "Order messages"), saved.text());
		Page duplicate = browser.post(browser.post(saved, "addMessageChannel"), "save", "name", "orders");
		assertTrue(duplicate.text().contains("orders"), duplicate.text());
		assertTrue(duplicate.url.endsWith("/as4/ConfigureMessageChannel.xhtml"), duplicate.url);

		Page list = browser.get("/as4/ListMessageChannels.xhtml");
		Page edited = browser.post(browser.post(list, TableRows.action(list, "orders", "editMessageChannel")), "save",
			"description", "Purchase orders");
		assertTrue(TableRows.has(edited, "Purchase orders"), edited.text());
		Page messages = browser.post(edited, TableRows.action(edited, "orders", "manageMessages"));
		// A new channel has no messages yet.
		assertTrue(messages.text().contains("No messages found"), messages.text());
		list = browser.get("/as4/ListMessageChannels.xhtml");
		Page deleted = browser.post(list, TableRows.action(list, "orders", "deleteMessageChannel"));
		assertFalse(TableRows.has(deleted, "orders"), deleted.text());
	}
}
