package com.evtenia.ga.core.as4.in;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.ga.core.as4.AS4Constants;
import com.evtenia.ga.core.as4.AS4ErrorCode;
import com.evtenia.ga.core.as4.AS4Message;
import com.evtenia.ga.core.as4.EBMSError;
import com.evtenia.ga.core.as4.ErrorMessage;
import com.evtenia.ga.core.as4.PartInfo;
import com.evtenia.ga.core.as4.PullMessage;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the eb:Messaging header of a received SOAP message into an {@link AS4Messaging}, and the
 * XML payload of the SOAP body when it is not encrypted.
 */
public final class AS4MessagingParser {

	private AS4MessagingParser() {
	}

	/**
	 * @throws AS4MessagingParserException when the message has no eb:Messaging header, or it has
	 *         neither a user message nor a signal, or a message id is missing
	 */
	public static AS4Messaging parse(SOAPMessage soapMessage) throws AS4MessagingParserException {
		try {
			SOAPHeader header = soapMessage.getSOAPHeader();
			if (header == null) {
				throw new AS4MessagingParserException("The SOAP message has no header.");
			}
			Element messaging = firstChild(header, AS4Constants.EBMS_NS, "Messaging");
			if (messaging == null) {
				throw new AS4MessagingParserException("The SOAP message has no eb:Messaging header.");
			}
			AS4Messaging result = new AS4Messaging();
			// Captured before the message units are read; a serializing failure gives an empty
			// string and does not stop the parse.
			result.setRawMessagingXml(toXml(messaging));
			// Only the first eb:UserMessage is read; any later ones are ignored.
			Element user = firstChild(messaging, AS4Constants.EBMS_NS, "UserMessage");
			if (user != null) {
				UserMessage um = parseUserMessage(user);
				// Null when the body is empty or encrypted; the user message worker reads the body
				// again after the security processing.
				um.setBodyXML(readBody(soapMessage.getSOAPBody()));
				result.setUserMessage(um);
			}
			// One signal may carry a pull request, a receipt and errors at once; a later signal
			// overwrites what an earlier one set.
			for (Element signal : children(messaging, AS4Constants.EBMS_NS, "SignalMessage")) {
				parseSignal(signal, result);
			}
			// A header holding only elements this parser does not know ends up here and is
			// refused.
			if (result.getUserMessage() == null && result.getPullRequest() == null && result.getReceipt() == null
					&& result.getError() == null) {
				throw new AS4MessagingParserException("The eb:Messaging header holds neither a user message nor a signal.");
			}
			// Presence only: any ds:Signature at any depth of the header counts, whether or not it
			// verifies later.
			result.setSigned(header.getElementsByTagNameNS(AS4Constants.DS_NS, "Signature").getLength() > 0);
			// An encrypted key in the header or encrypted data in the body is enough to call the
			// whole message encrypted.
			result.setEncrypted(header.getElementsByTagNameNS(AS4Constants.XENC_NS, "EncryptedKey").getLength() > 0
					|| soapMessage.getSOAPBody().getElementsByTagNameNS(AS4Constants.XENC_NS, "EncryptedData").getLength() > 0);
			return result;
		} catch (SOAPException e) {
			throw new AS4MessagingParserException("Unable to read the SOAP message: " + e.getMessage(), e);
		}
	}

