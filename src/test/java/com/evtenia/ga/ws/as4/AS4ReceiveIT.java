package com.evtenia.ga.ws.as4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.as4.AS4Constants;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;
import com.evtenia.ga.ui.admin.webusers.WebUserScreens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

/**
 * The AS4 context of the HTTPS service, turned on on the service's page, receiving a user message pushed
 * by a partner (a web user with its AS4 party id and a push P-Mode, made on the admin's web user
 * screen) and answering with a receipt.
 * The context is turned off again afterwards.
 */
class AS4ReceiveIT {

	@Test
	void storesAPushedPayloadAndAnswersWithAReceipt() throws Exception {
		LicensedServer.start();
		as4Context(true);
		// The finally block turns the context off again even when the message fails, so later
		// tests find the service without AS4.
		try {
			sendsAUserMessage();
		} finally {
			as4Context(false);
		}
	}

	private static void sendsAUserMessage() throws Exception {
		String name = "as4" + System.currentTimeMillis();
		// the partner and its push P-Mode as the admin's web user screen saves them: a username token
		// required, synchronous unsigned receipts; protocol code 256 is AS4, folder permission 2 upload
		Browser admin = AdminSession.signedIn();
		WebUserScreens.template(admin, "AS4 partners " + name, "servicePermissions", "256", "folderPermissions", "2");
		Browser.Page page = admin.post(WebUserScreens.addScreen(admin, "AS4 partners " + name), "addPush");
		// The password must match the UsernameToken below. The upper-cased name is the party id
		// that must match the envelope's From PartyId. pushService and pushAction must match its
		// Service and Action. The virtual folder "/" stores payloads in the home folder.
		page = admin.post(page, "addWebUser", "name", name, "generatePassword", "0", "password", "As4-Pa55word", "password2",
			"As4-Pa55word", "as4PartnerId", name.toUpperCase(), "pushName", "invoices", "pushService", "invoicing", "pushAction",
			"deliver", "pushVirtualFolder", "/", "pushRequireAuthentication", "true");
		assertTrue(page.text().contains("Web user " + name + " was added."), page.text());
		File home = WebUserScreens.home(page);

		// The receipt refers back to this id in RefToMessageId, which the test checks.
		String messageId = name + "@localhost";
		String envelope = "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:eb=\"" + AS4Constants.EBMS_NS + "\">"
			+ "<env:Header>"
			+ "<wsse:Security xmlns:wsse=\"" + AS4Constants.WSSE_NS + "\" env:role=\"ebms\"><wsse:UsernameToken>"
			+ "<wsse:Username>" + name + "</wsse:Username>"
			+ "<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">As4-Pa55word</wsse:Password>"
			+ "</wsse:UsernameToken></wsse:Security>"
			+ "<eb:Messaging env:mustUnderstand=\"true\"><eb:UserMessage>"
			+ "<eb:MessageInfo><eb:Timestamp>2026-12-12T20:00:00Z</eb:Timestamp><eb:MessageId>" + messageId + "</eb:MessageId></eb:MessageInfo>"
			+ "<eb:PartyInfo><eb:From><eb:PartyId>" + name.toUpperCase() + "</eb:PartyId><eb:Role>initiator</eb:Role></eb:From>"
			+ "<eb:To><eb:PartyId>MFT</eb:PartyId><eb:Role>responder</eb:Role></eb:To></eb:PartyInfo>"
			+ "<eb:CollaborationInfo><eb:Service>invoicing</eb:Service><eb:Action>deliver</eb:Action>"
			+ "<eb:ConversationId>1</eb:ConversationId></eb:CollaborationInfo>"
			+ "<eb:PayloadInfo><eb:PartInfo href=\"cid:invoice@localhost\"><eb:PartProperties>"
			+ "<eb:Property name=\"MimeType\">application/xml</eb:Property><eb:Property name=\"FileName\">invoice.xml</eb:Property>"
			+ "</eb:PartProperties></eb:PartInfo></eb:PayloadInfo>"
			+ "</eb:UserMessage></eb:Messaging></env:Header><env:Body/></env:Envelope>";

		// multipart/related as the program's own AS4 sender builds it
		FormBodyPartBuilder soapPart = FormBodyPartBuilder.create("SOAP Message",
			new StringBody(envelope, ContentType.create("application/soap+xml", StandardCharsets.UTF_8)));
		// This Content-ID matches the "start" parameter of the multipart type, which marks this
		// part as the SOAP envelope.
		soapPart.addField("Content-ID", "<root@localhost>");
		FormBodyPartBuilder payload = FormBodyPartBuilder.create("invoice.xml",
			new StringBody("<invoice number=\"7\"/>", ContentType.APPLICATION_XML));
		// This Content-ID matches the PartInfo href "cid:invoice@localhost", which ties the part
		// to its payload entry.
		payload.addField("Content-ID", "<invoice@localhost>");
		payload.addField("Content-Disposition", "attachment; filename=\"invoice.xml\"");
		// Plain HTTP on the HTTPS service's port, at the /as4/ context that as4Context deploys.
		HttpPost post = new HttpPost("http://localhost:" + LicensedServer.port("config/https.xml") + "/as4/");
		post.setEntity(MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532)
			.setContentType(ContentType.create("Multipart/Related", new NameValuePair[] {
				new BasicNameValuePair("start", "<root@localhost>"), new BasicNameValuePair("type", "application/soap+xml") }))
			.addPart(soapPart.build()).addPart(payload.build()).build());
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(post);
			String receipt = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			assertEquals(200, response.getStatusLine().getStatusCode(), receipt);
			assertTrue(receipt.contains("Receipt"), receipt);
			assertTrue(receipt.contains("RefToMessageId>" + messageId + "<"), receipt);
		}
		// The payload is stored under its FileName property. If it is missing, the failure message
		// lists what the home folder does hold.
		assertEquals("<invoice number=\"7\"/>", Files.readString(new File(home, "invoice.xml").toPath()), String.join(",", home.list()));
	}

	/**
	 * Turns the AS4 context on or off on the HTTPS service's page and restarts the service on the
	 * services screen, which deploys the context when it starts.
	 */
	private static void as4Context(boolean enabled) throws Exception {
		Browser browser = AdminSession.signedIn();
		// Turning the context off passes null rather than "false" for as4Enabled.
		ServicePages.saveAndRestart(browser, ServicePages.component(browser, "HTTPS", "AS4 (AS4)"), "HTTPS", "as4Enabled",
			enabled ? "true" : null);
	}
}
