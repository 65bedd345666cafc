package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.TestMailServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * Secure Mail as a web user sends it: a package with two files composed (the recipient missing
 * first), sent to an address as a password protected package (the default); the recipient opens it
 * from the link of its mail and downloads both files once it has given the package's password,
 * which the sender was shown, and replies; recipients from the contact chooser and files from
 * GoDrive and Secure Folders; drafts and templates; a request for files.
 */
class WebClientSecureMailIT {

	@Test
	void sendsAPackageThatTheRecipientDownloads() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			String reader = "reader" + System.nanoTime() + "@example.com";
			WebUserVO sender = WebClientSession.addWebUser("mail" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);

			Browser.Page page = browser.get("/webclient/Compose.xhtml");
			assertEquals(200, page.status, page.text());
			// Both files go up in one upload.
			page = browser.upload(page, "uploadFinished", "attachments", "first.txt", "one", "second.txt", "two");
			assertEquals(200, page.status, page.text());
			String files = page.document.select("#composeFormPanel\\:AttachedFilesTable").text();
			assertTrue(files.contains("first.txt") && files.contains("second.txt"), page.text());

			// Next without a recipient must show exactly one message and stay on Compose, where
			// its next button is still shown.
			page = browser.post(page, "next", "subject", "Figures", "unescapedMessage", "Here they are");
			assertEquals(1, page.document.select("#messages li").size(), page.body);
			assertNotNull(page.document.getElementById("composeFormPanel:next"), page.text());

			page = browser.post(page, "next", "toAddressList_hinput", reader);
			assertNotNull(page.document.getElementById("optionsForm:send"), page.text());
			// Allowing replies is what gives the recipient the reply button posted further down.
			page = browser.post(page, "send", "replyAllowed", "true");
			assertTrue(page.url.endsWith("/webclient/Inbox.xhtml"), page.url + " " + page.text());
			// After the send, the sender's page shows the generated password; group(1) is the run
			// of non-spaces before the period.
			Matcher password = Pattern.compile("The package password is (\\S+)\\. Give it to the recipients.").matcher(page.text());
			assertTrue(password.find(), page.text());

			// The link is built from the database rather than taken from the mail.
			String link = link(reader);
			Browser recipient = WebClientSession.browser();
			Browser.Page pkg = recipient.get(link);
			assertEquals(200, pkg.status, pkg.text());
			pkg = recipient.post(pkg, "submit", "password", password.group(1));
			assertTrue(pkg.text().contains("Figures") && pkg.text().contains("Here they are"), pkg.text());
			// download returns the id of the link whose text is the file name; posting it answers
			// with the file's content as the body.
			assertEquals("one", recipient.post(pkg, download(pkg, "first.txt")).body);
			assertEquals("two", recipient.post(pkg, download(pkg, "second.txt")).body);