	/**
	 * The XML payload of a SOAP body (its first element, as a document of its own); null for an
	 * empty or encrypted body.
	 */
	public static Document readBody(SOAPBody body) throws AS4MessagingParserException {
		if (body == null) {
			return null;
		}
		Element payload = null;
		// Comments and whitespace text before the payload are skipped; only the first element is
		// taken and later siblings are dropped.
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				payload = (Element) n;
				break;
			}
		}
		if (payload == null
				|| (AS4Constants.XENC_NS.equals(payload.getNamespaceURI()) && "EncryptedData".equals(payload.getLocalName()))) {
			return null;
		}
		try {
			Document doc = XMLUtilities.createDocument();
			// importNode copies the element into the new document, so the payload does not change
			// when the SOAP message is processed further.
			doc.appendChild(doc.importNode(payload, true));
			return doc;
		} catch (ParserConfigurationException e) {
			throw new AS4MessagingParserException(e.getMessage(), e);
		}
	}

	private static String toXml(Element element) {
		try {
			StringWriter writer = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			// An audit copy must not make parsing fail, so a serializing error yields an empty
			// string.
			return "";
		}
	}

	private static UserMessage parseUserMessage(Element user) throws AS4MessagingParserException {
		UserMessage um = new UserMessage();
		um.setMpc(attribute(user, "mpc"));
		parseMessageInfo(firstChild(user, AS4Constants.EBMS_NS, "MessageInfo"), um);
		Element partyInfo = firstChild(user, AS4Constants.EBMS_NS, "PartyInfo");
		if (partyInfo != null) {
			Element from = firstChild(partyInfo, AS4Constants.EBMS_NS, "From");
			if (from != null) {
				Element id = firstChild(from, AS4Constants.EBMS_NS, "PartyId");
				// text and attribute return null for a missing element, so a From without PartyId
				// leaves the id and its type null.
				um.setFromId(text(id));
				um.setFromPartyType(attribute(id, "type"));
				um.setFromRole(text(firstChild(from, AS4Constants.EBMS_NS, "Role")));
			}
			Element to = firstChild(partyInfo, AS4Constants.EBMS_NS, "To");
			if (to != null) {
				Element id = firstChild(to, AS4Constants.EBMS_NS, "PartyId");
				um.setToId(text(id));
				um.setToPartyType(attribute(id, "type"));
				um.setToRole(text(firstChild(to, AS4Constants.EBMS_NS, "Role")));
			}
		}
		Element collaboration = firstChild(user, AS4Constants.EBMS_NS, "CollaborationInfo");
		if (collaboration != null) {
			Element agreement = firstChild(collaboration, AS4Constants.EBMS_NS, "AgreementRef");
			um.setAgreementRef(text(agreement));
			um.setAgreementType(attribute(agreement, "type"));
			um.setPmode(attribute(agreement, "pmode"));
			Element service = firstChild(collaboration, AS4Constants.EBMS_NS, "Service");
			um.setService(text(service));
			um.setServiceType(attribute(service, "type"));
			um.setAction(text(firstChild(collaboration, AS4Constants.EBMS_NS, "Action")));
			um.setConversationId(text(firstChild(collaboration, AS4Constants.EBMS_NS, "ConversationId")));
		}
		Element properties = firstChild(user, AS4Constants.EBMS_NS, "MessageProperties");
		List<PropertyElement> props = new ArrayList<PropertyElement>();
		if (properties != null) {
			for (Element p : children(properties, AS4Constants.EBMS_NS, "Property")) {
				props.add(new PropertyElement(attribute(p, "name"), text(p), attribute(p, "type")));
			}
		}
		um.setMessageProperties(props);
		Element payloadInfo = firstChild(user, AS4Constants.EBMS_NS, "PayloadInfo");
		List<PartInfo> parts = new ArrayList<PartInfo>();
		if (payloadInfo != null) {
			for (Element part : children(payloadInfo, AS4Constants.EBMS_NS, "PartInfo")) {
				// Keeps the order of the properties; a repeated name keeps its first position but
				// the last value.
				Map<String, String> map = new LinkedHashMap<String, String>();
				Element partProperties = firstChild(part, AS4Constants.EBMS_NS, "PartProperties");
				if (partProperties != null) {
					for (Element p : children(partProperties, AS4Constants.EBMS_NS, "Property")) {
						map.put(attribute(p, "name"), text(p));
					}
				}
				parts.add(new PartInfo(attribute(part, "href"), map));
			}
		}
		um.setPartInfoList(parts);
		return um;
	}

	private static void parseSignal(Element signal, AS4Messaging result) throws AS4MessagingParserException {
		// One MessageInfo serves every unit in the signal; its absence only fails when a pull
		// request, receipt or error is present.
		Element info = firstChild(signal, AS4Constants.EBMS_NS, "MessageInfo");
		Element pull = firstChild(signal, AS4Constants.EBMS_NS, "PullRequest");
		if (pull != null) {
			PullMessage pm = new PullMessage();
			parseMessageInfo(info, pm);
			pm.setMpc(attribute(pull, "mpc"));
			result.setPullRequest(pm);
		}
		Element receipt = firstChild(signal, AS4Constants.EBMS_NS, "Receipt");
		if (receipt != null) {
			ReceiptMessage rm = new ReceiptMessage();
			parseMessageInfo(info, rm);
			Element user = firstChild(receipt, AS4Constants.EBMS_NS, "UserMessage");
			if (user != null) {
				rm.setUserMessage(parseUserMessage(user));
			}
			// Searches at any depth of the receipt, so references nested inside its
			// non-repudiation information are found as well.
			NodeList refs = receipt.getElementsByTagNameNS(AS4Constants.DS_NS, "Reference");
			List<Element> nrr = new ArrayList<Element>(refs.getLength());
			for (int i = 0; i < refs.getLength(); i++) {
				nrr.add((Element) refs.item(i));
			}
			rm.setNrrReferences(nrr);
			result.setReceipt(rm);
		}
		List<Element> errors = children(signal, AS4Constants.EBMS_NS, "Error");
		if (!errors.isEmpty()) {
			ErrorMessage em = new ErrorMessage();
			parseMessageInfo(info, em);
			List<EBMSError> list = new ArrayList<EBMSError>(errors.size());
			for (Element e : errors) {
				EBMSError error = new EBMSError();
				error.setErrorCode(AS4ErrorCode.parse(attribute(e, "errorCode")));
				String origin = attribute(e, "origin");
				// Set only when present, so a missing origin leaves whatever EBMSError holds by
				// itself.
				if (origin != null) {
					error.setOrigin(origin);
				}
				String detail = text(firstChild(e, AS4Constants.EBMS_NS, "ErrorDetail"));
				// ErrorDetail is preferred and Description is the fallback; both missing gives a
				// null detail.
				if (detail == null) {
					detail = text(firstChild(e, AS4Constants.EBMS_NS, "Description"));
				}
				error.setErrorDetail(detail);
				// A RefToMessageId in MessageInfo wins; otherwise the first error carrying
				// refToMessageInError supplies it.
				if (em.getRefToMessageId() == null) {
					em.setRefToMessageId(attribute(e, "refToMessageInError"));
				}
				list.add(error);
			}
			em.setEbmsErrors(list);
			result.setError(em);
		}
	}

	private static void parseMessageInfo(Element info, AS4Message message) throws AS4MessagingParserException {
		if (info == null) {
			throw new AS4MessagingParserException("An ebMS message unit has no eb:MessageInfo.");
		}
		String id = text(firstChild(info, AS4Constants.EBMS_NS, "MessageId"));
		// Text is trimmed first, so a MessageId holding only whitespace is refused too.
		if (id == null || id.isEmpty()) {
			throw new AS4MessagingParserException("An ebMS message unit has no eb:MessageId.");
		}
		message.setMessageId(id);
		message.setRefToMessageId(text(firstChild(info, AS4Constants.EBMS_NS, "RefToMessageId")));
		message.setTimestamp(parseTimestamp(text(firstChild(info, AS4Constants.EBMS_NS, "Timestamp"))));
	}

	/**
	 * An xsd:dateTime, read as UTC when it has no zone; the current time when missing or invalid.
	 */
	static Date parseTimestamp(String value) {
		// A missing timestamp becomes the current time, so parsed units never hold a null
		// timestamp.
		if (value == null || value.isEmpty()) {
			return new Date();
		}
		try {
			// A value with its own offset keeps that offset; UTC is only the default for a value
			// without a zone.
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar(
					TimeZone.getTimeZone("UTC"), null, null).getTime();
		} catch (Exception e) {
			// Fallback for values DatatypeFactory refuses; DateFormat.parse reads from the start
			// and ignores trailing text.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return f.parse(value);
			} catch (ParseException pe) {
				return new Date();
			}
		}
	}

	static Element firstChild(Element parent, String ns, String localName) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Matches on namespace and local name, so any prefix works; only direct children are
			// searched.
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		return null;
	}

	static List<Element> children(Element parent, String ns, String localName) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String text(Element e) {
		if (e == null) {
			return null;
		}
		String t = e.getTextContent();
		// Trimmed so whitespace around ids and values does not break later comparisons.
		return t == null ? null : t.trim();
	}

	private static String attribute(Element e, String name) {
		// DOM getAttribute gives an empty string for a missing attribute; this returns null
		// instead, so absent and empty stay apart.
		if (e == null || !e.hasAttribute(name)) {
			return null;
		}
		return e.getAttribute(name);
	}
}
