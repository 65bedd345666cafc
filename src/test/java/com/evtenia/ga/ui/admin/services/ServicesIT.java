package com.evtenia.ga.ui.admin.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;
import com.evtenia.ghttpsclient.GHTTPSClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The services screen as the first admin uses it on a fresh home: every service that starts by
 * itself has started (FTPS and SFTP on the default keys, Agents on its certificates), a service
 * stops and starts, each restarts, the SFTP host key (a file) and the FTPS certificate (made on
 * the certificates screen) are configured and taken at a restart, a TLS listener of the HTTPS
 * service added on its page serves that certificate to the HTTPS File Transfer client, a plain
 * listener with Redirect on answers with the redirect set, and the FTP passive ports and external
 * address set on their page are what PASV answers.
 */
class ServicesIT {

	private static final String SERVICES = ServicePages.SERVICES;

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
		File keyFile = ServicePages.hostKeyFile("it-host-rsa");

		Page page = ServicePages.component(browser, "SFTP", "Host Keys (Host Keys)");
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

	/**
	 * A host key file with a passphrase, made with the SSH key tool: the passphrase written in
	 * clear text in the settings file, as saved before, is still taken at a restart and shown on
	 * the Host Keys page; saved again on the page, it is no longer kept in clear text and is still
	 * taken at the next restart.
	 */
	@Test
	void sftpHostKeyFilePassphraseIsNotSavedInClearText() throws Exception {
		Browser browser = AdminSession.signedIn();
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY));
		String keyFile = new File(home, "userdata/keys/it-host-rsa-pass" + System.currentTimeMillis()).getAbsolutePath();
		Page page = browser.post(browser.get("/keyman/ssh/CreateSSHKey.xhtml"), "create", "passphrase", "Host#Pass2026",
			"passphrase2", "Host#Pass2026", "public", keyFile + ".pub", "private", keyFile);
		assertTrue(page.text().contains("The SSH key was created."), page.text());
		File config = new File(home, "config/sftp.xml");
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replaceFirst("<hostKeys [^>]*/>",
			"<hostKeys keyLocation=\"file\" rsaKeyFile=\"" + keyFile + "\" rsaKeyPassphrase=\"Host#Pass2026\"/>"));
		page = ServicePages.action(browser, "SFTP", "restartSystemService");
		assertEquals("STARTED", status(page, "SFTP"));

		page = ServicePages.component(browser, "SFTP", "Host Keys (Host Keys)");
		assertEquals("Host#Pass2026", page.document.getElementById("form:rsaKeyPassphrase").val());
		page = ServicePages.saveAndRestart(browser, page, "SFTP");
		String xml = Files.readString(config.toPath());
		assertTrue(xml.contains("rsaKeyFile=\"" + keyFile + "\""), xml);
		assertFalse(xml.contains("Host#Pass2026"), xml);
		assertEquals("STARTED", status(page, "SFTP"));
		page = ServicePages.saveAndRestart(browser, ServicePages.component(browser, "SFTP", "Host Keys (Host Keys)"), "SFTP");
		assertEquals("STARTED", status(page, "SFTP"));
	}

	@Test
	void everyServiceRestarts() throws Exception {
		Browser browser = AdminSession.signedIn();
		for (String service : new String[] {"HTTPS", "FTP", "FTPS", "SFTP", "Agents"}) {
			Page page = browser.get(SERVICES);
			page = browser.post(page, TableRows.action(page, service, "restartSystemService"));
			assertTrue(page.text().contains("The " + service + " service was restarted."), page.text());
			assertEquals("STARTED", status(page, service));
		}
	}

	/**
	 * Embedding in frames, allowed on the HTTPS service's Web client page, takes the
	 * X-Frame-Options header off the web client's answers; forbidden again, the header is back.
	 */
	@Test
	void webClientFramingFollowsTheWebClientPage() throws Exception {
		Browser browser = AdminSession.signedIn();
		ServicePages.save(browser, ServicePages.component(browser, "HTTPS", "Web client"), "HTTPS",
			"allowWebClientEmbeddedInIFrame", "true");
		try {
			assertEquals(null, frameOptions());
		} finally {
			ServicePages.save(browser, ServicePages.component(browser, "HTTPS", "Web client"), "HTTPS",
				"allowWebClientEmbeddedInIFrame", null);
		}
		assertEquals("SAMEORIGIN", frameOptions());
	}

	/**
	 * The file extension filter of the HTTPS page refuses a web client upload of a
	 * blocked extension with its message and keeps another file; an extension written with its
	 * period is refused on the page.
	 */
	@Test
	void webClientUploadsFollowTheHttpsExtensionFilter() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(ServicePages.component(browser, "HTTPS", "HTTPS (HTTPS)"), "save",
			"ghttpsExtensionFilterType", "R", "ghttpsFileExtensionsSetting", ".exe");
		assertTrue(page.text().contains("Enter the file extensions without a leading period."), page.text());
		ServicePages.save(browser, page, "HTTPS", "ghttpsExtensionFilterType", "R", "ghttpsFileExtensionsSetting", "exe");
		try {
			WebUserVO user = WebClientSession.addWebUser("ext" + System.nanoTime());
			Browser client = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
			Page reply = client.upload(client.get("/webclient/WebClient.xhtml"), "uploadFinished", "upload", "tool.exe", "MZ",
				"notes.txt", "kept");
			assertTrue(reply.text().contains("tool.exe: Files with this file extension are not allowed."), reply.text());
			File home = WebClientSession.homeFolder(user);
			assertFalse(new File(home, "tool.exe").exists());
			assertEquals("kept", Files.readString(new File(home, "notes.txt").toPath()));
		} finally {
			ServicePages.save(browser, ServicePages.component(browser, "HTTPS", "HTTPS (HTTPS)"), "HTTPS",
				"ghttpsExtensionFilterType", "N");
		}
	}

	private static String frameOptions() throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebClientSession.url("/webclient/Login.xhtml"))).build(),
			HttpResponse.BodyHandlers.discarding()).headers().firstValue("X-Frame-Options").orElse(null);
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
	 * A key store file whose key has a password of its own, named (also as the trust store) in the
	 * FTPS settings file as written by hand with that key password in clear text: saved on the SSL page, the key password
	 * is no longer kept in clear text, and the service restarted serves the key's certificate. The
	 * settings file is put back afterwards.
	 */
	@Test
	void ftpsKeyPasswordOfAKeyStoreFileIsNotSavedInClearText() throws Exception {
		Browser browser = AdminSession.signedIn();
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY));
		File store = new File(home, "userdata/keys/it-ftps-key" + System.currentTimeMillis() + ".jks");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name subject = new X500Name("CN=ftps-key.it.local");
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
			BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), subject, pair.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		keyStore.setKeyEntry("it-key", pair.getPrivate(), "Key#Pass2026".toCharArray(), new Certificate[] {certificate});
		keyStore.setCertificateEntry("it-trusted", certificate);
		store.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(store)) {
			keyStore.store(out, "Store#Pass2026".toCharArray());
		}
		File config = new File(home, "config/ftps.xml");
		String original = Files.readString(config.toPath());
		Files.writeString(config.toPath(), original.replaceFirst("<ssl [^>]*/>", "<ssl keyLocation=\"file\" keyStore=\""
			+ store.getAbsolutePath() + "\" keyStorePassword=\"Store#Pass2026\" keyStoreType=\"JKS\" keyAlias=\"it-key\" keyPassword=\"Key#Pass2026\" trustStore=\"" + store.getAbsolutePath()
			+ "\" trustStorePassword=\"Store#Pass2026\" trustStoreType=\"JKS\"/>"));
		try {
			Page services = browser.get(SERVICES);
			Page page = browser.post(services, TableRows.action(services, "FTPS", "editSystemServer"));
			Element link = page.document.select("a[id$=componentClicked]").stream()
				.filter(a -> a.text().endsWith("(SSL)")).findFirst().orElseThrow();
			page = ServicePages.saveAndRestart(browser, browser.post(page, link.id()), "FTPS");
			String xml = Files.readString(config.toPath());
			assertTrue(xml.contains("keyAlias=\"it-key\""), xml);
			assertFalse(xml.contains("Key#Pass2026"), xml);
			assertEquals("STARTED", status(page, "FTPS"));

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] {TrustManagerUtils.getAcceptAllTrustManager()}, null);
			try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", LicensedServer.port("config/ftps.xml"))) {
				socket.startHandshake();
				X509Certificate served = (X509Certificate) socket.getSession().getPeerCertificates()[0];
				assertTrue(served.getSubjectX500Principal().getName().contains("CN=ftps-key.it.local"), served.getSubjectX500Principal().getName());
			}
		} finally {
			Files.writeString(config.toPath(), original);
			ServicePages.action(browser, "FTPS", "restartSystemService");
		}
	}

	/**
	 * The HTTPS File Transfer client always speaks TLS. A second listener of the
	 * HTTPS service, TLS with a CN=localhost certificate made on the certificates screen, is added
	 * on the service's page; after a restart the client signs in and uploads through it. The
	 * listener is deleted on the page again. The plain listener answers a request that reaches no
	 * web app (as a TLS hello does) with 400, not with a failure of its remote address valve.
	 */
	@Test
	void httpsListenerAddedWithTlsOnItsPageServesTheTransferClient() throws Exception {
		Browser browser = AdminSession.signedIn();
		try (Socket plain = new Socket("localhost", LicensedServer.port("config/https.xml"))) {
			plain.getOutputStream().write("GET /../x HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			String status = new String(plain.getInputStream().readNBytes(12), StandardCharsets.US_ASCII);
			assertEquals("HTTP/1.1 400", status);
		}
		String name = "it-https" + System.currentTimeMillis();
		Page page = browser.post(browser.get("/kms/ListKeyVaults.xhtml"), vaultButton(browser, "manageCertificates"));
		page = browser.post(browser.post(page, "createCertificate"), "save", "name", name, "commonName", "localhost",
			"organization", "IT", "country", "US", "password", "Cert#Pass2026", "confirmPassword", "Cert#Pass2026");
		assertTrue(page.text().contains("Certificate " + name + " was saved."), page.text());

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		page = browser.post(ServicePages.component(browser, "HTTPS", "Server (Server)"), "addChild");
		page = ServicePages.saveAndRestart(browser, page, "HTTPS", "name", name, "port", String.valueOf(port), "sslEnabled", "true",
			"keyLocation", "K", "keyNameKey", name, "keyNamePassword", "Cert#Pass2026");
		assertEquals("STARTED", status(page, "HTTPS"));
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] {TrustManagerUtils.getAcceptAllTrustManager()}, null);
			try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", port)) {
				socket.startHandshake();
				X509Certificate served = (X509Certificate) socket.getSession().getPeerCertificates()[0];
				assertTrue(served.getSubjectX500Principal().getName().contains("CN=localhost"), served.getSubjectX500Principal().getName());
			}

			WebUserVO user = TestWebUsers.user(name, "Https-Pa55word", ServicePermission.GHTTPS);
			user.setSecureFolderPermission(true);
			File home = TestWebUsers.add(user);
			GHTTPSClient client = new GHTTPSClient();
			client.setHost("localhost");
			client.setPort(port);
			client.setUsername(name);
			client.setPassword("Https-Pa55word");
			client.connect();
			client.upload(new ByteArrayInputStream("over TLS".getBytes(StandardCharsets.UTF_8)), "/tls.txt", false);
			client.closeConnections();
			assertEquals("over TLS", Files.readString(new File(home, "tls.txt").toPath()));
		} finally {
			ServicePages.saveAndRestart(browser, browser.post(ServicePages.component(browser, "HTTPS", "Listener: " + name),
				"deleteComponent"), "HTTPS");
		}
	}

	/**
	 * A plain listener of the HTTPS service added on its page with Redirect on answers
	 * a request with a redirect to the host, port and protocol set there, after a restart.
	 */
	@Test
	void httpsListenerWithRedirectOnItsPageAnswersTheRedirect() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "it-redirect" + System.currentTimeMillis();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Page page = browser.post(ServicePages.component(browser, "HTTPS", "Server (Server)"), "addChild");
		page = ServicePages.saveAndRestart(browser, page, "HTTPS", "name", name, "port", String.valueOf(port), "sslEnabled", "false",
			"redirect", "true", "redirectHost", "files.it.local", "redirectPort", "8443", "redirectProtocol", "https");
		assertEquals("STARTED", status(page, "HTTPS"));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/webclient/Login.xhtml?x=1").openConnection();
			connection.setInstanceFollowRedirects(false);
			assertEquals(302, connection.getResponseCode());
			assertEquals("https://files.it.local:8443/webclient/Login.xhtml?x=1", connection.getHeaderField("Location"));
		} finally {
			ServicePages.saveAndRestart(browser, browser.post(ServicePages.component(browser, "HTTPS", "Listener: " + name),
				"deleteComponent"), "HTTPS");
		}
	}

	/**
	 * The passive port range and external address saved on the FTP service's Passive
	 * page are what PASV answers after a restart; the page is cleared again.
	 */
	@Test
	void ftpPassiveRangeAndExternalAddressSetOnTheirPageAnswerPasv() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "it-pasv" + System.currentTimeMillis();
		TestWebUsers.add(name, "Pasv-Pa55word", ServicePermission.GFTP);
		Page page = ServicePages.saveAndRestart(browser, ServicePages.component(browser, "FTP", "Passive"), "FTP",
			"passivePorts", "30140-30142", "externalAddress", "10.72.0.1");
		assertEquals("STARTED", status(page, "FTP"));
		try {
			FTPClient ftp = new FTPClient();
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			assertTrue(ftp.login(name, "Pasv-Pa55word"));
			assertEquals(227, ftp.pasv(), ftp.getReplyString());
			Matcher reply = Pattern.compile("\\((\\d+,\\d+,\\d+,\\d+),(\\d+),(\\d+)\\)").matcher(ftp.getReplyString());
			assertTrue(reply.find(), ftp.getReplyString());
			assertEquals("10,72,0,1", reply.group(1));
			int port = Integer.parseInt(reply.group(2)) * 256 + Integer.parseInt(reply.group(3));
			assertTrue(port >= 30140 && port <= 30142, ftp.getReplyString());
			ftp.disconnect();
			page = ServicePages.component(browser, "FTP", "Passive");
			assertEquals("30140-30142", page.document.getElementById("form:passivePorts").val());
		} finally {
			ServicePages.saveAndRestart(browser, ServicePages.component(browser, "FTP", "Passive"), "FTP",
				"passivePorts", "", "externalAddress", "");
		}
	}

	/**
	 * The row action of the System key vault, whose keys the services use.
	 */
	private static String vaultButton(Browser browser, String action) throws Exception {
		return TableRows.action(browser.get("/kms/ListKeyVaults.xhtml"), "System", action);
	}

	private static String status(Page page, String service) {
		return ServicePages.status(page, service);
	}
}
