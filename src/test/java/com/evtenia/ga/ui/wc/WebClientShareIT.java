package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.TestMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * A web user shares a file of Secure Folders with another web user by e-mail address; the other
 * user gets the mail with its accept link, opens it, signs in, which accepts the share, and
 * downloads the file from Secure Folders. The mail goes to a mail server of the test on this machine.
 */
class WebClientShareIT {

	@Test
	void sharesAFileWithAnotherUser() throws Exception {
		// The try closes the mail server when the test ends, whether it passes or fails.
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			share(mail);
		}
	}

	private void share(TestMailServer mail) throws Exception {
		WebUserVO owner = WebClientSession.addWebUser("owner" + System.nanoTime());
		WebUserVO friend = WebClientSession.addWebUser("friend" + System.nanoTime());
		// The file is written straight into the owner's home folder, so Secure Folders lists it as
		// /plan.txt.
		Files.writeString(new File(WebClientSession.homeFolder(owner), "plan.txt").toPath(), "the plan", StandardCharsets.UTF_8);

		Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.get("/webclient/WebClient.xhtml");
		page = browser.post(page, TableRows.action(page, "plan.txt", "shareFile"));
		assertTrue(page.text().contains("Share /plan.txt"), page.text());
		// The form's own value for this permission input is sent back unchanged, and it grants the
		// download the friend makes below.
		Element download = page.document.selectFirst("input[name=form:filePermissions]");
		page = browser.post(page, "share", "toAddressList_hinput", friend.getEmail(), "subject", "The plan",
			"message", "Have a look", "filePermissions", download.val());
		assertTrue(page.url.endsWith("/webclient/WebClient.xhtml"), page.url + " " + page.text());
		assertTrue(mail.text().contains(friend.getEmail()), mail.text());

		// A fresh browser with no session, so the accept link first leads to the login page.
		Browser other = WebClientSession.browser();
		page = other.get(link(mail.text()));
		assertTrue(page.url.contains("/webclient/Login.xhtml"), page.url + " " + page.text());
		// Signing in from this page is what accepts the share. After it, plan.txt shows in the
		// friend's Secure Folders.
		page = other.post(page, "login", "user", friend.getName(), "password", WebClientSession.PASSWORD);
		assertTrue(!page.url.contains("/webclient/Login.xhtml"), page.url + " " + page.text());
		page = other.get("/webclient/WebClient.xhtml");
		Browser.Page file = other.post(page, TableRows.action(page, "plan.txt", "download"));
		assertEquals("the plan", file.body);
	}

	/**
	 * The link of the mails that accepts the share ("a=1"), from their decoded text.
	 */
	private static String link(String text) {
		// The token stops at a quote, whitespace, an angle bracket or "&", so the match ends at
		// "&a=1". Links with any other "a" value do not match.
		Matcher m = Pattern.compile("/email\\?token=[^\"'\\s<>&]+&a=1").matcher(text);
		assertTrue(m.find(), text);
		return m.group();
	}
}