			Browser.Page reply = recipient.post(pkg, "reply");
			reply = recipient.post(reply, "send", "subject", "Re: Figures", "unescapedMessage", "Thank you");
			assertTrue(reply.text().contains("The package was sent."), reply.text());
			assertInbox(browser, "Re: Figures");
		}
	}

	/**
	 * A package sent with a limit of 3 downloads: its recipient downloads the file three times, the
	 * page of its link showing the downloads left before each, and is offered no fourth.
	 */
	@Test
	void limitOfThreeGivesThreeDownloadsOfAFile() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			String reader = "limit" + System.nanoTime() + "@example.com";
			Browser browser = WebClientSession.signIn(
				WebClientSession.addWebUser("limit" + System.nanoTime(), user -> user.setSecureMailPermissions(1)).getName(), WebClientSession.PASSWORD);
			Browser.Page page = WebClientSession.sendLimitedPackage(browser, reader, "Limited", "once.txt", "three", 3);
			Matcher password = Pattern.compile("The package password is (\\S+)\\.").matcher(page.text());
			assertTrue(password.find(), page.text());

			Browser recipient = WebClientSession.browser();
			// Before each download the third cell of the files table must show 3, then 2, then 1
			// downloads left.
			for (String left : new String[] { "3", "2", "1" }) {
				Browser.Page pkg = recipient.post(recipient.get(link(reader)), "submit", "password", password.group(1));
				assertEquals(left, pkg.document.select("#form\\:files td").get(2).text(), pkg.text());
				assertEquals("three", recipient.post(pkg, download(pkg, "once.txt")).body);
			}
			Browser.Page pkg = recipient.post(recipient.get(link(reader)), "submit", "password", password.group(1));
			// After three downloads the package page offers no download link at all.
			assertTrue(pkg.document.select("#form\\:files a[id$=:download]").isEmpty(), pkg.text());
		}
	}

	/**
	 * Compose takes two recipients chosen in the contact chooser among the personal address book's
	 * contacts, a GoDrive file and a Secure Folders file through their attach dialogs; the package
	 * that reaches a recipient holds both files.
	 */
	@Test
	void composesWithTheContactChooserAndAttachDialogs() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			// GoDrive is enabled before the user who has permission for it is added.
			WebClientGoDriveIT.enableGoDrive();
			WebUserVO sender = WebClientSession.addWebUser("chooser" + System.nanoTime(), user -> {
				user.setSecureMailPermissions(1);
				user.setGoDrivePermission(true);
			});
			// The file is written straight into the user's home folder so the Secure Folders
			// dialog lists it.
			Files.writeString(new File(WebClientSession.homeFolder(sender), "report.txt").toPath(), "from folders");
			Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			String[] readers = { "ann" + System.nanoTime() + "@example.com", "ben" + System.nanoTime() + "@example.com" };
			for (String reader : readers) {
				Browser.Page book = browser.post(browser.get("/webclient/AddressBook.xhtml"), "addContact");
				browser.post(book, "saveContact", "contactName", "Reader", "contactEmail", reader);
			}
			browser.upload(browser.get("/webclient/godrive/GoDrive.xhtml"), "uploadFinished", "upload", "plan.txt", "from the drive");

			Browser.Page page = browser.post(browser.get("/webclient/Compose.xhtml"), "chooseContacts");
			Browser.Page dialog = browser.dialog(page);
			// The chooser's selection is the data-rk keys of both rows, joined by a comma.
			browser.post(dialog, "selectContacts", "contacts_selection",
				TableRows.row(dialog, readers[0]).attr("data-rk") + "," + TableRows.row(dialog, readers[1]).attr("data-rk"));
			page = browser.dialogReturn(page);
			// Both contacts must come back as selected recipients in Compose.
			assertEquals(2, page.document.select("#composeFormPanel\\:toAddressList_hinput option[selected]").size(), page.body);

			page = browser.post(page, "attachGoDriveFiles");
			dialog = browser.dialog(page);
			browser.post(dialog, "attachFiles", "files_selection", TableRows.row(dialog, "plan.txt").attr("data-rk"));
			// Each attach dialog is closed with dialogReturn before the next one is opened from
			// the Compose page.
			page = browser.post(browser.dialogReturn(page), "attachRemoteFiles");
			dialog = browser.dialog(page);
			browser.post(dialog, "attachFiles", "files_selection", TableRows.row(dialog, "report.txt").attr("data-rk"));
			page = browser.dialogReturn(page);
			String files = page.document.select("#composeFormPanel\\:AttachedFilesTable").text();
			assertTrue(files.contains("plan.txt") && files.contains("report.txt"), page.text());

			page = browser.post(page, "next", "subject", "Chosen", "unescapedMessage", "Both files");
			page = browser.post(page, "send");
			Matcher password = Pattern.compile("The package password is (\\S+)\\.").matcher(page.text());
			assertTrue(password.find(), page.text());
			mail.mailsTo(readers[1], 1);
			Browser recipient = WebClientSession.browser();
			// The second of the two recipients is checked; both files must reach him.
			Browser.Page pkg = recipient.post(recipient.get(link(readers[1])), "submit", "password", password.group(1));
			assertEquals("from the drive", recipient.post(pkg, download(pkg, "plan.txt")).body);
			assertEquals("from folders", recipient.post(pkg, download(pkg, "report.txt")).body);
		}
	}

	/**
	 * A package sent with a limit of 3 downloads, of which the recipient downloads its file from the
	 * link of its mail: the sender's package details (Sent Items > Details) show the downloads left
	 * of the file that the recipient's package page shows.
	 */
	@Test
	void senderSeesTheDownloadsLeftAfterADownload() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			String reader = "limited" + System.nanoTime() + "@example.com";
			WebUserVO sender = WebClientSession.addWebUser("limit" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			Browser.Page page = WebClientSession.sendLimitedPackage(browser, reader, "Limited", "counted.txt", "data", 3);
			Matcher password = Pattern.compile("The package password is (\\S+)\\.").matcher(page.text());
			assertTrue(password.find(), page.text());
			mail.mailsTo(reader, 1);

			Browser recipient = WebClientSession.browser();
			Browser.Page pkg = recipient.post(recipient.get(link(reader)), "submit", "password", password.group(1));
			assertEquals("data", recipient.post(pkg, download(pkg, "counted.txt")).body);
			// The package page is opened again so that it shows the count after the download.
			pkg = recipient.post(recipient.get(link(reader)), "submit", "password", password.group(1));
			// The last cell of the files table is the number of downloads left, which the sender's
			// details must show for the same file.
			String left = pkg.document.select("#form\\:files td").last().text();

			page = browser.get("/webclient/SentItems.xhtml");
			page = browser.post(page, page.document.selectFirst("a[id$=:view]").id());
			assertEquals("counted.txt " + left, page.document.select("#form\\:downloadsRemaining tbody tr").text(), page.text());
			// One download from a limit of 3 must leave fewer than 3.
			assertTrue(Integer.parseInt(left) < 3, pkg.text());
		}
	}

	/**
	 * A request for files sent to an address (not password protected, the default of requests):
	 * the recipient opens it from the link of its mail, uploads a file and sends it; the package
	 * with the file reaches the requester's inbox.
	 */
	@Test
	void requestsFilesThatTheRecipientSends() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			String supplier = "supplier" + System.nanoTime() + "@example.com";
			WebUserVO requester = WebClientSession.addWebUser("request" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser browser = WebClientSession.signIn(requester.getName(), WebClientSession.PASSWORD);

			Browser.Page page = browser.get("/webclient/ComposeRequestFiles.xhtml");
			// A request for files has no password by default, so the recipient's page opens from
			// the link without one.
			page = browser.post(page, "next", "subject", "The invoices", "unescapedMessage", "Please send them", "toAddressList_hinput", supplier);
			page = browser.post(page, "send");
			assertTrue(page.url.endsWith("/webclient/Inbox.xhtml"), page.url + " " + page.text());

			Browser recipient = WebClientSession.browser();
			Browser.Page request = recipient.get(link(supplier));
			assertTrue(request.text().contains("The invoices"), request.text());
			request = recipient.upload(request, "uploadFinished", "attachments", "invoice.txt", "42");
			assertTrue(request.document.select("#formPanel\\:AttachedFilesTable").text().contains("invoice.txt"), request.text());
			request = recipient.post(request, "send");
			assertTrue(request.text().contains("The files were sent."), request.text());
			assertInbox(browser, "The invoices");
		}
	}

	/**
	 * A certified delivery to a web user: the link of its mail (the site with the package id as "p") shows
	 * the sign-in page, and the sign-in opens the package.
	 */
	@Test
	void certifiedDeliveryLinkOpensThePackage() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			WebUserVO sender = WebClientSession.addWebUser("certified" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			WebUserVO reader = WebClientSession.addWebUser("reader" + System.nanoTime());
			Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			Browser.Page page = browser.post(browser.get("/webclient/Compose.xhtml"), "next", "subject", "For your eyes",
				"unescapedMessage", "Read this", "toAddressList_hinput", reader.getEmail(), "certifiedDelivery", "true");
			assertTrue(page.url.endsWith("/webclient/Inbox.xhtml"), page.url + " " + page.text());

			mail.mailsTo(reader.getEmail(), 1);
			// The certified link carries the package id as "p"; the test opens it at the site
			// root.
			Matcher link = Pattern.compile("\\?p=([\\w-]+)").matcher(mail.text());
			assertTrue(link.find(), mail.text());
			Browser recipient = WebClientSession.browser();
			page = recipient.get("/?p=" + link.group(1));
			assertTrue(page.document.getElementById("form:login") != null, page.url + " " + page.text());
			page = recipient.post(page, "login", "user", reader.getName(), "password", WebClientSession.PASSWORD);
			// After the sign-in the user lands on the package itself, not on the landing page.
			assertTrue(page.url.endsWith("/webclient/ViewInboxDetails.xhtml"), page.url + " " + page.text());
			assertTrue(page.text().contains("For your eyes") && page.text().contains("Read this"), page.text());
		}
	}

	/**
	 * A package saved as a draft is listed in Drafts and opens again in Compose with what was
	 * entered; a template saved from Templates is listed there and starts a new package with its
	 * subject.
	 */
	@Test
	void keepsDraftsAndTemplates() throws Exception {
		WebUserVO sender = WebClientSession.addWebUser("drafts" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
		Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);

		// Saving a draft ends on the Inbox, like a send.
		Browser.Page page = browser.post(browser.get("/webclient/Compose.xhtml"), "save", "subject", "Half done", "unescapedMessage", "To be finished");
		assertTrue(page.url.endsWith("/webclient/Inbox.xhtml"), page.url + " " + page.text());
		page = browser.get("/webclient/Drafts.xhtml");
		assertTrue(page.document.select("#form\\:packages").text().contains("Half done"), page.text());
		page = browser.post(page, page.document.selectFirst("a[id$=:edit]").id());
		assertEquals("Half done", page.document.select("#composeFormPanel\\:subject").val(), page.text());

		page = browser.post(browser.get("/webclient/Templates.xhtml"), "add");
		page = browser.post(page, "save", "templateName", "Monthly", "subject", "Monthly figures");
		assertTrue(page.document.select("#form\\:packages").text().contains("Monthly"), page.url + " " + page.text());
		page = browser.post(page, page.document.selectFirst("a[id$=:composeFrom]").id());
		assertEquals("Monthly figures", page.document.select("#composeFormPanel\\:subject").val(), page.text());
		assertNotNull(page.document.getElementById("composeFormPanel:next"), page.text());
	}

	/**
	 * Waits until the inbox of the signed-in web user lists a package with the subject given (the
	 * package mailer sends it to the mail server of the test in its own thread).
	 */
	private static void assertInbox(Browser browser, String subject) throws Exception {
		Browser.Page inbox = browser.get("/webclient/Inbox.xhtml");
		// The inbox is polled up to 40 times, 500 ms apart, about 20 seconds in all, before the
		// assertion fails.
		for (int i = 0; i < 40 && !inbox.document.select("#form\\:packages").text().contains(subject); i++) {
			Thread.sleep(500);
			inbox = browser.get("/webclient/Inbox.xhtml");
		}
		assertTrue(inbox.document.select("#form\\:packages").text().contains(subject), inbox.text());
	}

	/**
	 * The package link of the mail to the recipient, as the mailer builds it ("/pkg" with the
	 * recipient's id as its token), whether or not a mail server took the mail.
	 */
	private static String link(String recipient) throws Exception {
		try (Connection connection = RDBMSDataSource.getConnection();
				PreparedStatement query = connection.prepareStatement("select recipient_id from dpa_package_recipient where email_address=?")) {
			query.setString(1, recipient);
			try (ResultSet rows = query.executeQuery()) {
				assertTrue(rows.next(), "no recipient " + recipient);
				// The recipient id is URL-encoded as the token of "/pkg".
				return WebClientSession.url("/pkg?token=" + URLEncoder.encode(rows.getString(1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String download(Browser.Page page, String name) {
		for (Element link : page.document.select("#form\\:files a[id$=:download]")) {
			if (link.text().equals(name)) {
				return link.id();
			}
		}
		// A missing download link fails the test, with the page body in the message.
		throw new AssertionError("no download of " + name + " in " + page.body);
	}
}
