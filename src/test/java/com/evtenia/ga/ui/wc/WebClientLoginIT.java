package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.Browser;

import org.junit.jupiter.api.Test;

/**
 * Sign-in of a web user at the web client's login page, and its refusal with a wrong password.
 */
class WebClientLoginIT {

	@Test
	void signsInToTheDashboardAndOut() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("login" + System.nanoTime());
		Browser browser = WebClientSession.browser();
		Browser.Page page = browser.post(browser.get("/webclient/Login.xhtml"), "login", "user", user.getName(),
			"password", WebClientSession.PASSWORD);
		// Secure Folders is the user's one feature, so it is the landing page
		assertEquals(200, page.status);
		assertTrue(page.url.endsWith("/webclient/WebClient.xhtml"), page.url);
		assertTrue(page.text().contains("Signed in as " + user.getName()), page.text());
		page = browser.get("/webclient/Dashboard.xhtml");
		assertEquals(200, page.status);
		assertTrue(page.document.getElementById("form:webClient") != null, page.body);

		page = browser.post(page, "logoutMenu");
		assertTrue(page.url.contains("/webclient/Login.xhtml"), page.url);
		assertTrue(page.text().contains("Logout success."), page.text());
		assertTrue(page.document.getElementById("form:login") != null, page.body);
	}

	@Test
	void refusesAWrongPassword() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("wrong" + System.nanoTime());
		Browser browser = WebClientSession.browser();
		Browser.Page page = browser.post(browser.get("/webclient/Login.xhtml"), "login", "user", user.getName(),
			"password", "not-" + WebClientSession.PASSWORD);
		assertEquals(200, page.status);
		assertTrue(page.url.endsWith("/webclient/Login.xhtml"), page.url);
		assertTrue(page.document.select("#form\\:messages li").size() > 0, page.body);
		assertEquals("", page.document.getElementById("form:user").val());
	}
}
