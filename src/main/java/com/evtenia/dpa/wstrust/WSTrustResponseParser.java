package com.evtenia.dpa.wstrust;

import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.evtenia.dpa.DPASettings;

/**
 * Reads the answer of a security token service to an Issue request: a SOAP fault (unsuccessful,
 * with its reason) or a RequestSecurityTokenResponse (WS-Trust 1.3, alone or in a collection, or
 * WS-Trust February 2005) holding the requested token. The RelatesTo addressing header gives the
 * request's message ID.
 */
public final class WSTrustResponseParser
{
	private static final String TRUST_2005_NS = "http://schemas.xmlsoap.org/ws/2005/02/trust";
	private static final String WSA_2004_NS = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

	private WSTrustResponseParser()
	{
	}

	/**
	 * Fills the header data first, so a fault response can still carry the RelatesTo ID.
	 */
	public static WSTrustResponse parse(SOAPMessage message) throws WSTrustMessagingParserException
	{
		WSTrustResponse response = new WSTrustResponse();
		try
		{
			SOAPHeader header = message.getSOAPHeader();
			if (header != null)
			{
				// RelatesTo is looked for in the current and the 2004 addressing namespaces.
				Element relatesTo = findFirst(header, "RelatesTo", WSTrustAuthenticationRequestAssembler.WSA_NS, WSA_2004_NS);
				if (relatesTo != null)
				{
					String id = relatesTo.getTextContent().trim();
					// The prefix is removed ignoring case: "URN:UUID:abc" gives "abc". An ID with
					// another form is kept as it is.
					if (id.regionMatches(true, 0, WSTrustAuthenticationRequestAssembler.UUID_URN, 0,
						WSTrustAuthenticationRequestAssembler.UUID_URN.length()))
						id = id.substring(WSTrustAuthenticationRequestAssembler.UUID_URN.length());
					response.setRelatesToMessageId(id);
				}
			}

			SOAPBody body = message.getSOAPBody();
			// A fault is checked before the token, so a faulted response is never searched for
			// one.
			if (body.hasFault())
			{
				SOAPFault fault = body.getFault();
				String reason = fault.getFaultString();
				response.setSuccessful(false);
				// An empty fault string falls back to the fault code's QName as text.
				response.setErrorReason(reason == null || reason.isEmpty() ? String.valueOf(fault.getFaultCodeAsQName()) : reason);
				return response;
			}

			// Takes the first RequestedSecurityToken in document order, in either trust namespace,
			// wherever it sits in the body.
			Element requested = findFirst(body, "RequestedSecurityToken", WSTrustAuthenticationRequestAssembler.TRUST_NS, TRUST_2005_NS);
			Element tokenElement = requested == null ? null : firstChildElement(requested);
			// No RequestedSecurityToken, or one without a child element, is an error rather than
			// an unsuccessful response.
			if (tokenElement == null)
				throw new WSTrustMessagingParserException(message("error.noToken"));
			response.setToken(toXml(tokenElement));
			// The first TokenType anywhere in the body is used; a missing one leaves the type
			// null.
			Element tokenType = findFirst(body, "TokenType", WSTrustAuthenticationRequestAssembler.TRUST_NS, TRUST_2005_NS);
			if (tokenType != null)
				response.setTokenType(tokenType.getTextContent().trim());
			response.setSuccessful(true);
			return response;
		}
		catch (SOAPException | TransformerException e)
		{
			throw new WSTrustMessagingParserException(e.getMessage(), e);
		}
	}

	/**
	 * Text is taken in the system log locale; a missing bundle or key throws
	 * MissingResourceException.
	 */
	private static String message(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.wstrust.WSTrustServerLoginMethodMessages",
			DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	/**
	 * @return the first element below the node with the local name in one of the namespaces
	 */
	private static Element findFirst(Node node, String localName, String... namespaces)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (localName.equals(child.getLocalName()))
				for (String ns : namespaces)
					if (ns.equals(child.getNamespaceURI()))
						return (Element) child;
			Element found = findFirst(child, localName, namespaces);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Skips text, whitespace and comments; returns null if the element has no child element.
	 */
	private static Element firstChildElement(Element element)
	{
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		return null;
	}

	private static String toXml(Element element) throws TransformerException
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Only the token element is written, without an XML declaration, so it can be embedded
		// elsewhere.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}
}
