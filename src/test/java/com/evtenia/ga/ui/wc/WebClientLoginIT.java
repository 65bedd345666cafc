package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleDAO;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.GHTTPSActiveSession;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TestMailServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * Sign-in of a web user at the web client's login page, and its refusal with a wrong password or
 * a wrong second factor; a forgotten password reset from it.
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
		assertTrue(page.text().contains("You are logged out."), page.text());
		assertTrue(page.document.getElementById("form:login") != null, page.body);
	}

	/**
	 * The pages of a signed-in user show the sign-in page to a visitor and after a sign-out; so does
	 * a button pressed on such a page left open (a form posted plain, and one posted multipart).
	 */
	@Test
	void showsTheSignInPageWithoutAUser() throws Exception {
		Browser visitor = WebClientSession.browser();
		for (String view : new String[] {"/webclient/Dashboard.xhtml", "/webclient/WebClient.xhtml", "/webclient/ChangePassword.xhtml"}) {
			Browser.Page page = visitor.get(view);
			assertEquals(200, page.status, view + " " + page.text());
			assertTrue(page.url.endsWith("/webclient/Login.xhtml"), view + " -> " + page.url);
		}
		Browser browser = WebClientSession.signIn(WebClientSession.addWebUser("out" + System.nanoTime(),
			user -> user.setSecureMailPermissions(1)).getName(), WebClientSession.PASSWORD);
		Browser.Page inbox = browser.get("/webclient/Inbox.xhtml");
		Browser.Page files = browser.get("/webclient/WebClient.xhtml");
		browser.post(browser.get("/webclient/Dashboard.xhtml"), "logoutMenu");
		Browser.Page page = browser.get("/webclient/Inbox.xhtml");
		assertEquals(200, page.status, page.text());
		assertTrue(page.url.endsWith("/webclient/Login.xhtml"), page.url);
		for (Browser.Page kept : new Browser.Page[] {inbox, files}) {
			page = browser.post(kept, "refresh");
			assertTrue(page.document.getElementById("form:login") != null
				&& page.text().contains("Your session has expired. Please sign in again."), kept.url + " " + page.text());
		}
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

	/**
	 * A wrong code of a TOTP second factor (the admin's TOTP setting on) shows its message on the
	 * sign-in page, once; the two-factor page sent again from the browser's history goes back to
	 * the sign-in page.
	 */
	@Test
	void refusesAWrongTwoFactorCode() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("totp" + System.nanoTime(), u -> u.setGhttpsTwoFactorAuthTypeCode("T"));
		SettingDAO settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		settings.update(new SettingVO("login.2faTOTP.enabled", "true"));
		LoginSettings.getInstance().refresh(false);
		try {
			Browser browser = WebClientSession.browser();
			Browser.Page twoFactor = browser.post(browser.get("/webclient/Login.xhtml"), "login", "user", user.getName(),
				"password", WebClientSession.PASSWORD);
			assertTrue(twoFactor.document.getElementById("form:answer") != null, twoFactor.text());
			Browser.Page page = browser.post(twoFactor, "processTwoFactor", "answer", "not-a-code");
			assertTrue(page.url.endsWith("/webclient/Login.xhtml") && page.document.getElementById("form:login") != null, page.url);
			assertEquals(1, page.document.select("#form\\:messages li").size(), page.body);
			assertEquals(0, browser.get("/webclient/Login.xhtml").document.select("#form\\:messages li").size());

			page = browser.post(twoFactor, "processTwoFactor", "answer", "123456");
			assertEquals(200, page.status, page.text());
			assertTrue(page.url.endsWith("/webclient/Login.xhtml") && page.document.getElementById("form:login") != null, page.url);
		} finally {
			settings.update(new SettingVO("login.2faTOTP.enabled", "false"));
			LoginSettings.getInstance().refresh(false);
		}
	}

	/**
	 * A two-factor type without a second-factor page of its own (SMS) signs the user in with the
	 * password alone.
	 */
	@Test
	void signsInWithATwoFactorTypeThatHasNoSecondStep() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("sms" + System.nanoTime(), u -> u.setGhttpsTwoFactorAuthTypeCode("S"));
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
		assertTrue(browser.get("/webclient/Dashboard.xhtml").document.getElementById("form:webClient") != null);
	}

	/**
	 * Self-registration as the admin turns it on (a rule that lets the invited addresses register
	 * with a template, the verification mail sent again to the address): a web user invites an
	 * address; the invitee opens the link of the invitation, gives the address (Register), the
	 * code of the verification mail (RegisterStep2), a user name and password (RegisterStep3), and
	 * signs in as the new user.
	 */
	@Test
	void registersAnInvitedAddressAndSignsIn() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			String domain = "reg" + System.nanoTime() + ".example.org";
			Map<String, String> registration = selfRegistration("enabled", "true", rules(domain));
			try {
				WebUserVO inviter = WebClientSession.addWebUser("inviter" + System.nanoTime(), user -> user.setInviteUserPermission(true));
				Browser browser = WebClientSession.signIn(inviter.getName(), WebClientSession.PASSWORD);
				String address = "new" + System.nanoTime() + "@" + domain;
				Browser.Page page = browser.post(browser.get("/webclient/InviteUser.xhtml"), "sendInvitation", "emailAddress", address);
				assertEquals(1, page.document.select("#form\\:messages li").size(), page.text());

				Browser invitee = WebClientSession.browser();
				page = invitee.get("/register?token=" + code(mail, "token"));
				assertTrue(page.document.getElementById("form:captcha") == null, page.body);
				page = invitee.post(page, "submit", "emailAddress", address);
				assertTrue(page.text().contains(address), page.text());
				page = invitee.post(page, "submit", "verificationCode", code(mail, "vtoken"));
				assertTrue(page.document.getElementById("form:username") != null, page.text());
				String name = "self" + System.nanoTime();
				page = invitee.post(page, "submit", "username", name, "password", WebClientSession.PASSWORD, "confirmPassword", WebClientSession.PASSWORD);
				assertTrue(page.url.contains("/webclient/Login.xhtml") && page.text().contains("You are registered. You can now log in."), page.url + " " + page.text());
				page = invitee.post(page, "login", "user", name, "password", WebClientSession.PASSWORD);
				assertTrue(page.text().contains("Signed in as " + name), page.url + " " + page.text());

				// without an invitation, the text of the captcha image is asked for
				Browser stranger = WebClientSession.browser();
				page = stranger.get("/webclient/Register.xhtml");
				assertEquals(200, stranger.get(page.document.getElementById("form:captchaImage").attr("src")).status);
				page = stranger.post(page, "submit", "emailAddress", "other" + System.nanoTime() + "@" + domain, "captcha", "wrong");
				assertTrue(page.text().contains("The characters entered do not match the picture. Try again."), page.text());
			} finally {
				selfRegistration(registration.get("wusr.registration"), registration.get("wusr.registrationReverifyEmail"), rules(null));
			}
		}
	}

	/**
	 * A web user who forgot his password asks for it from the sign-in page, with the text of the
	 * registration's captcha; the mailed link sets a new password under the password policy, the user
	 * signs in with it, and the link is refused a second time.
	 */
	@Test
	void resetsAForgottenPasswordThroughTheMailedLink() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("forgot" + System.nanoTime());
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			Browser browser = WebClientSession.browser();
			Browser.Page page = browser.get(browser.get("/webclient/Login.xhtml").document.getElementById("forgotPassword").attr("href"));
			assertEquals(200, browser.get(page.document.getElementById("form:captchaImage").attr("src")).status);
			page = browser.post(page, "submit", "username", user.getName(), "captcha", captcha());
			assertTrue(page.text().contains("a link to choose a new password was sent"), page.text());
			mail.mailsTo(user.getEmail(), 1);
			Matcher link = Pattern.compile("/webclient/ForgotPassword3\\.xhtml\\?token=[0-9a-f-]{36}").matcher(mail.text());
			assertTrue(link.find(), mail.text());

			page = browser.post(browser.get(link.group()), "changePassword", "username", user.getName(), "newPassword", "short",
				"confirmPassword", "short");
			assertTrue(page.text().contains("The password does not meet the password policy"), page.text());
			page = browser.post(page, "changePassword", "username", user.getName(), "newPassword", "Renewed-456",
				"confirmPassword", "Renewed-456");
			assertTrue(page.url.endsWith("/webclient/Login.xhtml") && page.text().contains("Your password was changed."), page.text());
			WebClientSession.signIn(user.getName(), "Renewed-456");

			page = browser.post(browser.get(link.group()), "changePassword", "username", user.getName(), "newPassword", "Again-789x",
				"confirmPassword", "Again-789x");
			assertTrue(page.text().contains("The link is not valid or was already used"), page.text());
		}
	}

	/**
	 * The text of the captcha image last drawn: Kaptcha keeps it in the session of the browser that
	 * fetched the image, which the HTTPS service lists among its active sessions.
	 */
	private static String captcha() throws Exception {
		Field wrapped = GHTTPSActiveSession.class.getDeclaredField("httpSession");
		wrapped.setAccessible(true);
		String text = null;
		long last = 0;
		for (ActiveSession active : GHTTPSService.getInstance().getActiveSessions()) {
			HttpSession session = (HttpSession) wrapped.get(active);
			try {
				Object captcha = session.getAttribute("captchaPrefixregistrationCaptcha");
				if (captcha != null && session.getLastAccessedTime() >= last) {
					last = session.getLastAccessedTime();
					text = (String) captcha;
				}
			} catch (IllegalStateException ended) {
				// a session ended since it was listed
			}
		}
		return text;
	}

	/**
	 * The registration rules in force, with a rule first that lets the addresses of the mail
	 * domain given register as users of a new template (or as they are, without a domain).
	 */
	private static List<RegistrationRuleVO> rules(String domain) throws Exception {
		RegistrationRuleDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationRuleDAO();
		List<RegistrationRuleVO> rules = new ArrayList<RegistrationRuleVO>();
		for (RegistrationRuleVO rule : dao.getEntries()) {
			if (rule.isSystemRule()) {
				rules.add(rule);
			}
		}
		if (domain != null) {
			WebUserTemplateVO template = new WebUserTemplateVO();
			WebUserVO like = TestWebUsers.user("template", WebClientSession.PASSWORD, ServicePermission.GHTTPS);
			template.setName("Registered" + System.nanoTime());
			template.setDomain(like.getDomain());
			template.setServicePermissions(ServicePermission.GHTTPS);
			template.setSecureFolderPermission(true);
			template.setChangePasswordPermission(true);
			template.setHomeDirectory(like.getHomeDirectory());
			template.setCertificateKeyLocation(like.getCertificateKeyLocation());
			template.setAs2SignatureKeyLocation(like.getAs2SignatureKeyLocation());
			template.setIpFilterType(like.getIpFilterType());
			String password = AuthType.PASSWORD.getCode();
			template.setGhttpsAuthType(password);
			template.setGas2AuthType(password);
			template.setGas4AuthType(password);
			template.setGftpesAuthType(password);
			template.setGftpsAuthType(password);
			template.setGsftpAuthType(password);
			template.setGoFastAuthType(password);
			template.setPesitAuthType(password);
			RegistrationRuleVO rule = new RegistrationRuleVO();
			rule.setRuleDomain("*@" + domain);
			rule.setStatus(RegistrationRuleVO.RegistrationRuleStatus.ALLOW.getCode());
			rule.setTemplateId(WebUserAPI.insertTemplate(new SystemSession(), template));
			rules.add(0, rule);
		}
		return rules;
	}

	/**
	 * Saves the self-registration settings as the admin's settings page saves them (its rules
	 * first) and returns the ones they replace.
	 */
	private static Map<String, String> selfRegistration(String enabled, String reverify, List<RegistrationRuleVO> rules) throws Exception {
		Map<String, String> previous = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().getSettingsAsMap("wusr.%");
		List<RegistrationRuleVO> previousRules = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationRuleDAO().getEntries();
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationRuleDAO().update(rules);
		List<SettingVO> settings = new ArrayList<SettingVO>();
		settings.add(new SettingVO("wusr.registration", enabled == null ? "disabled" : enabled));
		settings.add(new SettingVO("wusr.registrationReverifyEmail", reverify == null ? "false" : reverify));
		Map<String, String> values = new HashMap<String, String>(previous);
		for (SettingVO setting : settings) {
			values.put(setting.getName(), setting.getValue());
		}
		SettingsAPI.saveSelfRegistrationSettings(null, settings, previous, values, previousRules, rules, new SystemSession());
		return previous;
	}

	/**
	 * The value of a link parameter (token, vtoken) in the last mail that has one.
	 */
	private static String code(TestMailServer mail, String parameter) {
		Matcher m = Pattern.compile("[?&]" + parameter + "=([0-9a-fA-F-]{36})").matcher(mail.text());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertTrue(code != null, mail.text());
		return code;
	}
}
