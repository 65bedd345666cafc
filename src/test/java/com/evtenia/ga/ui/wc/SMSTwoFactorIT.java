package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TestMailServer;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;
import com.evtenia.ga.ui.admin.webusers.WebUserScreens;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A one-time passcode of a web user's two-factor sign-in, as the admin sets it up: the login
 * settings screen turns passcodes on, the web user's screen asks them of the user. Sent through
 * the SMS provider set on the global settings page (a Twilio-style gateway) that points at an HTTP
 * server of the test on loopback, or mailed through a mail server of the test. That page's test
 * message goes through the same provider, and so does a Secure Mail package's password sent by SMS.
 */
class SMSTwoFactorIT {

	private static final BlockingQueue<Map<String, String>> MESSAGES = new ArrayBlockingQueue<Map<String, String>>(10);

	private static final String TEMPLATE = "Passcode users " + Long.toString(System.currentTimeMillis(), 36);

	private static HttpServer gateway;

	private static Browser admin;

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

		// the SMS provider and its country on the global settings page, as that page saves them
		admin = AdminSession.signedIn();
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
		// protocol code 1 is HTTPS
		WebUserScreens.template(admin, TEMPLATE, "servicePermissions", "1");
	}

	@AfterAll
	static void stop() throws Exception {
		gateway.stop(0);
		admin.post(admin.get(RadiusTwoFactorIT.SETTINGS), "save", "twoFactorGOTPAuthEnabled", null);
	}

	/**
	 * The login settings screen turns one-time passcodes on, sent by the one channel given.
	 */
	private static void passcodesBy(String channel) throws Exception {
		Page saved = admin.post(admin.get(RadiusTwoFactorIT.SETTINGS), "save", "twoFactorGOTPAuthEnabled", "true",
			"enabledTwoFactorGOTPOptions", channel, "defaultTwoFactorGOTPOption", channel, "gotpTextMessageFormat",
			"Your passcode: ${code}");
		assertTrue(admin.get(RadiusTwoFactorIT.SETTINGS).document.getElementById("form:twoFactorGOTPAuthEnabled").hasAttr("checked"),
			saved.text());
	}

	/**
	 * The global settings page sends a test message through the provider it holds.
	 */
	@Test
	void testMessageOfTheSettingsPageReachesTheGateway() throws Exception {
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
		passcodesBy("S");
		String name = "sms" + System.nanoTime();
		WebUserScreens.add(admin, TEMPLATE, name, WebClientSession.PASSWORD, "ghttpsTwoFactorAuthTypeCode", "G",
			"selectedCountry", "United States", "selectedMobilePhone", "5550102030");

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

	/**
	 * A password protected Secure Mail package sent with the password by SMS to two recipients,
	 * with the Secure Mail settings allowing SMS: a recipient without a phone is refused first;
	 * each recipient opening the package's link is texted the settings' SMS text with the password,
	 * and mailed the link only.
	 */
	@Test
	void packagePasswordIsTextedToEachRecipient() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			admin.post(admin.get("/securemail/SecureMailSettings.xhtml"), "save", "enabledPasswordNotificationOptions", "E",
				"enabledPasswordNotificationOptions", "S", "smsTextMessageFormat", "Package password: ${password}");
			String[] readers = { "ann" + System.nanoTime() + "@example.com", "ben" + System.nanoTime() + "@example.com" };
			WebUserVO sender = WebClientSession.addWebUser("smsmail" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser web = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			Page page = web.post(web.get("/webclient/Compose.xhtml"), "next", "subject", "Texted", "unescapedMessage", "See the SMS",
				"toAddressList_hinput", readers[0], "toAddressList_hinput", readers[1]);
			page = web.post(page, "send", "passwordNotificationOptionCode", "S", "optionsForm:recipientAddresses:0:country", "United States",
				"optionsForm:recipientAddresses:0:smsPhone", "5550100001", "optionsForm:recipientAddresses:1:country", "United States");
			assertTrue(page.text().contains("Enter the mobile phone number to send the password to."), page.text());
			page = web.post(page, "send", "optionsForm:recipientAddresses:1:smsPhone", "5550100002");
			Matcher password = Pattern.compile("The package password is (\\S+)\\.").matcher(page.text());
			assertTrue(password.find(), page.url + " " + page.text());

			for (int i = 0; i < readers.length; i++) {
				Matcher token = Pattern.compile("pkg\\?token=([\\w-]+)").matcher(TestMailServer.text(mail.mailsTo(readers[i], 1).get(0)));
				assertTrue(token.find(), mail.text());
				Page opened = WebClientSession.browser().get(WebClientSession.url("/pkg?token=" + token.group(1)));
				Map<String, String> message = MESSAGES.poll(10, TimeUnit.SECONDS);
				assertTrue(message != null, opened.text());
				assertEquals("+1555010000" + (i + 1), message.get("To"));
				assertEquals("Package password: " + password.group(1), message.get("Body"));
			}
			assertEquals(1, mail.mailsTo(readers[0], 1).size(), mail.text());
		} finally {
			admin.post(admin.get("/securemail/SecureMailSettings.xhtml"), "save", "enabledPasswordNotificationOptions", "E");
		}
	}

	/**
	 * With SMS allowed for package passwords, the options step lists the recipients; a Cc address
	 * taken off after going back from it is no recipient of the package sent then.
	 */
	@Test
	void ccTakenOffAfterTheOptionsStepIsNoRecipient() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			admin.post(admin.get("/securemail/SecureMailSettings.xhtml"), "save", "enabledPasswordNotificationOptions", "E",
				"enabledPasswordNotificationOptions", "S");
			String to = "to" + System.nanoTime() + "@example.com";
			String cc = "cc" + System.nanoTime() + "@example.com";
			WebUserVO sender = WebClientSession.addWebUser("ccmail" + System.nanoTime(), user -> user.setSecureMailPermissions(1));
			Browser web = WebClientSession.signIn(sender.getName(), WebClientSession.PASSWORD);
			Page page = web.post(web.get("/webclient/Compose.xhtml"), "next", "subject", "Copy", "unescapedMessage", "Copy",
				"toAddressList_hinput", to, "ccAddressList_hinput", cc);
			assertTrue(page.text().contains(cc), page.text());
			page = web.post(web.post(page, "cancelOptions"), "next", "ccAddressList_hinput", null);
			page = web.post(page, "send");
			assertTrue(page.url.endsWith("/webclient/Inbox.xhtml"), page.url + " " + page.text());
			try (Connection connection = RDBMSDataSource.getConnection();
					PreparedStatement query = connection.prepareStatement("select email_address from dpa_package_recipient where email_address in (?, ?)")) {
				query.setString(1, to);
				query.setString(2, cc);
				List<String> recipients = new ArrayList<String>();
				try (ResultSet rows = query.executeQuery()) {
					while (rows.next()) {
						recipients.add(rows.getString(1));
					}
				}
				assertEquals(List.of(to), recipients);
			}
		} finally {
			admin.post(admin.get("/securemail/SecureMailSettings.xhtml"), "save", "enabledPasswordNotificationOptions", "E");
		}
	}

	@Test
	void passcodeIsMailedAndSignsTheWebUserIn() throws Exception {
		try (TestMailServer mail = new TestMailServer("mft@localhost")) {
			passcodesBy("E");
			String name = "otp" + System.nanoTime();
			WebUserScreens.add(admin, TEMPLATE, name, WebClientSession.PASSWORD, "ghttpsTwoFactorAuthTypeCode", "G",
				"email", name + "@localhost");

			Browser web = WebClientSession.browser();
			Page twoFactor = web.post(web.get("/webclient/Login.xhtml"), "login", "user", name, "password", WebClientSession.PASSWORD);
			assertTrue(twoFactor.text().contains("Two-Factor"), twoFactor.text());
			Page sent = web.post(twoFactor, "sendVerificationCodeAction", "selectedGotpOption", "E");
			Matcher code = Pattern.compile("verification code is: <b>(\\d{6})</b>").matcher(TestMailServer.text(mail.mailsTo(name + "@localhost", 1).get(0)));
			assertTrue(code.find(), mail.text());
			Page signedIn = web.post(sent, "processTwoFactor", "answer", code.group(1));
			assertTrue(!signedIn.url.contains("Login"), signedIn.url + " " + signedIn.text());
		}
	}
}
