package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;

import org.junit.jupiter.api.Test;

/**
 * The PeSIT service on the services screen, on its stand-in engine (which speaks no PeSIT; see the
 * README): it says why it cannot start without a server ID, a server ID is set on its page (an
 * empty one refused), then it starts and stops; the server ID is deleted on the page again.
 */
class PesitServiceIT {

	@Test
	void startsOnceItsPageGivesItAServerId() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = ServicePages.action(browser, "PeSIT", "startSystemService");
		assertTrue(page.text().contains("The PeSIT server ID is required."), page.text());
		assertEquals("STOPPED", ServicePages.status(page, "PeSIT"));

		page = browser.post(ServicePages.component(browser, "PeSIT", "General (General)"), "addServerId");
		Page refused = browser.post(page, "save", "form:serverIds:0:serverId", "");
		assertTrue(refused.text().contains("The PeSIT server ID is required."), refused.text());
		ServicePages.save(browser, refused, "PeSIT", "form:serverIds:0:serverId", "MFTSERVER");
		try {
			page = ServicePages.action(browser, "PeSIT", "startSystemService");
			assertTrue(page.text().contains("The PeSIT service was started."), page.text());
			assertEquals("STARTED", ServicePages.status(page, "PeSIT"));
			page = ServicePages.action(browser, "PeSIT", "stopSystemService");
			assertEquals("STOPPED", ServicePages.status(page, "PeSIT"));
		} finally {
			page = ServicePages.component(browser, "PeSIT", "General (General)");
			page = browser.post(page, "form:serverIds:0:deleteServerId");
			ServicePages.save(browser, page, "PeSIT");
		}
	}
}
