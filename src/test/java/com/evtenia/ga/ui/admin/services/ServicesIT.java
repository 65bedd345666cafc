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
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.commons.net.util.TrustManagerUtils;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The services screen as the first admin uses it on a fresh home: every service that starts by
 * itself has started (FTPS and SFTP on the default keys, Agents on its certificates), a service
 * stops and starts, each restarts (PeSIT says why it cannot start), the SFTP host key (a file) and the
 * FTPS certificate (made on the certificates screen) are configured and taken at a restart.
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
		Page page = browser.post(browser.get(SERVICES), TableRows.action(browser.get(SERVICES), "FTP", "stopSystemService"));
		assertTrue(page.text().contains("The FTP service was stopped."), page.text());
		assertEquals("STOPPED", status(page, "FTP"));
		page = browser.post(page, TableRows.action(page, "FTP", "startSystemService"));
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
		assertTrue(saved.text().contains("Enter at least one host key file: RSA, DSA or ECDSA."), saved.text());

		saved = browser.post(saved, "save", "hostKeyLocation", "F", "rsaKeyFile", keyFile.getAbsolutePath());
		assertTrue(saved.text().contains("settings were saved on"), saved.text());
		assertTrue(Files.readString(new File(System.getProperty(SystemInfo.HOME_PROPERTY), "config/sftp.xml").toPath())
			.contains("rsaKeyFile=\"" + keyFile.getAbsolutePath() + "\""));

		page = browser.post(saved, TableRows.action(saved, "SFTP", "restartSystemService"));
		assertTrue(page.text().contains("The SFTP service was restarted."), page.text());
		assertEquals("STARTED", status(page, "SFTP"));
		try (Socket socket = new Socket("localhost", LicensedServer.port("config/sftp.xml"))) {
			InputStream in = socket.getInputStream();
			byte[] banner = new byte[7];
			assertEquals(7, in.readNBytes(banner, 0, 7));
			assertEquals("SSH-2.0", new String(banner, StandardCharsets.US_ASCII));
		}
	}

	@Test
	void everyServiceRestartsOrSaysWhyItCannotStart() throws Exception {
		Browser browser = AdminSession.signedIn();
		for (String service : new String[] {"HTTPS", "FTP", "FTPS", "SFTP", "Agents"}) {
			Page page = browser.get(SERVICES);
			page = browser.post(page, TableRows.action(page, service, "restartSystemService"));
			assertTrue(page.text().contains("The " + service + " service was restarted."), page.text());
			assertEquals("STARTED", status(page, service));
		}
		Page page = browser.get(SERVICES);
		page = browser.post(page, TableRows.action(page, "PeSIT", "startSystemService"));
		assertTrue(page.text().contains("Server ID required."), page.text());
		assertEquals("STOPPED", status(page, "PeSIT"));
	}

	@Test
	void ftpsServesACertificateMadeOnTheCertificatesScreen() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/kms/ListKeyVaults.xhtml"), vaultButton(browser, "manageCertificates"));
		page = browser.post(browser.post(page, "createCertificate"), "save", "name", "it-ftps", "commonName", "ftps.it.local",
			"organization", "IT", "country", "US", "password", "Cert#Pass2026", "confirmPassword", "Cert#Pass2026");
		assertTrue(page.text().contains("Certificate it-ftps was saved."), page.text());

		Page services = browser.get(SERVICES);
		page = browser.post(services, TableRows.action(services, "FTPS", "editSystemServer"));
		Element link = page.document.select("a[id$=componentClicked]").stream()
			.filter(a -> a.text().endsWith("(SSL)")).findFirst().orElseThrow();
		page = browser.post(page, link.id());
		Page saved = browser.post(page, "save", "keyLocation", "K", "keyNameKey", "it-no-such-certificate");
		assertTrue(saved.text().contains("The key pair it-no-such-certificate was not found in the key vault."), saved.text());
		saved = browser.post(saved, "save", "keyLocation", "K", "keyNameKey", "it-ftps", "keyNamePassword", "Cert#Pass2026");
		assertTrue(saved.text().contains("settings were saved on"), saved.text());
		page = browser.post(saved, TableRows.action(saved, "FTPS", "restartSystemService"));
		assertEquals("STARTED", status(page, "FTPS"));

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {TrustManagerUtils.getAcceptAllTrustManager()}, null);
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", LicensedServer.port("config/ftps.xml"))) {
			socket.startHandshake();
			X509Certificate served = (X509Certificate) socket.getSession().getPeerCertificates()[0];
			assertTrue(served.getSubjectX500Principal().getName().contains("CN=ftps.it.local"), served.getSubjectX500Principal().getName());
		}
	}

	/**
	 * The row action of the System key vault, whose keys the services use.
	 */
	private static String vaultButton(Browser browser, String action) throws Exception {
		return TableRows.action(browser.get("/kms/ListKeyVaults.xhtml"), "System", action);
	}

	private static Page hostKeys(Browser browser) throws Exception {
		Page services = browser.get(SERVICES);
		Page page = browser.post(services, TableRows.action(services, "SFTP", "editSystemServer"));
		assertTrue(page.text().contains("Host Keys (Host Keys)"), page.text());
		Element link = page.document.select("a[id$=componentClicked]").stream()
			.filter(a -> a.text().equals("Host Keys (Host Keys)")).findFirst().orElseThrow();
		return browser.post(page, link.id());
	}

	private static String status(Page page, String service) {
		return TableRows.row(page, service).child(1).text();
	}
}
