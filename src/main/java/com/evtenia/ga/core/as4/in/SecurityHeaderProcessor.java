package com.evtenia.ga.core.as4.in;

import com.evtenia.ga.core.as4.AS4Constants;
import com.evtenia.ga.core.as4.out.AS4MessageFactory;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSSConfig;
import org.apache.wss4j.dom.WSSecurityEngine;
import org.apache.wss4j.dom.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.validate.NoOpValidator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs WSS4J over the WS-Security headers of a received message: verifies signatures (with the
 * given certificates) and decrypts (with the given key), attachments included through the
 * attachment callback. User name tokens are left to the validator that logged the user in.
 */
final class SecurityHeaderProcessor {

	private static final QName WSSE = new QName(AS4Constants.WSSE_NS, "Security");

	/**
	 * The certificate that signed the message (null when no signature was processed).
	 */
	private X509Certificate signatureCertificate = null;

	private final List<WSSecurityEngineResult> results = new ArrayList<WSSecurityEngineResult>();

	/**
	 * @param verification certificates the signature may be made with; null when not checked
	 * @param decryption the key the message is encrypted for; null when not decrypted
	 * @param attachments serves and takes back the attachments; null when the message has none
	 */
	void process(SOAPMessage message, Crypto verification, Crypto decryption, CallbackHandler attachments)
			throws SOAPException, WSSecurityException {
		WSSecurityEngine engine = new WSSecurityEngine();
		WSSConfig config = WSSConfig.getNewInstance();
		// With the no-op validator, user name tokens pass here unchecked.
		config.setValidator(WSSecurityEngine.USERNAME_TOKEN, new NoOpValidator());
		engine.setWssConfig(config);
		RequestData rd = new RequestData();
		rd.setWssConfig(config);
		rd.setSigVerCrypto(verification);
		rd.setDecCrypto(decryption);
		rd.setCallbackHandler(new PasswordCallbackHandler());
		rd.setAllowRSA15KeyTransportAlgorithm(true);
		rd.setDisableBSPEnforcement(true);
		if (attachments != null) {
			rd.setAttachmentCallbackHandler(attachments);
		}
		// WSS4J works on a plain DOM document; the processed (decrypted) envelope replaces the
		// message's content.
		Document doc = AS4MessageFactory.toDocument(message);
		NodeList securityHeaders = doc.getElementsByTagNameNS(WSSE.getNamespaceURI(), WSSE.getLocalPart());
		// The headers are collected into a list first because the NodeList is live and processing
		// changes the document.
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < securityHeaders.getLength(); i++) {
			Element e = (Element) securityHeaders.item(i);
			// Only the parent's local name is compared, not its namespace. A wsse:Security element
			// anywhere other than directly under a Header is skipped.
			if (e.getParentNode() != null && "Header".equals(e.getParentNode().getLocalName())) {
				list.add(e);
			}
		}
		for (Element header : list) {
			List<WSSecurityEngineResult> r = engine.processSecurityHeader(header, rd);
			if (r == null) {
				continue;
			}
			results.addAll(r);
			for (WSSecurityEngineResult result : r) {
				Object action = result.get(WSSecurityEngineResult.TAG_ACTION);
				if (action instanceof Integer && ((Integer) action).intValue() == WSConstants.SIGN) {
					// If there are several signatures, the certificate of the last one processed
					// is kept.
					signatureCertificate = (X509Certificate) result.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
				}
			}
		}
		// The processed document replaces the SOAP part, so later readers see the decrypted body.
		// saveChanges() brings the MIME headers up to date.
		message.getSOAPPart().setContent(new DOMSource(doc));
		message.saveChanges();
	}

	X509Certificate getSignatureCertificate() {
		return signatureCertificate;
	}

	/**
	 * This covers every header of every process() call on this instance, because results are never
	 * cleared.
	 */
	boolean isSignatureVerified() {
		for (WSSecurityEngineResult result : results) {
			Object action = result.get(WSSecurityEngineResult.TAG_ACTION);
			if (action instanceof Integer && ((Integer) action).intValue() == WSConstants.SIGN) {
				return true;
			}
		}
		return false;
	}
}
