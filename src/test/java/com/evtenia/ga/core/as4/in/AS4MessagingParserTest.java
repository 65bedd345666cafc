package com.evtenia.ga.core.as4.in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.as4.AS4ErrorCode;
import com.evtenia.ga.core.as4.CryptoPrivateKey;
import com.evtenia.ga.core.as4.EBMSError;
import com.evtenia.ga.core.as4.EncryptionAlgorithm;
import com.evtenia.ga.core.as4.ErrorMessage;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.SignatureAlgorithm;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.out.AS4ConnectionInfo;
import com.evtenia.ga.core.as4.out.AS4MessageFactory;
import com.evtenia.ga.core.as4.out.AS4OutMessage;
import com.evtenia.ga.core.as4.out.AS4SendMessageWorker;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Builds AS4 messages with AS4MessageFactory and reads them back with AS4MessagingParser, as a
 * partner would after the message crossed the wire.
 */
class AS4MessagingParserTest {

	@Test
	void userMessageRoundTrip() throws Exception {
		UserMessage um = sampleUserMessage();
		AS4Messaging parsed = sendAndParse(new AS4OutMessage(um));
		UserMessage back = parsed.getUserMessage();
		assertNotNull(back);
		assertEquals("msg-1@test", back.getMessageId());
		assertEquals("partyA", back.getFromId());
		assertEquals("urn:oasis:names:tc:ebcore:partyid-type:unregistered", back.getFromPartyType());
		assertEquals("http://example.org/roles/seller", back.getFromRole());
		assertEquals("partyB", back.getToId());
		assertEquals("agreement-7", back.getAgreementRef());
		assertEquals("urn:service", back.getService());
		assertEquals("Deliver", back.getAction());
		assertEquals("conv-42", back.getConversationId());
		assertEquals(1, back.getMessageProperties().size());
		assertEquals("originalSender", back.getMessageProperties().get(0).getName());
		assertEquals("urn:sender", back.getMessageProperties().get(0).getValue());
		assertNotNull(back.getBodyXML());
		assertEquals("invoice", back.getBodyXML().getDocumentElement().getLocalName());
		assertFalse(parsed.isSigned());
		assertFalse(parsed.isEncrypted());
		assertTrue(parsed.getRawMessagingXml().contains("UserMessage"));
	}

	@Test
	void receiptAndErrorRoundTrip() throws Exception {
		ReceiptMessage receipt = new ReceiptMessage();
		receipt.setMessageId("rcpt-1@test");
		receipt.setRefToMessageId("msg-1@test");
		receipt.setUserMessage(sampleUserMessage());
		AS4Messaging parsed = sendAndParse(new AS4OutMessage(receipt));
		assertEquals("msg-1@test", parsed.getReceipt().getRefToMessageId());
		assertEquals("msg-1@test", parsed.getReceipt().getUserMessage().getMessageId());

		EBMSError error = new EBMSError();
		error.setErrorCode(AS4ErrorCode.PMODE_MISMATCH);
		error.setErrorDetail("no P-Mode");
		ErrorMessage em = new ErrorMessage();
		em.setMessageId("err-1@test");
		em.setRefToMessageId("msg-9@test");
		em.setEbmsErrors(Collections.singletonList(error));
		parsed = sendAndParse(new AS4OutMessage(em));
		assertEquals("msg-9@test", parsed.getError().getRefToMessageId());
		assertEquals(AS4ErrorCode.PMODE_MISMATCH, parsed.getError().getEbmsErrors().get(0).getErrorCode());
		assertEquals("no P-Mode", parsed.getError().getEbmsErrors().get(0).getErrorDetail());
	}

