package com.evtenia.dpa.ghttps.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * The AS2 context of the HTTPS service, enabled in its settings, receiving a message from a
 * trading partner (a web user with its AS2 id) and answering with a synchronous MDN.
 */
class AS2ReceiveIT {

	@Test
	void storesAPartnersMessageAndAnswersWithAnMdn() throws Exception {
		LicensedServer.start();
		// as the HTTPS service's settings turn AS2 on with this server's AS2 id as a recipient
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("ghttps.as2.enabled", "true"));
		GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
		settings.refresh();
		AS2RecipientVO recipient = settings.createDefaultAS2Recipient();
		recipient.setAs2ToId("MFT");
		recipient.setDecryptionKeyLocation(KeyLocation.KEY_VAULT);
		recipient.setSignatureKeyLocation(KeyLocation.KEY_VAULT);
		recipient.setSignatureAlgFormat(SignatureAlgorithmFormat.rfc5751);
		settings.getAs2Recipients().add(recipient);
		settings.save();
		GHTTPSService.getInstance().stop();
		GHTTPSService.getInstance().start();

		String name = "as2" + System.currentTimeMillis();
		WebUserVO partner = TestWebUsers.user(name, "As2-Pa55word", ServicePermission.AS2);
		partner.setAs2Id(name.toUpperCase());
		partner.setAs2RequireAuthentication("1");
		partner.setAs2RequireEncryption("0");
		partner.setAs2RequireSignature("0");
		File home = TestWebUsers.add(partner);

		byte[] edi = "ISA*00*          *00*          *ZZ*PARTNER~".getBytes(StandardCharsets.UTF_8);
		String credentials = Base64.getEncoder().encodeToString((name + ":As2-Pa55word").getBytes(StandardCharsets.UTF_8));
		HttpResponse<String> mdn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
			URI.create("http://localhost:" + LicensedServer.port("config/https.xml") + "/as2/"))
			.header("Authorization", "Basic " + credentials)
			.header("AS2-Version", "1.2").header("AS2-From", name.toUpperCase()).header("AS2-To", "MFT")
			.header("Message-ID", "<" + name + "@localhost>").header("Subject", "orders")
			.header("Disposition-Notification-To", "partner@localhost")
			.header("Content-Type", "application/edi-x12").header("Content-Disposition", "attachment; filename=\"orders.edi\"")
			.POST(HttpRequest.BodyPublishers.ofByteArray(edi)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, mdn.statusCode(), mdn.body());
		assertTrue(mdn.body().contains("processed"), mdn.body());
		assertTrue(new File(home, "orders.edi").isFile() || home.list().length > 0, String.join(",", home.list()));
	}
}
