package com.evtenia.ga.core.as4.in;

import com.evtenia.ga.core.as4.AS4Constants;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks a received receipt against the user message it acknowledges: the receipt must refer to
 * that message, its signature (when signed) must verify, and non-repudiation references it
 * carries must match the references of the signature of the message as it was sent.
 */
public class AS4ReceiptMessageWorker {

	private final AS4MessageProvider provider;
	private final UserMessage refMessage;
	private final SOAPMessage sentMessage;

	/**
	 * @param refMessage the user message the receipt is for
	 * @param sentMessage that user message as it was sent
	 */
	public AS4ReceiptMessageWorker(AS4MessageProvider provider, UserMessage refMessage, SOAPMessage sentMessage) {
		this.provider = provider;
		this.refMessage = refMessage;
		this.sentMessage = sentMessage;
	}

	/**
	 * Checks the receipt, verifying its signature with the certificate set on the message (a
	 * signed receipt without one is checked on its references only).
	 */
	public void process() throws AS4ReceiptValidationException, WSSecurityException, SOAPException {
		AS4InMessage in = provider.getInMessage();
		SSLPublicKeyContext key = in.getVerificationKeyContext();
		// An unsigned receipt, or a signed one with no certificate set, skips the signature check
		// and is judged on its references only.
		if (in.isSigned() && key != null) {
			SecurityHeaderProcessor processor = new SecurityHeaderProcessor();
			// The store holds just the partner's certificate, so only a signature made with it
			// verifies; no decryption key and no attachments are passed.
			processor.process(provider.getSOAPMessage(), new CertificateStore(new X509Certificate[] { key.getCertificate() }), null,
					null);
			if (!processor.isSignatureVerified()) {
				throw new AS4ReceiptValidationException("The signature of the receipt was not verified.");
			}
		}
		validate();
	}

	/**
	 * Checks the receipt of a pulled message, which must be signed with one of the certificates
	 * and by the certificate of the fingerprint (SHA-1).
	 */
	public void process(X509Certificate[] certificates, String fingerprint)
			throws AS4ReceiptValidationException, WSSecurityException, SOAPException {
		AS4InMessage in = provider.getInMessage();
		if (!in.isSigned()) {
			throw new AS4ReceiptValidationException("The receipt is not signed.");
		}
		// Refused here, so the processor is never given an empty store.
		if (certificates == null || certificates.length == 0) {
			throw new AS4ReceiptValidationException("No certificate to verify the receipt with.");
		}
		SecurityHeaderProcessor processor = new SecurityHeaderProcessor();
		processor.process(provider.getSOAPMessage(), new CertificateStore(certificates), null, null);
		// Null means no signature verified against the given certificates.
		X509Certificate signer = processor.getSignatureCertificate();
		if (signer == null) {
			throw new AS4ReceiptValidationException("The signature of the receipt was not verified.");
		}
		try {
			// Case is ignored, so upper- and lower-case hex fingerprints both match; a null
			// fingerprint never matches and rejects every receipt.
			if (!X509Utilities.getFingerprint(signer, "SHA1").equalsIgnoreCase(fingerprint)) {
				throw new AS4ReceiptValidationException("The receipt is signed with another certificate than the partner's.");
			}
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			throw new AS4ReceiptValidationException(e.getMessage(), e);
		}
		validate();
	}

	private void validate() throws AS4ReceiptValidationException, SOAPException {
		ReceiptMessage receipt = provider.getInMessage().getMessage().getReceipt();
		if (receipt == null) {
			throw new AS4ReceiptValidationException("The message holds no receipt.");
		}
		// With no reference message or no id on it, a receipt for any message passes this check.
		if (refMessage != null && refMessage.getMessageId() != null && !refMessage.getMessageId().equals(receipt.getRefToMessageId())) {
			throw new AS4ReceiptValidationException("The receipt refers to " + receipt.getRefToMessageId() + ", not to "
					+ refMessage.getMessageId() + ".");
		}
		List<Element> nrr = receipt.getNrrReferences();
		// Without non-repudiation references or a copy of the sent message, the reference id is
		// the only check made.
		if (nrr.isEmpty() || sentMessage == null) {
			return;
		}
		Map<String, String> sent = digests(sentMessage.getSOAPHeader().getElementsByTagNameNS(AS4Constants.DS_NS, "Reference"));
		// An unsigned sent message has no references to compare against, so the receipt passes.
		if (sent.isEmpty()) {
			return;
		}
		// Every reference in the receipt must match the sent message, but not every sent reference
		// has to appear in the receipt.
		for (Element reference : nrr) {
			String uri = reference.getAttribute("URI");
			String digest = digestValue(reference);
			String expected = sent.get(uri);
			if (expected == null || !expected.equals(digest)) {
				throw new AS4ReceiptValidationException("The receipt's reference " + uri + " does not match the message sent.");
			}
		}
	}

	private static Map<String, String> digests(NodeList references) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < references.getLength(); i++) {
			Element reference = (Element) references.item(i);
			// A repeated URI keeps the digest of its last reference.
			map.put(reference.getAttribute("URI"), digestValue(reference));
		}
		return map;
	}

	private static String digestValue(Element reference) {
		NodeList values = reference.getElementsByTagNameNS(AS4Constants.DS_NS, "DigestValue");
		// Whitespace is removed because base64 digest values may be wrapped across lines; only the
		// first DigestValue is used.
		return values.getLength() == 0 ? null : values.item(0).getTextContent().replaceAll("\\s", "");
	}
}
