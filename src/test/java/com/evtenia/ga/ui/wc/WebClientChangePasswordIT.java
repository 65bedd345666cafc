package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.Browser;

import org.junit.jupiter.api.Test;

/**
 * A web user changes the password and signs in with the new one; a wrong current password is
 * refused.
 */
class WebClientChangePasswordIT {

	@Test
	void changesThePassword() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("pwd" + System.nanoTime());
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.post(browser.get("/webclient/ChangePassword.xhtml"), "changePassword",
			"currentPassword", WebClientSession.PASSWORD, "newPassword", "Other-456x", "newPassword2", "Other-456x");
		assertEquals(200, page.status);
		assertTrue(page.text().contains("Your password was changed."), page.text());
		// Signing in with the new password shows it was stored.
		WebClientSession.signIn(user.getName(), "Other-456x");
	}

	@Test
	void refusesAWrongCurrentPassword() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("pwd" + System.nanoTime());
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.post(browser.get("/webclient/ChangePassword.xhtml"), "changePassword",
			"currentPassword", "not-it", "newPassword", "Other-456x", "newPassword2", "Other-456x");
		// Exactly one message, the refusal.
		assertEquals(1, page.document.select("#form\\:messages li").size(), page.body);
		// The old password still signs in, so the refused change altered nothing.
		WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
	}
}
