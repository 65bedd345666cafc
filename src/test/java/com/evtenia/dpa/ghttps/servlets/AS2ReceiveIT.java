package com.evtenia.dpa.ghttps.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;
import com.evtenia.ga.ui.admin.webusers.WebUserScreens;
import com.evtenia.security.crypto.x509.CertificateAlgorithm;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The AS2 context of the HTTPS service, turned on with a recipient on the service's page,
 * receiving a message from a trading partner (a web user with its AS2 id) and answering with a
 * synchronous MDN.
 */
class AS2ReceiveIT {

	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * The recipients the tests added, deleted on the HTTPS service's page afterwards.
	 */
	private static final List<String> RECIPIENTS = new ArrayList<String>();

	/**
	 * Turns AS2 off again and deletes the recipients the tests added, on the HTTPS service's page.
	 */
	@AfterAll
	static void as2Off() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = deleteRecipients(browser);
		ServicePages.save(browser, ServicePages.component(browser, page, "AS2 (AS2)"), "HTTPS", "as2Enabled", null);
	}

	/**
	 * The HTTPS service's page without the recipients the tests added, not yet saved.
	 */
	private static Page deleteRecipients(Browser browser) throws Exception {
		Page page = ServicePages.component(browser, "HTTPS", "AS2 (AS2)");
		for (String id : RECIPIENTS) {
			page = browser.post(ServicePages.component(browser, page, "Recipient: " + id + " "), "deleteComponent");
		}
		RECIPIENTS.clear();
		return page;
	}

	/**
	 * Turns AS2 on and adds a recipient on the HTTPS service's page (its keys in the system key
	 * vault, when named), in place of those added before, then restarts the service on the
	 * services screen, which deploys the AS2 context. A message for an unknown recipient is
	 * answered with an MDN only while there is one recipient. Other fields of the recipient's
	 * panel are name/value pairs as Browser.post takes them.
	 */
	private static void addRecipient(String as2ToId, String keyName, String keyPassword, boolean autoAsyncMdnApproval,
			String... fields) throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(ServicePages.component(browser, deleteRecipients(browser), "AS2 (AS2)"), "addChild", "as2Enabled", "true");
		List<String> values = new ArrayList<String>(Arrays.asList("as2ToId", as2ToId, "decryptionKey", keyName, "decryptionKeyPassword",
			keyPassword, "signatureKey", keyName, "signatureKeyPassword", keyPassword, "autoAsyncMdnApproval",
			autoAsyncMdnApproval ? "true" : null));
		values.addAll(Arrays.asList(fields));
		ServicePages.save(browser, page, "HTTPS", values.toArray(new String[0]));
		RECIPIENTS.add(as2ToId);
		page = ServicePages.action(browser, "HTTPS", "restartSystemService");
		assertEquals("STARTED", ServicePages.status(page, "HTTPS"), page.text());
	}

	/**
	 * A trading partner of the name that sends plain messages with its password, and the home
	 * folder made for it.
	 */
	private static File partner(String name) throws Exception {
		WebUserVO partner = TestWebUsers.user(name, "As2-Pa55word", ServicePermission.AS2);
		partner.setAs2Id(name.toUpperCase());
		partner.setAs2RequireAuthentication("1");
		partner.setAs2RequireEncryption("0");
		partner.setAs2RequireSignature("0");
		return TestWebUsers.add(partner);
	}

	/**
	 * The answer to an EDI file that the partner of the name sends to the AS2 id, asking for a
	 * synchronous MDN unless the headers given (name, value, ...) say otherwise.
	 */
	private static HttpResponse<String> send(String name, String as2To, String... headers) throws Exception {
		byte[] edi = "ISA*00*          *00*          *ZZ*PARTNER~".getBytes(StandardCharsets.UTF_8);
		String credentials = Base64.getEncoder().encodeToString((name + ":As2-Pa55word").getBytes(StandardCharsets.UTF_8));
		HttpRequest.Builder request = HttpRequest.newBuilder(
			URI.create("http://localhost:" + LicensedServer.port("config/https.xml") + "/as2/"));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return HttpClient.newHttpClient().send(request
			.header("Authorization", "Basic " + credentials)
			.header("AS2-Version", "1.2").header("AS2-From", name.toUpperCase()).header("AS2-To", as2To)
			.header("Message-ID", "<" + name + "@localhost>").header("Subject", "orders")
			.header("Disposition-Notification-To", "partner@localhost")
			.header("Content-Type", "application/edi-x12").header("Content-Disposition", "attachment; filename=\"orders.edi\"")
			.POST(HttpRequest.BodyPublishers.ofByteArray(edi)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * A partner's server, started, that takes an asynchronous MDN posted to its /mdn URL: its
	 * content type and body complete the given future.
	 */
	private static HttpServer mdnServer(CompletableFuture<String[]> asyncMdn) throws Exception {
		HttpServer mdnServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mdnServer.createContext("/mdn", exchange -> {
			asyncMdn.complete(new String[] { exchange.getRequestHeaders().getFirst("Content-Type"),
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1) });
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mdnServer.start();
		return mdnServer;
	}

	@Test
	void storesAPartnersMessageAndAnswersWithAnMdn() throws Exception {
		String name = "as2" + System.currentTimeMillis();
		addRecipient(name.toUpperCase() + "-MFT", "", "", false);
		File home = partner(name);

		HttpResponse<String> mdn = send(name, name.toUpperCase() + "-MFT");
		assertEquals(200, mdn.statusCode(), mdn.body());
		assertTrue(mdn.body().contains("processed"), mdn.body());
		assertTrue(new File(home, "orders.edi").isFile() || home.list().length > 0, String.join(",", home.list()));
	}

	@Test
	void answersAMessageForAnUnknownRecipientWithAnErrorMdn() throws Exception {
		String name = "as2u" + System.currentTimeMillis();
		addRecipient(name.toUpperCase() + "-MFT", "", "", false);
		partner(name);

		HttpResponse<String> mdn = send(name, name.toUpperCase() + "-NOBODY");
		assertEquals(200, mdn.statusCode(), mdn.body());
		assertTrue(mdn.body().contains("processed/error: unknown-trading-partner"), mdn.body());
	}

	@Test
	void auditLogSearchWithEmptyFiltersListsTheMessage() throws Exception {
		String name = "as2l" + System.currentTimeMillis();
		addRecipient(name.toUpperCase() + "-MFT", "", "", false);
		partner(name);
		assertEquals(200, send(name, name.toUpperCase() + "-MFT").statusCode());

		Browser browser = AdminSession.signedIn();
		Page found = browser.post(browser.get("/logs/auditlogs/AS2AuditLog.xhtml"), "search");
		assertTrue(TableRows.has(found, name), found.text());
	}

	/**
	 * With Keep receipts set on the recipient's panel, the audit log row of a received message
	 * offers View MDN, which shows the MDN that was sent.
	 */
	@Test
	void keptReceiptIsShownByViewMdn() throws Exception {
		String name = "as2k" + System.currentTimeMillis();
		addRecipient(name.toUpperCase() + "-MFT", "", "", false, "keepReceipts", "true");
		partner(name);
		assertEquals(200, send(name, name.toUpperCase() + "-MFT").statusCode());

		Browser browser = AdminSession.signedIn();
		Page found = browser.post(browser.get("/logs/auditlogs/AS2AuditLog.xhtml"), "search");
		Page mdn = browser.post(found, TableRows.containing(found, name + " Message received successfully", "viewAS2Mdn"));
		assertTrue(mdn.text().contains("Original-Message-ID: <" + name + "@localhost>"), mdn.text());
	}

	/**
	 * An asynchronous MDN asked for signed, waiting for approval, is sent signed by the audit
	 * log's Send MDN.
	 */
	@Test
	void sendMdnSignsTheReceiptOfAPendingMessageThatAskedForASignedOne() throws Exception {
		String name = "as2p" + System.currentTimeMillis();
		X509Certificate recipientCertificate = recipientKey(name);
		addRecipient(name.toUpperCase() + "-MFT", name + "-mft", "Key-Pa55word", false);
		partner(name);
		CompletableFuture<String[]> asyncMdn = new CompletableFuture<String[]>();
		HttpServer mdnServer = mdnServer(asyncMdn);
		try {
			assertEquals(200, send(name, name.toUpperCase() + "-MFT", "Receipt-Delivery-Option", "http://localhost:"
				+ mdnServer.getAddress().getPort() + "/mdn", "Disposition-Notification-Options",
				"signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256").statusCode());

			Browser browser = AdminSession.signedIn();
			Page found = browser.post(browser.get("/logs/auditlogs/AS2AuditLog.xhtml"), "search");
			Page sent = browser.post(browser.post(found, TableRows.containing(found, name + " Message received successfully",
				"sendAS2Mdn")), "sendReceiptButton");
			assertTrue(sent.text().contains("The receipt (MDN) was sent."), sent.text());
			String[] posted = asyncMdn.get(30, TimeUnit.SECONDS);
			String disposition = verifiedDisposition(posted[0], posted[1].getBytes(StandardCharsets.ISO_8859_1), recipientCertificate);
			assertTrue(disposition.contains("Original-Message-ID: <" + name + "@localhost>"), disposition);
		}
		finally {
			mdnServer.stop(0);
		}
	}

	/**
	 * A partner whose certificate is in the domain's key vault sends an EDI file signed with its
	 * key and encrypted for the recipient's key: the file is stored and the receipt comes back
	 * signed with the MDN key set on the partner's screen, carrying the MIC of the signed content;
	 * asked for asynchronously, the receipt is posted to the partner's /mdn URL instead.
	 */
	@Test
	void decryptsAndVerifiesASignedEncryptedMessageAndSignsTheMdn() throws Exception {
		String name = "as2s" + System.currentTimeMillis();
		X509Certificate recipientCertificate = recipientKey(name);
		addRecipient(name.toUpperCase() + "-MFT", name + "-mft", "Key-Pa55word", true);

		// the partner's own key pair; its certificate imported into the domain's key vault
		KeyPair partnerKeys = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 2048);
		X509Certificate partnerCertificate = X509Utilities.generateV3Certificate(partnerKeys, certificateInfo("partner.localhost"),
			SystemInfo.getProviderName());
		String vaultId = DomainAPI.getDomain(1).getDefaultKeyVault();
		CertificateKeyAPI.insertCertificates(Arrays.asList(CertificateKeyAPI.createVO(name + "-partner",
			new CertificateInfo(partnerCertificate), partnerCertificate.getEncoded(), KeyVaultKeyType.CERTIFICATE, vaultId, null,
			false, "administrator")), new SystemSession());
		// the key pair the partner's MDNs are signed with, in the domain's key vault too
		CertificateKeyVO mdnKey = new CertificateKeyVO();
		mdnKey.setVaultId(vaultId);
		mdnKey.setKeyType(KeyVaultKeyType.KEY_PAIR);
		mdnKey.setName(name + "-mdn");
		mdnKey.setPassword("Mdn-Pa55word");
		CertificateKeyAPI.saveCertifcate(mdnKey, certificateInfo("mdn.localhost"), new SystemSession(), true);
		X509Certificate mdnCertificate = (X509Certificate) CertificateKeyUtilities.getCertificateChain(
			CertificateKeyAPI.find(vaultId, name + "-mdn", KeyVaultKeyType.KEY_PAIR))[0];
		// the partner as the admin's web user screen saves it: its signature certificate and MDN key
		// in the domain's key vault; protocol code 16 is AS2, folder permissions 2 upload, 512
		// overwrite and 128 checksum (the MIC of a signed message)
		Browser admin = AdminSession.signedIn();
		WebUserScreens.template(admin, "AS2 partners " + name, "servicePermissions", "16", "folderPermissions", "2",
			"folderPermissions", "512", "folderPermissions", "128");
		Browser.Page added = WebUserScreens.add(admin, "AS2 partners " + name, name, "As2-Pa55word", "as2Id", name.toUpperCase(),
			"selectedAS2SignatureKey", name + "-partner", "webUserUsingAs2MdnSignatureKey", "true", "selectedAS2MdnSignatureKey",
			name + "-mdn", "as2MdnSignaturePassword", "Mdn-Pa55word");
		assertTrue(added.text().contains("Web user " + name + " was added."), added.text());
		File home = WebUserScreens.home(added);

		// signed (SHA-256), then encrypted (AES-128) for the recipient's certificate
		MimeBodyPart edi = new MimeBodyPart();
		edi.setContent("ISA*00*          *00*          *ZZ*SECURE~", "application/edi-x12");
		edi.setHeader("Content-Type", "application/edi-x12");
		edi.setHeader("Content-Transfer-Encoding", "binary");
		edi.setFileName("secure.edi");
		SMIMESignedGenerator signer = new SMIMESignedGenerator(SMIMESignedGenerator.RFC5751_MICALGS);
		signer.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC).build("SHA256withRSA",
			partnerKeys.getPrivate(), partnerCertificate));
		MimeMultipart signed = signer.generate(edi);
		MimeBodyPart signedPart = new MimeBodyPart();
		signedPart.setContent(signed);
		signedPart.setHeader("Content-Type", signed.getContentType());
		ByteArrayOutputStream signedContent = new ByteArrayOutputStream();
		edi.writeTo(signedContent);
		String mic = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(signedContent.toByteArray()));
		SMIMEEnvelopedGenerator encrypter = new SMIMEEnvelopedGenerator();
		encrypter.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipientCertificate).setProvider(BC));
		MimeBodyPart encrypted = encrypter.generate(signedPart,
			new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		encrypted.getInputStream().transferTo(body);

		String credentials = Base64.getEncoder().encodeToString((name + ":As2-Pa55word").getBytes(StandardCharsets.UTF_8));
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + LicensedServer.port("config/https.xml") + "/as2/"))
			.header("Authorization", "Basic " + credentials)
			.header("AS2-Version", "1.2").header("AS2-From", name.toUpperCase()).header("AS2-To", name.toUpperCase() + "-MFT")
			.header("Subject", "orders").header("Disposition-Notification-To", "partner@localhost")
			.header("Disposition-Notification-Options", "signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256")
			.header("Content-Type", encrypted.getContentType().replaceAll("\\s+", " "))
			.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
		HttpResponse<byte[]> sync = HttpClient.newHttpClient().send(request.copy().header("Message-ID", "<" + name + "-1@localhost>").build(),
			HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, sync.statusCode(), new String(sync.body(), StandardCharsets.UTF_8));
		String disposition = verifiedDisposition(sync.headers().firstValue("Content-Type").orElse(""), sync.body(), mdnCertificate);
		assertTrue(disposition.contains("; processed\r\n"), disposition);
		assertTrue(disposition.contains("Received-Content-MIC: " + mic + ", sha-256"), disposition);
		assertTrue(new File(home, "secure.edi").isFile(), String.join(",", home.list()));

		// the same message asking for its receipt at the partner's /mdn URL
		CompletableFuture<String[]> asyncMdn = new CompletableFuture<String[]>();
		HttpServer mdnServer = mdnServer(asyncMdn);
		try {
			HttpResponse<String> accepted = HttpClient.newHttpClient().send(request.copy().header("Message-ID", "<" + name + "-2@localhost>")
				.header("Receipt-Delivery-Option", "http://localhost:" + mdnServer.getAddress().getPort() + "/mdn").build(),
				HttpResponse.BodyHandlers.ofString());
			assertEquals(200, accepted.statusCode(), accepted.body());
			assertEquals("", accepted.body());
			String[] posted = asyncMdn.get(30, TimeUnit.SECONDS);
			disposition = verifiedDisposition(posted[0], posted[1].getBytes(StandardCharsets.ISO_8859_1), mdnCertificate);
			assertTrue(disposition.contains("; processed\r\n"), disposition);
			assertTrue(disposition.contains("Original-Message-ID: <" + name + "-2@localhost>"), disposition);
		}
		finally {
			mdnServer.stop(0);
		}
	}

	/**
	 * A partner's signed asynchronous MDN posted to the AS2 context's /mdn URL is taken, and the
	 * same MDN whose text no longer matches its signature is refused.
	 */
	@Test
	void takesASignedAsyncMdnAndRefusesOneWhoseSignatureDoesNotMatch() throws Exception {
		String name = "as2r" + System.currentTimeMillis();
		addRecipient(name.toUpperCase() + "-MFT", "", "", false);
		KeyPair partnerKeys = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 2048);
		X509Certificate partnerCertificate = X509Utilities.generateV3Certificate(partnerKeys, certificateInfo("partner.localhost"),
			SystemInfo.getProviderName());

		// the receipt: its text and its disposition, signed (SHA-256) with the partner's key, whose
		// certificate it carries
		MimeMultipart report = new MimeMultipart("report; report-type=disposition-notification");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("The message was received.", "us-ascii");
		report.addBodyPart(text);
		MimeBodyPart disposition = new MimeBodyPart();
		disposition.setDataHandler(new DataHandler(new ByteArrayDataSource(("Original-Message-ID: <" + name + "@localhost>\r\n"
			+ "Disposition: automatic-action/MDN-sent-automatically; processed\r\n").getBytes(StandardCharsets.US_ASCII),
			"message/disposition-notification")));
		disposition.setHeader("Content-Type", "message/disposition-notification");
		report.addBodyPart(disposition);
		MimeBodyPart reportPart = new MimeBodyPart();
		reportPart.setContent(report);
		reportPart.setHeader("Content-Type", report.getContentType());
		SMIMESignedGenerator signer = new SMIMESignedGenerator(SMIMESignedGenerator.RFC5751_MICALGS);
		signer.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC).build("SHA256withRSA",
			partnerKeys.getPrivate(), partnerCertificate));
		signer.addCertificates(new JcaCertStore(Arrays.asList(partnerCertificate)));
		MimeMultipart signed = signer.generate(reportPart);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		signed.writeTo(body);
		String mdn = body.toString(StandardCharsets.ISO_8859_1);
		assertTrue(mdn.contains("The message was received."), mdn);

		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + LicensedServer.port("config/https.xml") + "/as2/mdn"))
			.header("AS2-Version", "1.2").header("AS2-From", name.toUpperCase()).header("AS2-To", name.toUpperCase() + "-MFT")
			.header("Message-ID", "<" + name + "-mdn@localhost>").header("Subject", "Receipt")
			.header("Content-Type", signed.getContentType().replaceAll("\\s+", " "));
		HttpResponse<String> taken = HttpClient.newHttpClient().send(request.copy()
			.POST(HttpRequest.BodyPublishers.ofByteArray(mdn.getBytes(StandardCharsets.ISO_8859_1))).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, taken.statusCode(), taken.body());
		HttpResponse<String> refused = HttpClient.newHttpClient().send(request.copy()
			.POST(HttpRequest.BodyPublishers.ofByteArray(mdn.replace("The message was received.", "The message was received!")
				.getBytes(StandardCharsets.ISO_8859_1))).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(500, refused.statusCode(), refused.body());
	}

	/**
	 * The certificate of the recipient's key pair name + "-mft" (password Key-Pa55word), made in
	 * the system key vault as the certificate manager makes one.
	 */
	private static X509Certificate recipientKey(String name) throws Exception {
		LicensedServer.start();
		CertificateKeyVO recipientKey = new CertificateKeyVO();
		recipientKey.setVaultId(KeyVaultAPI.SYSTEM_KEY_VAULT_ID);
		recipientKey.setKeyType(KeyVaultKeyType.KEY_PAIR);
		recipientKey.setName(name + "-mft");
		recipientKey.setPassword("Key-Pa55word");
		CertificateKeyAPI.saveCertifcate(recipientKey, certificateInfo("mft.localhost"), new SystemSession(), true);
		return (X509Certificate) CertificateKeyUtilities.getCertificateChain(
			CertificateKeyAPI.find(KeyVaultAPI.SYSTEM_KEY_VAULT_ID, name + "-mft", KeyVaultKeyType.KEY_PAIR))[0];
	}

	private static CertificateInfo certificateInfo(String commonName) {
		CertificateInfo info = new CertificateInfo();
		info.setSignatureAlgorithm(com.evtenia.security.crypto.x509.SignatureAlgorithm.SHA256_WITH_RSA);
		info.setKeySize(2048);
		info.setKeyType(CertificateAlgorithm.RSA);
		info.getSubjectDN().setCommonName(commonName);
		info.setValidFrom(new Date());
		info.setValidUntil(new Date(System.currentTimeMillis() + 86400000L));
		return info;
	}

	/**
	 * Checks the receipt's signature with the recipient's certificate and returns its
	 * machine-readable disposition part.
	 */
	private static String verifiedDisposition(String contentType, byte[] mdn, X509Certificate signer) throws Exception {
		assertTrue(contentType.startsWith("multipart/signed"), contentType);
		SMIMESigned signed = new SMIMESigned(new MimeMultipart(new ByteArrayDataSource(mdn, contentType)));
		SignerInformation signature = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signature.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signer)));
		MimeMultipart report = (MimeMultipart) signed.getContent().getContent();
		ByteArrayOutputStream disposition = new ByteArrayOutputStream();
		report.getBodyPart(1).getInputStream().transferTo(disposition);
		return disposition.toString(StandardCharsets.US_ASCII);
	}

	/**
	 * A recipient whose stored key passwords no longer decrypt (as under another master key) is
	 * saved on its panel with the passwords typed again, and keeps them.
	 */
	@Test
	void recipientWhoseStoredKeyPasswordsDoNotDecryptIsSavedWithThemTypedAgain() throws Exception {
		String name = "as2u" + System.currentTimeMillis();
		String as2ToId = name.toUpperCase() + "-MFT";
		recipientKey(name);
		addRecipient(as2ToId, name + "-mft", "Key-Pa55word", false);
		try (Connection connection = RDBMSDataSource.getConnection(); PreparedStatement update = connection.prepareStatement(
				"update dpa_as2_recipient set decryption_key_password = ?, signature_key_password = ? where as2_to_id = ?")) {
			update.setString(1, "not-encrypted");
			update.setString(2, "not-encrypted");
			update.setString(3, as2ToId);
			assertEquals(1, update.executeUpdate());
		}
		GHTTPSSettings.getCurrentSettings().refresh();

		Browser browser = AdminSession.signedIn();
		ServicePages.save(browser, ServicePages.component(browser, ServicePages.component(browser, "HTTPS", "AS2 (AS2)"),
			"Recipient: " + as2ToId + " "), "HTTPS", "decryptionKeyPassword", "Key-Pa55word", "signatureKeyPassword", "Key-Pa55word");
		GHTTPSSettings.getCurrentSettings().refresh();
		assertEquals("Key-Pa55word", GHTTPSSettings.getCurrentSettings().getAs2Recipient(as2ToId).getUnencryptedDecryptionKeyPassword());
		assertEquals("Key-Pa55word", GHTTPSSettings.getCurrentSettings().getAs2Recipient(as2ToId).getUnencryptedSignatureKeyPassword());
	}
}
