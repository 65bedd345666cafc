package com.evtenia.ga.ui.admin.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyWorker;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The services screen as the first admin uses it on a fresh home: every service that starts by
 * itself has started (FTPS and SFTP on the default keys, Agents on its certificates), a service
 * stops and starts, and the SFTP host key is configured and taken at a restart.
 */
class ServicesIT {

	private static final String SERVICES = "/admin/services/ManageServers.xhtml";

	@Test
	void freshHomeStartsEveryServiceThatStartsByItself() throws Exception {
		Page page = AdminSession.signedIn().get(SERVICES);
		assertEquals(200, page.status);
		assertEquals("STARTED", status(page, "FTPS"));
		assertEquals("STARTED", status(page, "SFTP"));
		assertEquals("STARTED", status(page, "Agents"));
		assertEquals("STOPPED", status(page, "GoFast"));
	}

	@Test
	void stopAndStartAService() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get(SERVICES), button(browser.get(SERVICES), "FTP", "stopSystemService"));
		assertTrue(page.text().contains("The FTP service was stopped."), page.text());
		assertEquals("STOPPED", status(page, "FTP"));
		page = browser.post(page, button(page, "FTP", "startSystemService"));
		assertTrue(page.text().contains("The FTP service was started."), page.text());
		assertEquals("STARTED", status(page, "FTP"));
	}

	@Test
	void sftpTakesTheConfiguredHostKeyAtItsRestart() throws Exception {
		Browser browser = AdminSession.signedIn();
		File keyFile = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/keys/it-host-rsa");
		keyFile.getParentFile().mkdirs();
		KeyPair keys = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 2048);
		try (Writer out = Files.newBufferedWriter(keyFile.toPath(), StandardCharsets.UTF_8)) {
			SSHKeyWorker.encodePrivateKey(keys.getPrivate(), null, null, out);
		}

		Page page = hostKeys(browser);
		Page saved = browser.post(page, "save", "hostKeyLocation", "F", "rsaKeyFile", "");
		assertTrue(saved.text().contains("Error key file required."), saved.text());

		saved = browser.post(saved, "save", "hostKeyLocation", "F", "rsaKeyFile", keyFile.getAbsolutePath());
		assertTrue(saved.text().contains("Updated successfully"), saved.text());
		assertTrue(Files.readString(new File(System.getProperty(SystemInfo.HOME_PROPERTY), "config/sftp.xml").toPath())
			.contains("rsaKeyFile=\"" + keyFile.getAbsolutePath() + "\""));

		page = browser.post(saved, button(saved, "SFTP", "restartSystemService"));
		assertTrue(page.text().contains("The SFTP service was restarted."), page.text());
		assertEquals("STARTED", status(page, "SFTP"));
		try (Socket socket = new Socket("localhost", LicensedServer.port("config/sftp.xml"))) {
			InputStream in = socket.getInputStream();
			byte[] banner = new byte[7];
			assertEquals(7, in.readNBytes(banner, 0, 7));
			assertEquals("SSH-2.0", new String(banner, StandardCharsets.US_ASCII));
		}
	}

	private static Page hostKeys(Browser browser) throws Exception {
		Page services = browser.get(SERVICES);
		Page page = browser.post(services, button(services, "SFTP", "editSystemServer"));
		assertTrue(page.text().contains("Host Keys (Host Keys)"), page.text());
		Element link = page.document.select("a[id$=componentClicked]").stream()
			.filter(a -> a.text().equals("Host Keys (Host Keys)")).findFirst().orElseThrow();
		return browser.post(page, link.id());
	}

	private static Element row(Page page, String service) {
		for (Element row : page.document.select("table[id$=services] tbody tr")) {
			if (row.child(0).text().equals(service)) {
				return row;
			}
		}
		throw new AssertionError("no row of " + service + " in " + page.text());
	}

	private static String status(Page page, String service) {
		return row(page, service).child(1).text();
	}

	private static String button(Page page, String service, String action) {
		return row(page, service).selectFirst("input[id$=" + action + "]").id();
	}
}
