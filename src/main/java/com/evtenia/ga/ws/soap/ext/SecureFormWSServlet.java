/*
 * Extends the JAX-WS servlet so that any request whose query string is exactly "wsdl", in any
 * letter case, gets a WSDL built on the fly for one secure form; every other request goes to the
 * superclass unchanged. The form is found from the last segment of the context-relative request
 * path, looked up with SFStatus.ACTIVE, and must be SOAP-enabled, otherwise a 404 is sent. Its
 * input components become an xsd sequence under the submitSecureForm element, with component
 * groups nested through mutual recursion between addComponent and addComplexSequence. The finished
 * DOM is serialized to a string and written to the response, and any existing session is
 * invalidated afterwards.
 */
package com.evtenia.ga.ws.soap.ext;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.sun.xml.ws.transport.http.servlet.WSServlet;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecureFormWSServlet extends WSServlet {

	/**
	 * Only used to log the exceptions caught in sendWSDL.
	 */
	private static Logger LOGGER = LoggerFactory
			.getLogger(SecureFormWSServlet.class);

	private static final long serialVersionUID = -822124205550068259L;

	/*
	 * The HTTP Authorization HEADER
	 */
	public static final String HEADER_AUTHORIZATION = "Authorization";

	@Override
	public void init() throws ServletException {
		super.init();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		// The WSDL check runs before the SOAP runtime for every HTTP method, and the return keeps
		// the superclass from also handling a request that was already answered.
		if (isWSDLRequest(req)) {
			sendWSDL(req, res);
			return;
		}
		super.doPost(req, res);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		if (isWSDLRequest(req)) {
			sendWSDL(req, res);
			return;
		}
		super.doGet(req, res);
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		if (isWSDLRequest(req)) {
			sendWSDL(req, res);
			return;
		}
		super.doPut(req, res);
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {

		if (isWSDLRequest(req)) {
			sendWSDL(req, res);
			return;
		}

		super.doDelete(req, res);
	}

	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		if (isWSDLRequest(req)) {
			sendWSDL(req, res);
			return;
		}
		super.doHead(req, res);
	}

	/**
	 * Checks whether the query string is "wsdl" (case-insensitive)
	 */
	private boolean isWSDLRequest(HttpServletRequest req) {
		String qstring = req.getQueryString();
		if (qstring != null) {
			// Only an exact match counts: "?WSDL" qualifies, but "?wsdl&x=1" does not, and a
			// request with no query string yields false.
			return (qstring.toLowerCase()).equals("wsdl");
		}
		return false;
	}

	/**
	 * Build WSDL for the requested secure form and send it
	 */
	private void sendWSDL(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		try {
			// First retrieve the secure form
			SecureFormVO vo = SecureFormAPI.getDetails(
					SecureFormAPI.getFormByURI(getFormURI(req),
							SFStatus.ACTIVE).getId(), true, true,
					SystemInfo.getAdminInterfaceLocale());
			// A form with SOAP disabled gets the same 404 status and message as a DAOException
			// during lookup, so a caller cannot tell the two cases apart.
			if (!vo.isSoapEnabled()) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				res.sendError(HttpServletResponse.SC_NOT_FOUND,
						"Secure Form not enabled or not found");
				return;
			}

			// Get all input components
			List<SFInputComponent> components = SFComponentFactory
					.getInputComponents(vo.getComponents());

			// Now create the WSDL
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Elements are later created with prefixed names via createElement, not
			// createElementNS, so the namespaces exist only as the xmlns attributes set on the
			// root.
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.newDocument();

			// Document root
			Element definitions = doc.createElement("definitions");
			// The default namespace is WSDL, so unprefixed elements such as message, portType and
			// binding are WSDL elements; tns names the target namespace that the references
			// further down point into.
			definitions.setAttribute("xmlns", "http://schemas.xmlsoap.org/wsdl/");
			definitions.setAttribute("xmlns:soap",
			"http://schemas.xmlsoap.org/wsdl/soap/");
			definitions.setAttribute("xmlns:tns",
			"http://webservice.formsuite.example/");
			definitions.setAttribute("xmlns:wsu",
			"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
			definitions.setAttribute("xmlns:ns",
			"http://www.w3.org/2001/XMLSchema");
			// This name matches the service element added near the end of the document.
			definitions.setAttribute("name", "SecureFormImplService");
			definitions.setAttribute("targetNamespace",
			"http://webservice.formsuite.example/");

			doc.appendChild(definitions);

			// Types element
			Element types = doc.createElement("types");
			// The schema declares its own xsd prefix, which every type in the addComponent mapping
			// depends on.
			Element xsd = doc.createElement("xsd:schema");
			xsd.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			xsd.setAttribute("targetNamespace",
			"http://webservice.formsuite.example/");

			// Type: submitSecureForm
			Element submitElement = doc.createElement("xsd:element");
			submitElement.setAttribute("name", "submitSecureForm");
			// The request element's children are the form's input components, in the order the
			// factory returned them.
			addComplexSequence(components, submitElement, doc);
			xsd.appendChild(submitElement);

			// Type: submitSecureFormResponse
			Element response = doc.createElement("xsd:element");
			// The response shape is fixed, a single string named result, whatever components the
			// form has.
			response.setAttribute("name", "submitSecureFormResponse");
			Element complexType = doc.createElement("xsd:complexType");
			Element eleSeq = doc.createElement("xsd:sequence");
			Element ele = doc.createElement("xsd:element");
			ele.setAttribute("name", "result");
			ele.setAttribute("type", "xsd:string");
			eleSeq.appendChild(ele);
			complexType.appendChild(eleSeq);
			response.appendChild(complexType);
			xsd.appendChild(response);
			types.appendChild(xsd);
			definitions.appendChild(types);

			// Message: submitSecureForm
			Element message = doc.createElement("message");
			message.setAttribute("name", "submitSecureForm");
			Element part = doc.createElement("part");
			part.setAttribute("name", "parameters");
			// Ties this message part to the schema element named submitSecureForm above; renaming
			// either one breaks the link.
			part.setAttribute("element", "tns:submitSecureForm");
			message.appendChild(part);
			definitions.appendChild(message);

			// Message: submitSecureFormResponse
			message = doc.createElement("message");
			message.setAttribute("name", "submitSecureFormResponse");
			part = doc.createElement("part");
			part.setAttribute("name", "parameters");
			part.setAttribute("element", "tns:submitSecureFormResponse");
			message.appendChild(part);
			definitions.appendChild(message);

			// PortType
			Element portType = doc.createElement("portType");
			portType.setAttribute("name", "SecureForm");
			Element operation = doc.createElement("operation");
			operation.setAttribute("name", "submitSecureForm");
			Element input = doc.createElement("input");
			// Input and output refer to the two message names defined above.
			input.setAttribute("message", "tns:submitSecureForm");
			operation.appendChild(input);
			Element output = doc.createElement("output");
			output.setAttribute("message", "tns:submitSecureFormResponse");
			operation.appendChild(output);
			portType.appendChild(operation);
			definitions.appendChild(portType);

			// Binding
			Element binding = doc.createElement("binding");
			binding.setAttribute("name", "SecureFormImplPortBinding");
			// Must match the portType name SecureForm declared just above.
			binding.setAttribute("type", "tns:SecureForm");
			Element bindingBinding = doc.createElement("soap:binding");
			// Document style with literal bodies means the SOAP body carries the schema elements
			// from the types section as they are.
			bindingBinding.setAttribute("style", "document");
			bindingBinding
					.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
			binding.appendChild(bindingBinding);
			Element bindingOperation = doc.createElement("operation");
			bindingOperation.setAttribute("name", "submitSecureForm");
			Element soapOperation = doc.createElement("soap:operation");
			// Clients send this soapAction value with each submission.
			soapOperation.setAttribute("soapAction", "submitSecureForm");
			bindingOperation.appendChild(soapOperation);
			Element soapInput = doc.createElement("input");
			Element soapBody = doc.createElement("soap:body");
			soapBody.setAttribute("namespace", "http://webservice.formsuite.example/");
			soapBody.setAttribute("use", "literal");
			soapInput.appendChild(soapBody);
			bindingOperation.appendChild(soapInput);
			Element soapOutput = doc.createElement("output");
			soapBody = doc.createElement("soap:body");
			soapBody.setAttribute("namespace", "http://webservice.formsuite.example/");
			soapBody.setAttribute("use", "literal");
			soapOutput.appendChild(soapBody);
			bindingOperation.appendChild(soapOutput);
			binding.appendChild(bindingOperation);
			definitions.appendChild(binding);

			// Service
			Element service = doc.createElement("service");
			service.setAttribute("name", "SecureFormImplService");
			Element wsPort = doc.createElement("port");
			wsPort.setAttribute("binding", "tns:SecureFormImplPortBinding");
			wsPort.setAttribute("name", "SecureFormImplPort");
			Element address = doc.createElement("soap:address");
			// The site URL plus the full request URI, context path included and query excluded,
			// points clients back at the path that served the WSDL; for example siteUrl +
			// "/ctx/ws/contact".
			address.setAttribute("location", vo.getDomain().getSiteUrl()
			+ req.getRequestURI());
			wsPort.appendChild(address);
			service.appendChild(wsPort);
			definitions.appendChild(service);

			// Transform to XML, then send it
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			// Serializes only the root element into the string; no output properties such as
			// indentation or encoding are set on the transformer.
			transformer.transform(new DOMSource(doc.getDocumentElement()),
					result);
			String xml = writer.toString();

			res.setContentType("application/xml;charset=utf-8");
			res.getOutputStream().write(xml.getBytes());
			res.setStatus(HttpServletResponse.SC_OK);
		} catch (ParserConfigurationException pce) {
			// Build, write and transform failures are only logged here: no error status is sent,
			// so the response keeps whatever state it had.
			LOGGER.error(pce.getMessage(), pce);
		} catch (IOException ioe) {
			LOGGER.error(ioe.getMessage(), ioe);
		} catch (TransformerConfigurationException tce) {
			LOGGER.error(tce.getMessage(), tce);
		} catch (TransformerException te) {
			LOGGER.error(te.getMessage(), te);
		} catch (DAOException de) {
			// sendError can itself fail with an IOException; that is swallowed so the DAOException
			// is still logged below.
			try {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND);
				res.sendError(HttpServletResponse.SC_NOT_FOUND,
						"Secure Form not enabled or not found");
			} catch (IOException ioe) {
				// Ignore this
			}
			LOGGER.error(de.getMessage(), de);
		} finally {
			// Cleanup any session data
			HttpSession session = req.getSession(false);
			// getSession(false) never creates a session, so this only invalidates one the request
			// already had; it runs on every path, including the early 404 return.
			if (session != null) {
				session.invalidate();
			}
		}
	}

	/**
	 * Wraps the given components in complexType/sequence under element; it is called for the
	 * top-level request element and, through addComponent, for each component group, so groups
	 * nest to any depth. An empty list gives an empty sequence.
	 */
	private static void addComplexSequence(List<SFInputComponent> list,
			Element element, Document doc) {
		Element complexType = doc.createElement("xsd:complexType");
		Element seq = doc.createElement("xsd:sequence");
		for (SFInputComponent ci : list) {
			addComponent(ci, seq, doc);
		}
		complexType.appendChild(seq);
		element.appendChild(complexType);
	}

	private static void addComponent(SFInputComponent ci, Element parent,
			Document doc) {
		// Create a base element for this component
		Element element = doc.createElement("xsd:element");
		// Each component's variable name becomes the XML element name that clients must send.
		element.setAttribute("name", ci.getVariableName());
		switch (ci.getType()) {
		case TEXT_FIELD:
		case TEXT_AREA:
		case DROPDOWN:
		case CHECKBOX:
		case RADIO_BUTTON:
		case HIDDEN:
			// Single-valued components become strings with the XSD default occurrence of exactly
			// one, unless the repeatable block below changes it.
			element.setAttribute("type", "xsd:string");
			break;
		case MULTI_CHECKBOX:
			element.setAttribute("type", "xsd:string");
			// Multi-checkbox values repeat without limit; only the lower bound depends on whether
			// the component is required.
			element.setAttribute("maxOccurs", "unbounded");
			if (ci.isRequired()) {
				element.setAttribute("minOccurs", "1");
			} else {
				element.setAttribute("minOccurs", "0");
			}
			break;
		case NUMBER:
			element.setAttribute("type", "xsd:int");
			break;
		case FILE_UPLOAD:
			element.setAttribute("type", "xsd:base64Binary");
			// A FILE_UPLOAD component is cast to SFFileUpload for its file limit; a max of 3 gives
			// maxOccurs="3", while 0 or less leaves the XSD default of one.
			int fileCount = ((SFFileUpload) ci).getMaxFileCount();
			if (fileCount > 0) {
				element.setAttribute("maxOccurs", String.valueOf(fileCount));
			}
			if (ci.isRequired()) {
				element.setAttribute("minOccurs", "1");
			} else {
				element.setAttribute("minOccurs", "0");
			}
			break;
		// A group gets no type attribute; instead its own children are nested inside it as an
		// anonymous complexType.
		case COMPONENT_GROUP:
			// Recursively add each component
			List<SFInputComponent> groupComponents = SFComponentFactory
					.getInputComponents(((SFComponentGroup) ci).getComponents());
			addComplexSequence(groupComponents, element, doc);
			break;
		// Any other component type gets an element with only a name, which XSD treats as anyType.
		default:
			break;
		}

		// If repeatable, track minAllowed and maxAllowed
		if (ci.getRepeatable()) {
			int min = ci.getMinAllowed();
			int max = ci.getMaxAllowed();

			// A required component needs at least one occurrence
			if (ci.isRequired() && (min == 0)) {
				min = 1;
			}
			element.setAttribute("minOccurs", String.valueOf(min));
			if (max == 0) {
				element.setAttribute("maxOccurs", "unbounded");
			} else {
				element.setAttribute("maxOccurs", String.valueOf(max));
			}
		}

		// Append this entire element to the parent
		parent.appendChild(element);
	}

	/**
	 * Get the Form URI (the last segment of the context-relative URI)
	 */
	private static String getFormURI(HttpServletRequest req)
			throws DAOException {
		String uri = getContextRelativeURI(req);
		// For "/ws/contact" this yields "contact"; with no slash, lastIndexOf returns -1 and the
		// whole string is kept.
		int i = uri.lastIndexOf("/");

		return uri.substring(i + 1);
	}

	/**
	 * Get the context-relative request URI, without any path parameters.
	 */
	private static String getContextRelativeURI(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String ctxPath = request.getContextPath();

		// With the root context nothing is stripped, because every URI starts with its context
		// path.
		if (uri.startsWith(ctxPath)) {
			uri = uri.substring(ctxPath.length());
		}
		// Strips path parameters, so "/ws/contact;jsessionid=AB" becomes "/ws/contact" before the
		// last segment is taken.
		int idx = uri.indexOf(";");
		if (idx != -1) {
			uri = uri.substring(0, idx);
		}

		return uri;
	}

}
