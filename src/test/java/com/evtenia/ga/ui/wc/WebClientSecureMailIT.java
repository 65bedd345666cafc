package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.ui.Browser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
 * which the sender was shown.
 */
class WebClientSecureMailIT {

	@Test
	void sendsAPackageThatTheRecipientDownloads() throws Exception {
		String reader = "reader" + System.nanoTime() + "@example.com";
		WebUserVO sender = WebClientSession.addWebUser("mail" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
		Browser browser = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);

		Browser.Page page = browser.get("/webclient/Compose.xhtml");
		assertEquals(200, page.status, page.text());
		page = browser.upload(page, "uploadFinished", "attachments", "first.txt", "one", "second.txt", "two");
		assertEquals(200, page.status, page.text());
		String files = page.document.select("#form\\:attachedFiles").text();
		assertTrue(files.contains("first.txt") && files.contains("second.txt"), page.text());

		page = browser.post(page, "next", "subject", "Figures", "unescapedMessage", "Here they are");
		assertEquals(1, page.document.select("#messages li").size(), page.body);
		assertNotNull(page.document.getElementById("form:next"), page.text());

		page = browser.post(page, "next", "toAddressList_hinput", reader);
		assertNotNull(page.document.getElementById("optionsForm:send"), page.text());
		page = browser.post(page, "send");
		assertTrue(page.url.endsWith("/webclient/Inbox.xhtml"), page.url + " " + page.text());
		Matcher password = Pattern.compile("password message: (\\S+)\\.").matcher(page.text());
		assertTrue(password.find(), page.text());

		String link = link(reader);
		Browser recipient = WebClientSession.browser();
		Browser.Page pkg = recipient.get(link);
		assertEquals(200, pkg.status, pkg.text());
		pkg = recipient.post(pkg, "submit", "password", password.group(1));
		assertTrue(pkg.text().contains("Figures") && pkg.text().contains("Here they are"), pkg.text());
		assertEquals("one", recipient.post(pkg, download(pkg, "first.txt")).body);
		assertEquals("two", recipient.post(pkg, download(pkg, "second.txt")).body);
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
		throw new AssertionError("no download of " + name + " in " + page.body);
	}
}
