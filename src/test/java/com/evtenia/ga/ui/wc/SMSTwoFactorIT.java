package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A one-time passcode of a web user's two-factor sign-in and the test message of the global
 * settings page, sent through the SMS provider set on that page (a Twilio-style gateway) that
 * points at an HTTP server of the test on loopback.
 */
class SMSTwoFactorIT {

	private static final BlockingQueue<Map<String, String>> MESSAGES = new ArrayBlockingQueue<Map<String, String>>(10);

	private static HttpServer gateway;

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
		gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		gateway.createContext("/Accounts/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
			}
			form.put("path", exchange.getRequestURI().getPath());
			form.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
			MESSAGES.add(form);
			byte[] answer = "{\"sid\":\"SM1\",\"status\":\"queued\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(201, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		gateway.start();

		// the SMS provider and its country on the global settings page; the login settings as
		// their page saves them
		Browser admin = AdminSession.signedIn();
		Page page = admin.get("/admin/GlobalSettings.xhtml");
		List<String> values = new ArrayList<String>(Arrays.asList("smsEnabled", "true", "smsProvider", "twilio",
			"twilioUrl", "http://localhost:" + gateway.getAddress().getPort() + "/Accounts/", "twilioAccountSid", "AC1",
			"twilioAuthToken", "token-2026", "twilioFromNumber", "15550001111"));
		if (page.document.select("input[id$=:countryName][value=\"United States\"]").isEmpty()) {
			page = admin.post(page, "addCountryCode");
			values.addAll(Arrays.asList("form:countryCodes:0:countryName", "United States", "form:countryCodes:0:countryCode", "1"));
		}
		page = ServicePages.saveGlobalSettings(admin, page, values.toArray(new String[0]));
		assertEquals("AC1", admin.get("/admin/GlobalSettings.xhtml").document.getElementById("form:twilioAccountSid").val(), page.text());
		SettingDAO settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		settings.update(new SettingVO("login.2faGOTP.enabled", "true"));
		settings.update(new SettingVO("login.enabled2faGOTPNotificationOptions", "S"));
		settings.update(new SettingVO("login.default2faGOTPNotificationOption", "S"));
		settings.update(new SettingVO("login.2faGOTP.textMessageFormat", "Your passcode: ${code}"));
		LoginSettings.getInstance().refresh(false);
	}

	@AfterAll
	static void stop() throws Exception {
		gateway.stop(0);
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("login.2faGOTP.enabled", "false"));
		LoginSettings.getInstance().refresh(false);
	}

	/**
	 * The global settings page sends a test message through the provider it holds.
	 */
	@Test
	void testMessageOfTheSettingsPageReachesTheGateway() throws Exception {
		Browser admin = AdminSession.signedIn();
		Page page = admin.post(admin.get("/admin/GlobalSettings.xhtml"), "submitSMSParameters", "smsPhone", "+15550109999",
			"smsMessage", "Settings test");
		assertTrue(page.text().contains("The test message was sent through Twilio."), page.text());
		Map<String, String> message = MESSAGES.poll(10, TimeUnit.SECONDS);
		assertTrue(message != null, page.text());
		assertEquals("+15550109999", message.get("To"));
		assertEquals("Settings test", message.get("Body"));
	}

	@Test
	void passcodeIsTextedAndSignsTheWebUserIn() throws Exception {
		String name = "sms" + System.nanoTime();
		WebUserVO user = TestWebUsers.user(name, WebClientSession.PASSWORD, ServicePermission.GHTTPS);
		user.setGhttpsTwoFactorAuthTypeCode("G");
		user.setSmsCountryName("United States");
		user.setMobilePhone("5550102030");
		TestWebUsers.add(user);

		Browser web = WebClientSession.browser();
		Page twoFactor = web.post(web.get("/webclient/Login.xhtml"), "login", "user", name, "password", WebClientSession.PASSWORD);
		assertTrue(twoFactor.url.contains("TwoFactorLogin.xhtml") || twoFactor.text().contains("Two-Factor"), twoFactor.text());
		Page sent = web.post(twoFactor, "sendVerificationCodeAction", "selectedGotpOption", "S");
		Map<String, String> message = MESSAGES.poll(10, TimeUnit.SECONDS);
		assertTrue(message != null, sent.text());
		assertEquals("/Accounts/AC1/Messages.json", message.get("path"));
		assertEquals("+15550102030", message.get("To"));
		assertTrue(message.get("Body").startsWith("Your passcode: "), message.get("Body"));

		Page signedIn = web.post(sent, "processTwoFactor", "answer", message.get("Body").substring(15));
		assertTrue(!signedIn.url.contains("Login"), signedIn.url + " " + signedIn.text());
	}
}