	@Test
	void receiptSentOnAChunkedConnectionArrivesChunked() throws Exception {
		ReceiptMessage receipt = new ReceiptMessage();
		receipt.setMessageId("rcpt-2@test");
		receipt.setRefToMessageId("msg-1@test");
		receipt.setUserMessage(sampleUserMessage());
		CompletableFuture<String> transferEncoding = new CompletableFuture<String>();
		HttpServer partner = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		partner.createContext("/", exchange -> {
			transferEncoding.complete(exchange.getRequestHeaders().getFirst("Transfer-Encoding"));
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		partner.start();
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			AS4ConnectionInfo connection = new AS4ConnectionInfo();
			connection.setUrl(new URL("http://localhost:" + partner.getAddress().getPort() + "/"));
			connection.setUseChunkedEncoding(true);
			new AS4SendMessageWorker(new AS4OutMessage(receipt), connection).sendMessage(client);
		} finally {
			partner.stop(0);
		}
		assertEquals("chunked", transferEncoding.get());
	}

	@Test
	void signedMessageVerifiesWithTheSignerAndNotWithAnotherKey() throws Exception {
		KeyPair keys = rsa();
		X509Certificate cert = selfSigned(keys, "CN=signer");
		KeyPair other = rsa();
		X509Certificate otherCert = selfSigned(other, "CN=other");

		AS4OutMessage out = new AS4OutMessage(sampleUserMessage());
		out.setSigned(true);
		out.setSignatureAlgorithm(SignatureAlgorithm.SHA256);
		out.setSignatureKeyContext(new SSLPrivateKeyContext("signer", keys.getPrivate(), cert, new X509Certificate[] { cert }));
		SOAPMessage received = transfer(new AS4MessageFactory(out).getMessage());
		AS4Messaging parsed = AS4MessagingParser.parse(received);
		assertTrue(parsed.isSigned());

		SecurityHeaderProcessor processor = new SecurityHeaderProcessor();
		processor.process(received, new CertificateStore(new X509Certificate[] { cert }), null, null);
		assertTrue(processor.isSignatureVerified());
		assertEquals(cert, processor.getSignatureCertificate());

		SOAPMessage again = transfer(new AS4MessageFactory(out).getMessage());
		assertThrows(WSSecurityException.class, () -> new SecurityHeaderProcessor().process(again,
				new CertificateStore(new X509Certificate[] { otherCert }), null, null));
	}

	@Test
	void encryptedBodyIsReadAfterDecryption() throws Exception {
		KeyPair keys = rsa();
		X509Certificate cert = selfSigned(keys, "CN=recipient");
		AS4OutMessage out = new AS4OutMessage(sampleUserMessage());
		out.setEncrypted(true);
		out.setEncryptionAlgorithm(EncryptionAlgorithm.AES128);
		out.setEncryptionKeyContext(new SSLPublicKeyContext("recipient", cert));
		SOAPMessage received = transfer(new AS4MessageFactory(out).getMessage());
		AS4Messaging parsed = AS4MessagingParser.parse(received);
		assertTrue(parsed.isEncrypted());
		assertNull(parsed.getUserMessage().getBodyXML());

		new SecurityHeaderProcessor().process(received, null, new CryptoPrivateKey(keys.getPrivate(), new X509Certificate[] { cert }),
				null);
		Document body = AS4MessagingParser.readBody(received.getSOAPBody());
		assertNotNull(body);
		assertEquals("invoice", body.getDocumentElement().getLocalName());
	}

	@Test
	void messageWithoutMessagingHeaderIsRefused() throws Exception {
		SOAPMessage empty = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		assertThrows(AS4MessagingParserException.class, () -> AS4MessagingParser.parse(empty));
	}

	private static UserMessage sampleUserMessage() throws Exception {
		UserMessage um = new UserMessage();
		um.setMessageId("msg-1@test");
		um.setTimestamp(new Date());
		um.setFromId("partyA");
		um.setFromPartyType("urn:oasis:names:tc:ebcore:partyid-type:unregistered");
		um.setFromRole("http://example.org/roles/seller");
		um.setToId("partyB");
		um.setToRole("http://example.org/roles/buyer");
		um.setAgreementRef("agreement-7");
		um.setService("urn:service");
		um.setAction("Deliver");
		um.setConversationId("conv-42");
		um.setMessageProperties(Collections.singletonList(new PropertyElement("originalSender", "urn:sender", null)));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document body = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
				"<inv:invoice xmlns:inv=\"urn:invoice\"><inv:total>12.50</inv:total></inv:invoice>".getBytes("UTF-8")));
		um.setBodyXML(body);
		return um;
	}

	private static AS4Messaging sendAndParse(AS4OutMessage out) throws Exception {
		return AS4MessagingParser.parse(transfer(new AS4MessageFactory(out).getMessage()));
	}

	/**
	 * Writes the message out and reads it back, as the partner receives it.
	 */
	private static SOAPMessage transfer(SOAPMessage message) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.writeTo(bytes);
		return MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(message.getMimeHeaders(),
				new ByteArrayInputStream(bytes.toByteArray()));
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static X509Certificate selfSigned(KeyPair keys, String dn) throws Exception {
		Date from = new Date(System.currentTimeMillis() - 60000L);
		Date to = new Date(System.currentTimeMillis() + 86400000L);
		X500Name name = new X500Name(dn);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), from, to, name,
				keys.getPublic());
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}
}
