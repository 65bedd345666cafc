package com.evtenia.ga.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Quick upload and quick download of the HTTPS service, turned on in the web client page of its
 * settings (quick downloads with basic authentication), used by a client that
 * sends only the file path and its credentials. The settings are turned off again afterwards.
 */
class QuickTransferIT {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@Test
	void uploadsAndDownloadsAFileByItsPath() throws Exception {
		LicensedServer.start();
		// The time in the name gives every run a new web user, so a user left from an earlier run
		// is never met.
		String name = "quick" + System.currentTimeMillis();
		WebUserVO user = TestWebUsers.user(name, "Quick-Pa55word", ServicePermission.GHTTPS);
		user.setSecureFolderPermission(true);
		File home = TestWebUsers.add(user);
		// The settings are turned on only after the user exists. The finally block turns them off
		// again even when an assertion fails, so later tests find them off.
		quickTransfers(true);
		try {
			HttpResponse<String> upload = CLIENT.send(request(name, "Quick-Pa55word", "/rest/quickupload/report.txt")
				.POST(HttpRequest.BodyPublishers.ofString("quarterly figures")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, upload.statusCode(), upload.body());
			assertEquals("quarterly figures", Files.readString(new File(home, "report.txt").toPath()));

			HttpResponse<String> download = CLIENT.send(request(name, "Quick-Pa55word", "/rest/quickdownload/report.txt").GET().build(),
				HttpResponse.BodyHandlers.ofString());
			assertEquals(200, download.statusCode(), download.body());
			assertEquals("quarterly figures", download.body());
			assertEquals("attachment; filename=\"report.txt\"", download.headers().firstValue("Content-Disposition").orElse(""));

			// The settings are still on here, so the 401 comes from the wrong password and not
			// from a disabled feature.
			HttpResponse<String> refused = CLIENT.send(request(name, "not the password", "/rest/quickdownload/report.txt").GET().build(),
				HttpResponse.BodyHandlers.ofString());
			assertEquals(401, refused.statusCode(), refused.body());
		} finally {
			quickTransfers(false);
		}
	}

	/**
	 * Turns quick downloads (with basic authentication) and quick uploads on or off on the web
	 * client page of the HTTPS service's settings.
	 */
	private static void quickTransfers(boolean enabled) throws Exception {
		Browser browser = AdminSession.signedIn();
		// All three settings get the same value, so they are always switched on or off together.
		String value = enabled ? "true" : null;
		ServicePages.save(browser, ServicePages.component(browser, "HTTPS", "Web client"), "HTTPS", "quickDownloadsEnabled", value,
			"allowBasicAuthQuickDownloads", value, "quickUploadsEnabled", value);
	}

	private static HttpRequest.Builder request(String user, String password, String path) throws Exception {
		// Basic credentials are "name:password" in UTF-8, then Base64. For example, "a:b" becomes
		// "YTpi".
		String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		// The port comes from config/https.xml, so the URL follows whatever listener the HTTPS
		// service is configured with.
		return HttpRequest.newBuilder(URI.create("http://localhost:" + LicensedServer.port("config/https.xml") + path))
			.header("Authorization", "Basic " + credentials);
	}
}
