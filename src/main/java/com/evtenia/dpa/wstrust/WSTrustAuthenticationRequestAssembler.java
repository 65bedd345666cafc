package com.evtenia.dpa.wstrust;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Builds the WS-Trust 1.3 Issue request (a SOAP 1.2 message) that asks a security token service
 * for a token of the request's type for the user: WS-Addressing headers (action, message ID,
 * reply-to, destination), a WS-Security header with a timestamp and the user name and password
 * (UsernameToken, password as text), and a RequestSecurityToken for a bearer token that applies to
 * the request's endpoint.
 */
public class WSTrustAuthenticationRequestAssembler
{
	/**
	 * These namespaces and the URN prefix are also used by WSTrustResponseParser to read the
	 * answer.
	 */
	static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	static final String TRUST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	static final String WSP_NS = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	static final String ISSUE_ACTION = TRUST_NS + "/RST/Issue";
	static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
	/** Message IDs are sent as URNs of this prefix followed by the request's message ID. */
	static final String UUID_URN = "urn:uuid:";

	/** How long the request is valid after it is made. */
	private static final long EXPIRES_MINUTES = 5;

	private final WSTrustAuthRequest request;

	public WSTrustAuthenticationRequestAssembler(WSTrustAuthRequest request)
	{
		this.request = request;
	}

	/**
	 * Every call builds a fresh message with a new timestamp and token Id, but reuses the
	 * request's message ID.
	 */
	public SOAPMessage assemble() throws SOAPException
	{
		SOAPMessage message = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		envelope.addNamespaceDeclaration("wsa", WSA_NS);
		SOAPHeader header = envelope.getHeader();

		SOAPHeaderElement action = header.addHeaderElement(new QName(WSA_NS, "Action", "wsa"));
		// Action, To and Security are marked mustUnderstand, so the service is required to process
		// them.
		action.setMustUnderstand(true);
		action.addTextNode(ISSUE_ACTION);
		// For example, message ID "abc" is sent as "urn:uuid:abc".
		header.addHeaderElement(new QName(WSA_NS, "MessageID", "wsa")).addTextNode(UUID_URN + request.getMessageId());
		header.addHeaderElement(new QName(WSA_NS, "ReplyTo", "wsa")).addChildElement(new QName(WSA_NS, "Address", "wsa"))
			.addTextNode(WSA_NS + "/anonymous");
		SOAPHeaderElement to = header.addHeaderElement(new QName(WSA_NS, "To", "wsa"));
		to.setMustUnderstand(true);
		to.addTextNode(request.getDestinationURL());

		SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE_NS, "Security", "o"));
		security.setMustUnderstand(true);
		security.addNamespaceDeclaration("u", WSU_NS);
		// Truncated to milliseconds so that Instant.toString writes at most three fraction digits;
		// Expires is derived from the same instant.
		Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
		SOAPElement timestamp = security.addChildElement(new QName(WSU_NS, "Timestamp", "u"));
		// A fixed Id, so only one Timestamp is expected per message.
		timestamp.addAttribute(new QName(WSU_NS, "Id", "u"), "_0");
		timestamp.addChildElement(new QName(WSU_NS, "Created", "u")).addTextNode(now.toString());
		timestamp.addChildElement(new QName(WSU_NS, "Expires", "u")).addTextNode(now.plus(EXPIRES_MINUTES, ChronoUnit.MINUTES).toString());
		SOAPElement token = security.addChildElement(new QName(WSSE_NS, "UsernameToken", "o"));
		// A random Id on each call.
		token.addAttribute(new QName(WSU_NS, "Id", "u"), "uuid-" + UUID.randomUUID());
		token.addChildElement(new QName(WSSE_NS, "Username", "o")).addTextNode(request.getUsername());
		SOAPElement password = token.addChildElement(new QName(WSSE_NS, "Password", "o"));
		// The Type attribute has no namespace, as in the UsernameToken profile.
		password.addAttribute(new QName("Type"), PASSWORD_TEXT);
		// A null password is sent as an empty Password element.
		password.addTextNode(request.getPassword() == null ? "" : request.getPassword());

		SOAPBody body = envelope.getBody();
		SOAPElement rst = body.addChildElement(new QName(TRUST_NS, "RequestSecurityToken", "trust"));
		SOAPElement appliesTo = rst.addChildElement(new QName(WSP_NS, "AppliesTo", "wsp"));
		appliesTo.addChildElement(new QName(WSA_NS, "EndpointReference", "wsa")).addChildElement(new QName(WSA_NS, "Address", "wsa"))
			.addTextNode(request.getAppliesToEndpoint());
		rst.addChildElement(new QName(TRUST_NS, "KeyType", "trust")).addTextNode(TRUST_NS + "/Bearer");
		rst.addChildElement(new QName(TRUST_NS, "RequestType", "trust")).addTextNode(TRUST_NS + "/Issue");
		rst.addChildElement(new QName(TRUST_NS, "TokenType", "trust")).addTextNode(request.getTokenType());

		// Writes the changes made above into the message before it is returned.
		message.saveChanges();
		return message;
	}
}
