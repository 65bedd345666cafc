package com.evtenia.ga.ws.soap.sf;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.secureform.SecureFormResponseWrapper;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

/**
 * The SOAP endpoint of secure forms ("/soap/forms/&lt;form uri&gt;"), with the service and port names
 * the per-form WSDL of SecureFormWSServlet gives. The work is done by SOAPServiceHandler in its
 * handler chain: inbound it signs the user in and submits the form (or answers with a fault),
 * outbound it attaches the form's output files. This endpoint writes the reply in between: a
 * submitSecureFormResponse whose result is the form's message, or its status when it has none,
 * or hands back the handler's fault.
 */
@WebServiceProvider(serviceName = "SecureFormImplService", portName = "SecureFormImplPort",
		targetNamespace = SecureFormImpl.NAMESPACE)
@ServiceMode(Service.Mode.MESSAGE)
@HandlerChain(file = "SecureFormHandlers.xml")
public class SecureFormImpl implements Provider<SOAPMessage>
{
	static final String NAMESPACE = "http://webservice.formsuite.example/";

	@Resource
	private WebServiceContext context;

	@Override
	public SOAPMessage invoke(SOAPMessage request)
	{
		// Without a WSDL of its own the endpoint's calls count as one-way to the runtime, so the
		// handler's false return does not stop the call: the fault it wrote is in the request
		try
		{
			// Returning the request itself sends the handler's fault back as the reply.
			if (request.getSOAPBody().hasFault())
				return request;
		}
		catch (SOAPException e)
		{
			// The error is rethrown unchecked because invoke cannot declare SOAPException.
			throw new WebServiceException(e.getMessage(), e);
		}
		// The handler chain leaves the form's outcome on the servlet request under sfResponse.
		// Without it, the result stays an empty string.
		HttpServletRequest httpRequest = (HttpServletRequest) context.getMessageContext().get(MessageContext.SERVLET_REQUEST);
		SecureFormResponseWrapper response = (SecureFormResponseWrapper) httpRequest.getAttribute("sfResponse");
		String result = "";
		if (response != null)
		{
			// An empty message falls through to the status. With neither, the result stays empty.
			if (!StringUtilities.isEmpty(response.getSecureFormMessage()))
				result = response.getSecureFormMessage();
			else if (response.getSecureFormStatus() != null)
				result = response.getSecureFormStatus().toString();
		}
		try
		{
			SOAPMessage reply = MessageFactory.newInstance().createMessage();
			// The tns prefix and namespace must match the per-form WSDL, or clients will not
			// recognise submitSecureFormResponse.
			SOAPBodyElement element = reply.getSOAPBody().addBodyElement(new QName(NAMESPACE, "submitSecureFormResponse", "tns"));
			element.addChildElement("result").addTextNode(result);
			// saveChanges updates the MIME headers to match the new body before the reply is sent.
			reply.saveChanges();
			return reply;
		}
		catch (SOAPException e)
		{
			throw new WebServiceException(e.getMessage(), e);
		}
	}
}
