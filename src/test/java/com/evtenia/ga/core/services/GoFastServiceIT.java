package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;
import com.evtenia.gofast.client.ClientConfiguration;
import com.evtenia.gofast.client.GoFastClient;
import com.evtenia.gofast.common.GoFastException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.net.util.TrustManagerUtils;
import org.junit.jupiter.api.Test;

/**
 * The GoFast service turned on (with its overflow folder) on the global settings page and started
 * on the services screen, with its default listener and certificate, used by the GoFast client
 * over the network; then stopped and turned off again.
 */
class GoFastServiceIT {

	@Test
	void webUserUploadsAndDownloadsThroughTheService() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = ServicePages.saveGlobalSettings(browser, "goFastEnabled", "true", "overflowDirectory", "userdata/gofast");
		assertTrue(browser.get("/admin/GlobalSettings.xhtml").document.getElementById("form:goFastEnabled").hasAttr("checked"),
			page.text());
		page = ServicePages.action(browser, "GoFast", "startSystemService");
		assertEquals("STARTED", ServicePages.status(page, "GoFast"), page.text());
		try {
			transfers();
		} finally {
			// stopped and turned off again, as a fresh home has it
			ServicePages.action(browser, "GoFast", "stopSystemService");
			ServicePages.saveGlobalSettings(browser, "goFastEnabled", null);
		}
	}

	private static void transfers() throws Exception {
		String name = "gofast" + System.currentTimeMillis();
		File home = TestWebUsers.add(name, "GoFast-Pa55word", ServicePermission.GOFAST);

		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { TrustManagerUtils.getAcceptAllTrustManager() }, null);
		ClientConfiguration configuration = new ClientConfiguration();
		configuration.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		configuration.setPort(LicensedServer.port("config/gofast.xml"));
		configuration.setSslContext(ssl);
		configuration.setReadTimeout(60000);
		GoFastClient client = new GoFastClient(configuration);
		client.connect("");
		assertThrows(GoFastException.class, () -> client.login(name, "not the password"));
		client.login(name, "GoFast-Pa55word");

		byte[] data = new byte[200_000];
		new Random(7).nextBytes(data);
		assertEquals(data.length, client.upload(new ByteArrayInputStream(data), "/data.bin", false));
		assertArrayEquals(data, Files.readAllBytes(new File(home, "data.bin").toPath()));
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		assertEquals(data.length, client.download("/data.bin", received));
		assertArrayEquals(data, received.toByteArray());
		client.logout();
		client.disconnect();

		// the global audit log search lists the upload once the index takes in new rows (once a minute)
		Browser browser = AdminSession.signedIn();
		Browser.Page search = browser.get("/logs/GlobalSearch.xhtml?u=" + name);
		for (int i = 0; i < 30 && !search.text().contains("data.bin was uploaded."); i++) {
			Thread.sleep(5000);
			search = browser.get("/logs/GlobalSearch.xhtml?u=" + name);
		}
		assertTrue(search.text().contains("data.bin was uploaded."), search.text());
	}
}
