package com.evtenia.ga.ui.admin.securemail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.TestMailServer;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The packages list searches by web user and refuses a date range that ends before it starts; a
 * package's details show its downloads left and activity, whose rows open their audit log details.
 */
class PackageManagerIT {

	@Test
	void searchRefusesADateRangeEndingBeforeItStarts() throws Exception {
		Browser browser = AdminSession.signedIn();
		// The from date is a year after the to date.
		Browser.Page page = browser.post(browser.get("/securemail/PackageManager.xhtml"), "search",
			"fromDateForSentOn", "12/31/2026", "toDateForSentOn", "01/01/2026");
		assertTrue(page.document.getElementById("messages").text().contains("The from date cannot be after the to date."), page.text());
		// A web user named from this run's milliseconds matches nobody: the table still shows,
		// with no message.
		page = browser.post(browser.get("/securemail/PackageManager.xhtml"), "search", "webUser", "nobody-" + System.currentTimeMillis());
		assertTrue(page.document.getElementById("form:packages") != null && page.document.getElementById("messages").text().isEmpty(),
			page.text());
	}

	/**
	 * A package a web user sent with a limit of 3 downloads: the admin's details show its status and
	 * the downloads left of its file; View on its creation in the activity opens the audit log
	 * details, whose Done returns to the package.
	 */
	@Test
	void packageDetailsOpenAnActivityAndReturn() throws Exception {
		// The test mail server stays open while the package is sent and viewed, and
		// try-with-resources closes it afterwards.
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			WebUserVO sender = WebClientSession.addWebUser("pkgadmin" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser web = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			// The limit of 3 downloads is what the details show below as the downloads left of
			// report.txt.
			Browser.Page page = WebClientSession.sendLimitedPackage(web, "reader@example.com", "Totals", "report.txt", "totals", 3);
			assertTrue(page.text().contains("The package was sent."), page.text());

			Browser browser = AdminSession.signedIn();
			Browser.Page list = browser.post(browser.get("/securemail/PackageManager.xhtml"), "search", "webUser", sender.getName());
			Browser.Page details = browser.post(list, TableRows.action(list, "Totals", "viewPackage"));
			assertEquals("Active", details.document.select("#form\\:status").text(), details.text());
			// The element's text joins the header and cell texts with single spaces.
			assertEquals("File Downloads Left report.txt 3", details.document.select("#form\\:downloadsRemaining").text(), details.text());

			Element view = details.document.getElementById(TableRows.action(details, "Package create successful", "viewAuditLog"));
			Matcher eventId = Pattern.compile("\\['eventId','(\\d+)'\\]").matcher(view.attr("onclick"));
			assertTrue(eventId.find(), view.outerHtml());
			// The View link passes its eventId only in its onclick script, which is never run
			// here, so a hidden input with that name and value is added to its form for the post
			// to carry.
			view.closest("form").appendElement("input").attr("type", "hidden").attr("name", "eventId").attr("value", eventId.group(1));
			Browser.Page log = browser.post(details, view.id());
			assertTrue(log.text().contains("Audit Log Details") && log.text().contains("Package create successful"), log.text());
			// Done goes back to the package, whose subject shows it is the same one.
			Browser.Page back = browser.post(log, "done");
			assertEquals("Totals", back.document.select("#form\\:subject").text(), back.text());
		}
	}
}
