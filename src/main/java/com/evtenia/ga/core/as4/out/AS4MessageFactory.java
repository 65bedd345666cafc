package com.evtenia.ga.core.as4.out;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.ga.core.as4.AS4Constants;
import com.evtenia.ga.core.as4.AS4Message;
import com.evtenia.ga.core.as4.CryptoPrivateKey;
import com.evtenia.ga.core.as4.EBMSError;
import com.evtenia.ga.core.as4.ErrorMessage;
import com.evtenia.ga.core.as4.PartInfo;
import com.evtenia.ga.core.as4.PullMessage;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;
import com.evtenia.projects.context.SSLPrivateKeyContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.ext.Attachment;
import org.apache.wss4j.common.ext.AttachmentRequestCallback;
import org.apache.wss4j.common.ext.AttachmentResultCallback;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Builds the SOAP 1.2 envelope of an outgoing AS4 message: the eb:Messaging header for a user
 * message, receipt, error or pull request, the body XML, and the WS-Security header when the
 * message is signed (header, body and attachments) and encrypted (body and attachments).
 */
public class AS4MessageFactory {

	private final AS4OutMessage outMessage;

	public AS4MessageFactory(AS4OutMessage outMessage) {
		this.outMessage = outMessage;
	}

	/**
	 * The envelope; encrypted attachments are left on the AS4OutMessage's attachments.
	 */
	public SOAPMessage getMessage() throws SOAPException, WSSecurityException, IOException {
		MessageFactory factory = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
		SOAPMessage soap = factory.createMessage();
		SOAPEnvelope envelope = soap.getSOAPPart().getEnvelope();
		envelope.addNamespaceDeclaration(AS4Constants.EBMS_PREFIX, AS4Constants.EBMS_NS);
		envelope.addNamespaceDeclaration("wsu", AS4Constants.WSU_NS);
		// A new SOAP 1.2 message normally already has an empty header, so one is added only when
		// it is missing.
		SOAPHeader header = envelope.getHeader() != null ? envelope.getHeader() : envelope.addHeader();
		SOAPHeaderElement messaging = header.addHeaderElement(new QName(AS4Constants.EBMS_NS, "Messaging", AS4Constants.EBMS_PREFIX));
		messaging.setMustUnderstand(true);
		// The wsu:Id on Messaging and Body lets the signature refer to these elements by id.
		messaging.addAttribute(new QName(AS4Constants.WSU_NS, "Id", "wsu"), AS4Constants.MESSAGING_ID);
		SOAPBody body = envelope.getBody();
		body.addAttribute(new QName(AS4Constants.WSU_NS, "Id", "wsu"), AS4Constants.BODY_ID);

		AS4Message message = outMessage.getMessage();
		if (message instanceof UserMessage) {
			UserMessage um = (UserMessage) message;
			addUserMessage(messaging, um);
			if (um.getBodyXML() != null && um.getBodyXML().getDocumentElement() != null) {
				// The document is copied because SOAPBody.addDocument invalidates the document
				// passed to it, which would leave the caller's body unusable.
				body.addDocument(cloneDocument(um.getBodyXML()));
			}
		} else if (message instanceof ReceiptMessage) {
			addReceipt(messaging, (ReceiptMessage) message);
		} else if (message instanceof ErrorMessage) {
			addError(messaging, (ErrorMessage) message);
		} else if (message instanceof PullMessage) {
			SOAPElement signal = messaging.addChildElement("SignalMessage", AS4Constants.EBMS_PREFIX);
			addMessageInfo(signal, message);
			SOAPElement pull = signal.addChildElement("PullRequest", AS4Constants.EBMS_PREFIX);
			String mpc = ((PullMessage) message).getMpc();
			if (mpc != null) {
				pull.setAttribute("mpc", mpc);
			}
		} else {
			throw new SOAPException("No message to send.");
		}
		soap.saveChanges();
		// Signing needs both the flag and a key. Encryption also needs a user message, so signals
		// are at most signed.
		boolean sign = outMessage.isSigned() && outMessage.getSignatureKeyContext() != null;
		boolean encrypt = outMessage.isEncrypted() && outMessage.getEncryptionKeyContext() != null
				&& outMessage.getMessage() instanceof UserMessage;
		if (!sign && !encrypt) {
			return soap;
		}
		// WSS4J works on a plain DOM document; the secured envelope is read back into a SOAP
		// message.
		Document doc = toDocument(soap);
		secure(doc, sign, encrypt);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(bytes));
		} catch (TransformerException e) {
			throw new SOAPException(e.getMessage(), e);
		}
		// The bytes are re-read with an explicit SOAP 1.2 content type. UTF-8 matches the
		// transformer's default output encoding.
		MimeHeaders headers = new MimeHeaders();
		headers.addHeader("Content-Type", SOAPConstants.SOAP_1_2_CONTENT_TYPE + "; charset=UTF-8");
		SOAPMessage secured = factory.createMessage(headers, new ByteArrayInputStream(bytes.toByteArray()));
		secured.saveChanges();
		return secured;
	}

	/**
	 * The envelope as a plain DOM document, as WSS4J works on one.
	 */
	public static Document toDocument(SOAPMessage soap) throws SOAPException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The message is serialized and reparsed so WSS4J works on a standalone DOM instead of
			// the SAAJ node tree.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(soap.getSOAPPart()), new StreamResult(bytes));
			return XMLUtilities.parse(new ByteArrayInputStream(bytes.toByteArray()));
		} catch (TransformerException | ParserConfigurationException | SAXException | IOException e) {
			throw new SOAPException(e.getMessage(), e);
		}
	}

	private void addUserMessage(SOAPElement parent, UserMessage um) throws SOAPException {
		SOAPElement user = parent.addChildElement("UserMessage", AS4Constants.EBMS_PREFIX);
		if (um.getMpc() != null && !um.getMpc().isEmpty()) {
			user.setAttribute("mpc", um.getMpc());
		}
		addMessageInfo(user, um);
		SOAPElement partyInfo = user.addChildElement("PartyInfo", AS4Constants.EBMS_PREFIX);
		addParty(partyInfo, "From", um.getFromId(), um.getFromPartyType(), um.getFromRole());
		addParty(partyInfo, "To", um.getToId(), um.getToPartyType(), um.getToRole());
		SOAPElement collaboration = user.addChildElement("CollaborationInfo", AS4Constants.EBMS_PREFIX);
		if (um.getAgreementRef() != null && !um.getAgreementRef().isEmpty()) {
			SOAPElement agreement = text(collaboration, "AgreementRef", um.getAgreementRef());
			if (um.getAgreementType() != null && !um.getAgreementType().isEmpty()) {
				agreement.setAttribute("type", um.getAgreementType());
			}
			if (um.getPmode() != null && !um.getPmode().isEmpty()) {
				agreement.setAttribute("pmode", um.getPmode());
			}
		}
		SOAPElement service = text(collaboration, "Service", um.getService());
		if (um.getServiceType() != null && !um.getServiceType().isEmpty()) {
			service.setAttribute("type", um.getServiceType());
		}
		text(collaboration, "Action", um.getAction());
		// An absent or empty conversation id is sent as "1".
		text(collaboration, "ConversationId", um.getConversationId() == null || um.getConversationId().isEmpty() ? "1"
				: um.getConversationId());
		if (!um.getMessageProperties().isEmpty()) {
			SOAPElement properties = user.addChildElement("MessageProperties", AS4Constants.EBMS_PREFIX);
			for (PropertyElement p : um.getMessageProperties()) {
				SOAPElement property = text(properties, "Property", p.getValue());
				property.setAttribute("name", p.getName());
				if (p.getType() != null && !p.getType().isEmpty()) {
					property.setAttribute("type", p.getType());
				}
			}
		}
		boolean hasBody = um.getBodyXML() != null;
		if (hasBody || !um.getPartInfoList().isEmpty()) {
			SOAPElement payloadInfo = user.addChildElement("PayloadInfo", AS4Constants.EBMS_PREFIX);
			// A PartInfo without href stands for the SOAP body payload (ebMS 3). It comes before
			// the entries for the attachments.
			if (hasBody) {
				payloadInfo.addChildElement("PartInfo", AS4Constants.EBMS_PREFIX);
			}
			for (PartInfo part : um.getPartInfoList()) {
				SOAPElement partInfo = payloadInfo.addChildElement("PartInfo", AS4Constants.EBMS_PREFIX);
				if (part.getHref() != null) {
					partInfo.setAttribute("href", part.getHref());
				}
				if (!part.getProperties().isEmpty()) {
					SOAPElement partProperties = partInfo.addChildElement("PartProperties", AS4Constants.EBMS_PREFIX);
					for (Map.Entry<String, String> e : part.getProperties().entrySet()) {
						text(partProperties, "Property", e.getValue()).setAttribute("name", e.getKey());
					}
				}
			}
		}
	}

	private void addReceipt(SOAPElement messaging, ReceiptMessage receipt) throws SOAPException {
		SOAPElement signal = messaging.addChildElement("SignalMessage", AS4Constants.EBMS_PREFIX);
		addMessageInfo(signal, receipt);
		SOAPElement r = signal.addChildElement("Receipt", AS4Constants.EBMS_PREFIX);
		// NRR references take precedence, and the user message is copied into the receipt only
		// when there are none.
		if (!receipt.getNrrReferences().isEmpty()) {
			SOAPElement nri = r.addChildElement(new QName(AS4Constants.EBBP_NS, "NonRepudiationInformation", "ebbp"));
			for (Element reference : receipt.getNrrReferences()) {
				SOAPElement part = nri.addChildElement(new QName(AS4Constants.EBBP_NS, "MessagePartNRInformation", "ebbp"));
				// The references belong to another document, so they are deep-copied into this one
				// and the originals are left untouched.
				Node copy = part.getOwnerDocument().importNode(reference, true);
				part.appendChild(copy);
			}
		} else if (receipt.getUserMessage() != null) {
			addUserMessage(r, receipt.getUserMessage());
		}
	}

	private void addError(SOAPElement messaging, ErrorMessage error) throws SOAPException {
		SOAPElement signal = messaging.addChildElement("SignalMessage", AS4Constants.EBMS_PREFIX);
		addMessageInfo(signal, error);
		for (EBMSError e : error.getEbmsErrors()) {
			SOAPElement el = signal.addChildElement("Error", AS4Constants.EBMS_PREFIX);
			el.setAttribute("errorCode", e.getErrorCode().getCode());
			el.setAttribute("severity", e.getErrorCode().getSeverity());
			el.setAttribute("category", e.getErrorCode().getCategory());
			el.setAttribute("shortDescription", e.getErrorCode().getDesc());
			el.setAttribute("origin", e.getOrigin());
			// Every error entry points to the same referenced message id.
			if (error.getRefToMessageId() != null) {
				el.setAttribute("refToMessageInError", error.getRefToMessageId());
			}
			if (e.getErrorDetail() != null) {
				text(el, "ErrorDetail", e.getErrorDetail());
			}
		}
	}

	private void addMessageInfo(SOAPElement parent, AS4Message message) throws SOAPException {
		SOAPElement info = parent.addChildElement("MessageInfo", AS4Constants.EBMS_PREFIX);
		// The timestamp is written in UTC with milliseconds and a literal Z. A new formatter is
		// made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		text(info, "Timestamp", f.format(message.getTimestamp()));
		text(info, "MessageId", message.getMessageId());
		if (message.getRefToMessageId() != null && !message.getRefToMessageId().isEmpty()) {
			text(info, "RefToMessageId", message.getRefToMessageId());
		}
	}

	private void addParty(SOAPElement partyInfo, String name, String id, String type, String role) throws SOAPException {
		SOAPElement party = partyInfo.addChildElement(name, AS4Constants.EBMS_PREFIX);
		SOAPElement partyId = text(party, "PartyId", id);
		if (type != null && !type.isEmpty()) {
			partyId.setAttribute("type", type);
		}
		// The Role element is always written, and it is empty when the role is null.
		text(party, "Role", role);
	}

	private static SOAPElement text(SOAPElement parent, String name, String value) throws SOAPException {
		SOAPElement e = parent.addChildElement(name, AS4Constants.EBMS_PREFIX);
		// A null value gives an empty element instead of leaving the element out.
		if (value != null) {
			e.addTextNode(value);
		}
		return e;
	}

	private static Document cloneDocument(Document source) throws SOAPException {
		try {
			Document copy = XMLUtilities.createDocument();
			// Only the root element's subtree is copied. Comments or processing instructions
			// outside the root are dropped.
			copy.appendChild(copy.importNode(source.getDocumentElement(), true));
			return copy;
		} catch (ParserConfigurationException e) {
			throw new SOAPException(e.getMessage(), e);
		}
	}

	/**
	 * Signs, then encrypts, as the out message says.
	 */
	private void secure(Document doc, boolean sign, boolean encrypt) throws WSSecurityException {
		WSSecHeader secHeader = new WSSecHeader();
		secHeader.setMustUnderstand(true);
		// Signing and encryption both write into this one header.
		secHeader.insertSecurityHeader(doc);
		// One callback serves both steps, so the encrypted content lands on the same
		// SOAPAttachment objects the caller holds.
		OutboundAttachments callback = new OutboundAttachments(outMessage.getAttachments());
		boolean hasAttachments = !outMessage.getAttachments().isEmpty();
		if (sign) {
			SSLPrivateKeyContext key = outMessage.getSignatureKeyContext();
			// When the chain is missing or empty, the signing certificate alone is used.
			X509Certificate[] chain = key.getCertificateChain() != null && key.getCertificateChain().length > 0
					? key.getCertificateChain() : new X509Certificate[] { key.getCertificate() };
			WSSecSignature signature = new WSSecSignature();
			// The password is empty because the key is handed over already opened in
			// CryptoPrivateKey. A null key name becomes "key".
			signature.setUserInfo(key.getName() == null ? "key" : key.getName(), "");
			signature.setX509Certificate(key.getCertificate());
			// The signing certificate is embedded in the header as a BinarySecurityToken.
			signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
			signature.setSignatureAlgorithm(outMessage.getSignatureAlgorithm().getAs4Code());
			signature.setDigestAlgo(outMessage.getSignatureAlgorithm().getDigestAlgorithm());
			signature.setSigCanonicalization(WSConstants.C14N_EXCL_OMIT_COMMENTS);
			List<WSEncryptionPart> parts = new ArrayList<WSEncryptionPart>();
			parts.add(new WSEncryptionPart(AS4Constants.MESSAGING_ID));
			// The whole Body element is signed. Encryption below uses "Content", so soap:Body and
			// its wsu:Id stay in place.
			parts.add(new WSEncryptionPart("Body", AS4Constants.SOAP12_NS, "Element"));
			if (hasAttachments) {
				// The callback answers the id "Attachments" with every attachment.
				parts.add(new WSEncryptionPart("cid:Attachments", "Content"));
				signature.setAttachmentCallbackHandler(callback);
			}
			signature.setParts(parts);
			signature.build(doc, new CryptoPrivateKey(key.getPrivateKey(), chain), secHeader);
		}
		if (encrypt) {
			X509Certificate partner = outMessage.getEncryptionKeyContext().getCertificate();
			WSSecEncrypt encryption = new WSSecEncrypt();
			encryption.setUseThisCert(partner);
			// The partner's certificate is referred to by issuer and serial number and is not
			// embedded.
			encryption.setKeyIdentifierType(WSConstants.ISSUER_SERIAL);
			encryption.setSymmetricEncAlgorithm(outMessage.getEncryptionAlgorithm().getUri());
			encryption.setKeyEncAlgo(WSConstants.KEYTRANSPORT_RSAOEP);
			List<WSEncryptionPart> parts = new ArrayList<WSEncryptionPart>();
			if (((UserMessage) outMessage.getMessage()).getBodyXML() != null) {
				parts.add(new WSEncryptionPart("Body", AS4Constants.SOAP12_NS, "Content"));
			}
			if (hasAttachments) {
				parts.add(new WSEncryptionPart("cid:Attachments", "Content"));
				encryption.setAttachmentCallbackHandler(callback);
			}
			// With no body and no attachments, nothing is encrypted and no encrypted key is added.
			if (!parts.isEmpty()) {
				encryption.setParts(parts);
				encryption.build(doc, new CertificateStore(new X509Certificate[] { partner }), secHeader);
			}
		}
	}

	/**
	 * Serves the attachments' payloads to WSS4J and keeps their encrypted form.
	 */
	private static final class OutboundAttachments implements CallbackHandler {

		private final List<SOAPAttachment> attachments;

		OutboundAttachments(List<SOAPAttachment> attachments) {
			this.attachments = attachments;
		}

		@Override
		public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			for (Callback callback : callbacks) {
				if (callback instanceof AttachmentRequestCallback) {
					AttachmentRequestCallback request = (AttachmentRequestCallback) callback;
					List<Attachment> list = new ArrayList<Attachment>();
					for (SOAPAttachment a : attachments) {
						String wanted = request.getAttachmentId();
						// Ids are compared as they stand, without removing "cid:" or brackets. A
						// null id or "Attachments" selects all attachments.
						if (wanted == null || "Attachments".equals(wanted) || a.getId().equals(wanted)) {
							Attachment attachment = new Attachment();
							attachment.setId(a.getId());
							// Compressed payloads are announced as application/gzip, matching the
							// bytes that are actually streamed.
							attachment.setMimeType(a.isCompressed() ? "application/gzip" : a.getMimeType());
							attachment.addHeader("Content-ID", "<" + a.getId() + ">");
							// Each request opens a new payload stream, so signing and encryption
							// each read the payload from its start.
							attachment.setSourceStream(a.openPayloadStream());
							list.add(attachment);
						}
					}
					request.setAttachments(list);
				} else if (callback instanceof AttachmentResultCallback) {
					AttachmentResultCallback result = (AttachmentResultCallback) callback;
					// The result's own id takes precedence over the attachment's id.
					String id = result.getAttachmentId() != null ? result.getAttachmentId() : result.getAttachment().getId();
					for (SOAPAttachment a : attachments) {
						if (a.getId().equals(id)) {
							// The encrypted form goes to a new temporary file. The attachment's
							// payload stays as it was, and the encrypted file is attached
							// alongside it.
							File encrypted = File.createTempFile("as4out", ".enc");
							try (InputStream in = result.getAttachment().getSourceStream();
									OutputStream out = Files.newOutputStream(encrypted.toPath())) {
								IOUtils.copy(in, out);
							}
							a.setEncryptedContent(encrypted);
						}
					}
				} else {
					throw new UnsupportedCallbackException(callback);
				}
			}
		}
	}
}
