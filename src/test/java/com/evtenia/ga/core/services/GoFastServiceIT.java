package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.gofast.GoFastSettings;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;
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
 * The GoFast service as the admin starts it on the program's services page, with its default
 * listener and certificate, used by the GoFast client over the network.
 */
class GoFastServiceIT {

	@Test
	void webUserUploadsAndDownloadsThroughTheService() throws Exception {
		LicensedServer.start();
		// as the global settings page turns GoFast on, before the services page starts it
		GoFastSettings.getInstance().setGoFastEnabled(true);
		GoFastService.getInstance().start();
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
		for (int i = 0; i < 30 && !search.text().contains("Upload: data.bin"); i++) {
			Thread.sleep(5000);
			search = browser.get("/logs/GlobalSearch.xhtml?u=" + name);
		}
		assertTrue(search.text().contains("Upload: data.bin"), search.text());
	}
}
