/*
 * Accepts secure form submissions over SOAP and returns the form's output files as SOAP
 * attachments. On the inbound pass it resolves the form from the request URI, authenticates the
 * web user unless the form is public, and checks that SOAP is enabled and the project location
 * exists. It then copies body element values into the form's input components, inserts a payload,
 * stores uploaded files and submits the payload. Uploaded files may be MIME attachments referenced
 * by cid or an include element, or inline Base64 text. The submit result, payload and session are
 * left as servlet request attributes, which the outbound pass reads to attach output files. An
 * inbound failure replaces the body with a SOAP fault, and the HTTP session is invalidated after
 * every pass.
 */
package com.evtenia.ga.ws.soap.sf;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.BaseFileDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSizeUnit;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SFFileType;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormContext;
import com.evtenia.ga.core.secureform.SecureFormResponseWrapper;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFMultiCheckbox;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.core.ws.SOAPMessages;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.tasks.secureform.SecureFormStatusEnum;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.SFAttachmentIOStreamFactory;
import com.evtenia.ga.ws.WebServiceWebUserSecurityHandler;
import com.evtenia.ga.ws.rest.sf.ValidateRestSecureFormPayload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * As a JAX-WS SOAPHandler it is called once for the inbound request and once for the outbound
 * response. The two passes share nothing but the servlet request attributes set in processRequest.
 * authenticateWebUser comes from the WebServiceWebUserSecurityHandler base class.
 */
public class SOAPServiceHandler extends WebServiceWebUserSecurityHandler implements SOAPHandler<SOAPMessageContext>
{
	private static Logger LOGGER = LoggerFactory.getLogger(SOAPServiceHandler.class);

	/**
	 * Returning null declares no SOAP header blocks that this handler understands.
	 */
	@Override
	public Set<QName> getHeaders()
	{
		return null;
	}

	/**
	 * Nothing to release, since all per-message state lives in locals and request attributes.
	 */
	@Override
	public void close(MessageContext context)
	{
	}

	/**
	 * The pass is chosen by MESSAGE_OUTBOUND_PROPERTY. An exception that escapes either pass is
	 * only logged, and the handler then returns false, which stops further handler processing of
	 * the message.
	 */
	@Override
	public boolean handleMessage(SOAPMessageContext context)
	{
		// Stays false when the pass throws, so a failed pass reports false to the handler chain.
		boolean bResult = false;
		try
		{
			if (isResponse(context))
				bResult = handleResponse(context);
			else
				bResult = handleRequest(context);
		}
		catch (Exception x)
		{
			LOGGER.error(x.getMessage(), x);
		}
		finally
		{
			// Runs after both passes. The inbound pass creates a session through getSession(), so
			// nothing can be kept in the session from request to response, and the request
			// attributes carry that state instead. getSession(false) avoids creating a session
			// only to invalidate it.
			HttpServletRequest httpRequest = getRequest(context);
			HttpSession session = httpRequest.getSession(false);
			if (session != null)
				session.invalidate();
		}
		return bResult;
	}

	/**
	 * Turns any failure of handleSecureFormRequest into a SOAP fault in the current message and
	 * returns false. Each Exception branch uses the exception's own message as the fault string; a
	 * null message becomes the unexpected-error text in processFault. Only the Throwable branch
	 * logs and uses a fixed text.
	 */
	private boolean handleRequest(SOAPMessageContext context)
	{
		boolean bResult = false;
		try
		{
			bResult = handleSecureFormRequest(context);
		}
		catch (BasicValidationException bvx)
		{
			processFault(context.getMessage(), bvx.getMessage());
		}
		catch (BasicAuthenticationRequiredException baex)
		{
			processFault(context.getMessage(), baex.getMessage());
		}
		catch (LoginException luex)
		{
			processFault(context.getMessage(), luex.getMessage());
		}
		catch (NumberFormatException nfex)
		{
			// Reached, for example, when the max-file-count setting of an uploader is missing or
			// not an integer.
			processFault(context.getMessage(), nfex.getMessage());
		}
		catch (Exception ex)
		{
			processFault(context.getMessage(), ex.getMessage());
		}
		catch (Throwable tr)
		{
			LOGGER.error("Error processing soap request", tr);
			processFault(context.getMessage(), "Unknown error occurred.");
		}
		return bResult;
	}

	/**
	 * Rewrites the message in place. It drops every attachment and all body content, adds a fault
	 * with the given text, then normalises prefixes with onException true so the fault element
	 * also gets the S prefix. SOAP errors while doing so are only logged, leaving the message as
	 * far as it got.
	 */
	private void processFault(SOAPMessage soapMessage, String msg)
	{
		SOAPPart sp = soapMessage.getSOAPPart();
		try
		{
			sp.getEnvelope().getBody();
			soapMessage.removeAllAttachments();
			SOAPBody body = soapMessage.getSOAPBody();
			body.removeContents();
			SOAPFault fault = body.addFault();
			if (msg == null)
				msg = SOAPMessages.getString("error.unexpected");
			fault.setFaultString(msg);
			handleDuplicateNameSpaces(soapMessage, true);
		}
		catch (SOAPException e1)
		{
			LOGGER.error(e1.getMessage(), e1);
		}
	}

	/**
	 * True on the outbound (response) pass.
	 */
	private Boolean isResponse(SOAPMessageContext context)
	{
		return (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
	}

	/**
	 * Prefers the payload's domain, then the user's domain, and gives -1 when neither is known.
	 * Every caller in this class passes a null payload, so the result comes from the web user.
	 */
	private int getDomainId(PayloadVO payload, WebUserVO webUser)
	{
		if (payload != null)
			return payload.getDomainId();

		if (webUser != null && webUser.getDomain() != null)
			return webUser.getDomain().getId();

		return -1;
	}

	/**
	 * Steps run in a fixed order. The form is looked up, loaded once for the public, access and
	 * SOAP checks, then reloaded with the user and components before values are bound. Values are
	 * bound and validated before insertPayload, so an invalid body fails without creating a
	 * payload. Returns true only when the submit response exists and is not ERROR; otherwise a
	 * fault is written and false returned. Checks that fail throw, and handleRequest turns the
	 * exception into a fault.
	 */
	private boolean handleSecureFormRequest(SOAPMessageContext context) throws Exception
	{
		// Collects exceptions that SecureFormAPI.getDetails reports through the form context
		// instead of throwing. The list is checked after the second load.
		List<Exception> dVec = new ArrayList<>();
		long lStart = System.currentTimeMillis();
		HttpServletRequest httpRequest = getRequest(context);
		HttpServletResponse httpResponse = getResponse(context);
		// A public form proceeds with this empty WebUserVO and a session built with domain 0 and
		// an empty name; for a protected form the authenticated branch replaces both.
		WebUserVO webUser = new WebUserVO();
		String sessionId = httpRequest.getSession().getId();
		int domainId = 0;
		WebUserSession wSession = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), domainId, "",
				webUser, httpRequest.getLocalAddr(), httpRequest.getLocalPort(), httpRequest.getRemoteAddr(), httpRequest.getRemotePort(), null);

		SecureFormVO secureForm = null;
		// getFormURI supplies the form name, taken from the formName attribute or the last path
		// segment; only ACTIVE forms are looked up.
		secureForm = SecureFormAPI.getFormByURI(getFormURI(httpRequest), SFStatus.ACTIVE);
		SecureFormContext formContext = new SecureFormContext(secureForm.getId(), false, false, false, dVec, null, null,
				SystemInfo.getAdminInterfaceLocale());
		secureForm = SecureFormAPI.getDetails(formContext);

		if (!secureForm.isPublicAccess())
		{
			Map<String, Object> userData = null;
			try
			{
				// The returned map carries the authenticated user under "webUser" and its session
				// under "webUserSession".
				userData = this.authenticateWebUser(httpRequest);
			}
			catch (BasicAuthenticationRequiredException dax)
			{
				// Sends a Basic challenge with HTTP 401 before rethrowing. handleRequest then
				// still writes a fault into the SOAP message.
				httpResponse.addHeader("WWW-Authenticate", "Basic");
				httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				throw dax;
			}

			webUser = (WebUserVO) userData.get("webUser");
			wSession = (WebUserSession) userData.get("webUserSession");
			// Access requires the user's secure-form flag and this form's id in the user's
			// consolidated form list.
			if (!hasSecureFormAccess(webUser, secureForm))
			{
				String message = MessageFormat.format(SOAPMessages.getString("log.secureform.noaccess"), secureForm.getName());
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), wSession, getDomainId(null, webUser), lStart, message,
						null);
				throw new Exception(SOAPMessages.getString("user.secureform.access"));
			}
		}

		// The caller receives the form-not-found text, while the failure event records the
		// SOAP-disabled reason with the form name.
		if (!secureForm.isSoapEnabled())
		{
			String message = MessageFormat.format(SOAPMessages.getString("log.secureform.nosoap"), secureForm.getName());
			GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), wSession, getDomainId(null, webUser), lStart, message,
					null);
			throw new Exception(SOAPMessages.getString("error.formNotFound"));
		}

		// The second load runs with the web user set and with components, expanded settings and
		// formatted defaults turned on; setComponentValues and the uploader handling need those
		// components and settings.
		formContext.setWebUser(webUser);
		formContext.setLoadComponents(true);
		formContext.setExpandSettings(true);
		formContext.setFormattedDefaults(true);
		secureForm = SecureFormAPI.getDetails(formContext);
		// Any exception gathered by either load fails the request with a generic query error,
		// after each one is logged under the form name.
		if (dVec.size() > 0)
		{
			for (Exception cex : dVec)
				LOGGER.error(secureForm.getName() + ":", cex);
			throw new Exception(SOAPMessages.getString("error.queryFailed"));
		}

		if (StringUtilities.isEmpty(secureForm.getProjectLocation()))
		{
			String message = MessageFormat.format(SOAPMessages.getString("log.secureform.invalidProject"), secureForm.getName());
			GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), wSession, getDomainId(null, webUser), lStart, message,
					null);
			String err = SOAPMessages.getString("error.projectRequired");
			throw new Exception(err);
		}

		// The project location is resolved against the form's domain, and its file must exist on
		// disk before anything is bound or stored.
		ProjectLocation location = new ProjectLocation(secureForm.getProjectLocation(), secureForm.getDomain());
		if ((location == null) || (location != null && !location.getFile().exists()))
		{
			String message = MessageFormat.format(SOAPMessages.getString("log.secureform.invalidProject"), secureForm.getName());
			GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), wSession, getDomainId(null, webUser), lStart, message,
					null);
			String err = SOAPMessages.getString("error.projectRequired");
			throw new Exception(err);
		}

		SOAPMessage message = context.getMessage();
		// Binds and validates every top-level input component from the body; a
		// BasicValidationException here becomes the fault string.
		setComponentValues(message.getSOAPPart().getEnvelope().getBody(), SFComponentFactory.getInputComponents(secureForm.getComponents()));
		// The payload is inserted before files are handled, because stored files live under the
		// payload's directory and carry its payload id.
		PayloadVO payload = SecureFormAPI.insertPayload(wSession, secureForm, webUser);
		if (secureForm.getFileUploadComponents().size() > 0)
			this.handleFileUploaders(message, secureForm, payload, wSession);

		// processRequest also stores the response, payload and session as request attributes for
		// handleResponse; it returns null when the submit threw.
		SecureFormResponseWrapper resp = processRequest(secureForm, webUser, wSession, payload, httpRequest);
		if (resp == null)
		{
			String msg = SOAPMessages.getString("error.projectFailed");
			processFault(message, msg);
			return false;
		}

		// ERROR status uses the project's own message as the fault text when it gave one, else the
		// generic submit-failed text.
		if (resp.getSecureFormStatus() == SecureFormStatusEnum.ERROR)
		{
			String msg = null;
			if (!StringUtilities.isEmpty(resp.getSecureFormMessage()))
				msg = resp.getSecureFormMessage();
			else
				msg = SOAPMessages.getString("error.submitFailed");
			processFault(message, msg);
			return false;
		}

		return true;
	}

	/**
	 * Binds the top-level input components, one component at a time. The first element anywhere in
	 * the body whose name equals the variable name, ignoring case, fixes the exact tag spelling.
	 * All elements with that spelling are then collected and the non-empty text of their first
	 * child is used. Defaults apply when nothing is found, and the values are validated and set on
	 * the component.
	 */
	private void setComponentValues(SOAPBody body, List<SFInputComponent> httpComponents) throws BasicValidationException
	{
		for (SFInputComponent component : httpComponents)
		{
			String values[] = null;
			String tagName = null;
			String errorMessage = null;

			// Searches all descendants, so a same-named element nested anywhere in the body also
			// matches. Example: a component "Email" and a body element <email> give tagName
			// "email"; the second lookup is case sensitive and uses that spelling.
			NodeList allNodes = body.getElementsByTagName("*");
			if (allNodes != null)
			{
				for (int all = 0; all < allNodes.getLength(); all++)
				{
					if (allNodes.item(all) != null && !StringUtilities.isEmpty(allNodes.item(all).getNodeName()))
					{
						if (allNodes.item(all).getNodeName().equalsIgnoreCase(component.getVariableName()))
						{
							tagName = allNodes.item(all).getNodeName();
							break;
						}
					}
				}
			}

			if (tagName != null)
			{
				NodeList elements = body.getElementsByTagName(tagName);
				// Collects the same non-empty first-child texts as the loop below, which does not
				// stop early for a multi checkbox, so both give the same values.
				if (component instanceof SFMultiCheckbox)
					values = this.getMultiCheckBoxValues(elements);

				// The count is the number of matching elements, empty ones included. A max of 0
				// means no upper limit. Example: max 3 with four matching elements fails with
				// invalid.repeatable.max; min 1 with none found cannot reach here, because tagName
				// would be null.
				if (component.getRepeatable())
				{
					int count = elements.getLength();
					int nMaxAllowed = component.getMaxAllowed();
					int nMinAllowed = component.getMinAllowed();
					if (nMaxAllowed != 0 && count > nMaxAllowed)
					{
						errorMessage = MessageFormat.format(RESTMessages.getString("invalid.repeatable.max"), component.getVariableName(),
								String.valueOf(nMaxAllowed));
						throw new BasicValidationException(errorMessage);
					}

					if (count < nMinAllowed)
					{
						errorMessage = MessageFormat.format(RESTMessages.getString("invalid.repeatable.min"), component.getVariableName(),
								String.valueOf(nMinAllowed));
						throw new BasicValidationException(errorMessage);
					}
				}

				// Group children are read from the child nodes of each group element through the
				// NodeList overload. For a repeatable group, each element yields one ordered map,
				// and the list of maps goes to setChildrenValues.
				if (component instanceof SFComponentGroup)
				{
					List<SFInputComponent> subinputComponents = SFComponentFactory
							.getInputComponents(((SFComponentGroup) component).getComponents());
					if (component.getRepeatable())
					{
						List<Map<String, Object>> values1 = new ArrayList<Map<String, Object>>();
						for (int all = 0; all < elements.getLength(); all++)
						{
							Map<String, Object> subValues = new LinkedHashMap<String, Object>();
							NodeList subNodes = elements.item(all).getChildNodes();
							setComponentValues(subNodes, subinputComponents, subValues);
							values1.add(subValues);
						}
						((SFComponentGroup) component).setChildrenValues(values1);
					}
					else
					{
						NodeList subNodes = elements.item(0).getChildNodes();
						Map<String, Object> subValues = new LinkedHashMap<String, Object>();
						setComponentValues(subNodes, subinputComponents, subValues);
					}
				}

				// Only element nodes whose first child has a non-empty value contribute, e.g.
				// <age>42</age> gives "42" while <age/> gives nothing.
				Vector<String> dataFromElements = new Vector<String>();
				for (int ebs = 0; ebs < elements.getLength(); ebs++)
				{

					if (elements.item(ebs) != null && elements.item(ebs).getFirstChild() != null
							&& !StringUtilities.isEmpty(elements.item(ebs).getFirstChild().getNodeValue()))
					{
						dataFromElements.add(elements.item(ebs).getFirstChild().getNodeValue());
						// A plain single-value component keeps only the first non-empty
						// occurrence.
						if (!component.getRepeatable() && !(component instanceof SFMultiCheckbox))
							break;
					}
				}

				if (!dataFromElements.isEmpty())
					values = Arrays.stream(dataFromElements.toArray()).toArray(String[]::new);
			}

			// No usable value in the body, or no matching element at all, falls back to the
			// component's configured defaults.
			if (values == null || (values != null && values.length == 0))
				values = SFComponentFactory.getDefaultValues(component);

			// The validator's message becomes the fault string when the value set is rejected.
			ValidateRestSecureFormPayload valid = SFComponentFactory.validateSecureFormComponent(component, values);
			if (!valid.isValid())
				throw new BasicValidationException(valid.getMessage());

			// Values stay null only when the body had none and there are no defaults, leaving the
			// component untouched.
			if (values != null)
			{
				if (component.getRepeatable())
				{
					component.setRepeatValues(values);
				}
				else
				{
					component.setValuesAsString(values);
				}
			}
		}
	}

	/**
	 * Binds the children of one group element. Unlike the body overload, it scans only the given
	 * direct child nodes. It also records each value into the variables map: a string for a single
	 * value, a list for repeatable or multi-checkbox components, and a map or list of maps for
	 * nested groups.
	 */
	private void setComponentValues(NodeList allNodes, List<SFInputComponent> httpComponents, Map<String, Object> variables)
			throws BasicValidationException
	{
		for (SFInputComponent component : httpComponents)
		{
			List<String> dataFromElements = new ArrayList<String>();
			List<Node> eProperties = new ArrayList<Node>();
			// Called at the start of every pass, because the same child component objects are
			// filled once per repeated group element.
			component.resetDefaults();
			if (allNodes != null)
			{
				for (int all = 0; all < allNodes.getLength(); all++)
				{
					if (allNodes.item(all) != null && !StringUtilities.isEmpty(allNodes.item(all).getNodeName()))
					{
						if (allNodes.item(all).getNodeName().equalsIgnoreCase(component.getVariableName()))
						{
							// Group elements are kept as nodes for recursion; other components
							// take the first child's text.
							if (component instanceof SFComponentGroup)
								eProperties.add(allNodes.item(all));
							else if (allNodes.item(all).getFirstChild() != null
									&& !StringUtilities.isEmpty(allNodes.item(all).getFirstChild().getNodeValue()))
							{
								dataFromElements.add(allNodes.item(all).getFirstChild().getNodeValue());
								// Non-repeatable, non-multi-checkbox components stop at the first
								// non-empty match, like the body overload.
								if (!component.getRepeatable() && !(component instanceof SFMultiCheckbox))
									break;
							}
						}
					}
				}
			}

			String values[] = null;
			// A group with no matching element is not recursed into; it then goes through the
			// default and validation steps like any other component.
			if (component instanceof SFComponentGroup && !eProperties.isEmpty())
			{
				List<SFInputComponent> subinputComponents = SFComponentFactory
						.getInputComponents(((SFComponentGroup) component).getComponents());
				if (component.getRepeatable())
				{
					List<Map<String, Object>> values1 = new ArrayList<Map<String, Object>>();
					for (Node subNode : eProperties)
					{
						Map<String, Object> subValues = new LinkedHashMap<String, Object>();
						NodeList subNodes = subNode.getChildNodes();
						setComponentValues(subNodes, subinputComponents, subValues);
						values1.add(subValues);
					}
					((SFComponentGroup) component).setChildrenValues(values1);
					variables.put(component.getVariableName(), values1);
				}
				else
				{
					NodeList subNodes = eProperties.get(0).getChildNodes();
					Map<String, Object> subValues = new LinkedHashMap<String, Object>();
					setComponentValues(subNodes, subinputComponents, subValues);
					variables.put(component.getVariableName(), subValues);
				}

			}

			if (!dataFromElements.isEmpty())
				values = Arrays.stream(dataFromElements.toArray()).toArray(String[]::new);

			// When defaults are used, dataFromElements is replaced by them too, so the variables
			// map receives the defaults for list-valued components.
			if (values == null || (values != null && values.length == 0))
			{
				values = SFComponentFactory.getDefaultValues(component);
				if (values != null)
					dataFromElements = Arrays.asList(values);
			}

			ValidateRestSecureFormPayload valid = SFComponentFactory.validateSecureFormComponent(component, values);
			if (!valid.isValid())
				throw new BasicValidationException(valid.getMessage());

			if (values != null)
			{
				if (component.getRepeatable())
				{
					variables.put(component.getVariableName(), dataFromElements);
					component.setRepeatValues(values);
				}
				else
				{
					// A single-value component records its first value as a plain string; a
					// non-repeatable multi checkbox records its whole list.
					if (!(component instanceof SFMultiCheckbox))
					{
						component.setValuesAsString(values);
						variables.put(component.getVariableName(), values[0]);
					}
					else
					{
						variables.put(component.getVariableName(), dataFromElements);
					}
				}
			}
		}
	}

	/**
	 * Builds a map from content id to upload component, then handles each uploader in turn. Its
	 * MIME attachments and inline Base64 elements are collected, the required and count rules are
	 * checked, and the files are stored. One payload variable is added per kind that produced
	 * files. Stored files are not removed when a later component fails.
	 */
	private void handleFileUploaders(SOAPMessage soapMessage, SecureFormVO secureForm, PayloadVO payload, WebUserSession wSession)
			throws Exception
	{
		Map<String, ComponentVO> allowedAttachments = new HashMap<String, ComponentVO>();
		List<Node> allFile = new ArrayList<Node>();

		// With exactly one uploader, every attachment with a Content-ID is mapped to it regardless
		// of the body.
		if (secureForm.getFileUploadComponents().size() == 1)
			allowedAttachments = mapUploader(secureForm, soapMessage, allowedAttachments);

		// The body scan also runs when the single-uploader shortcut mapped nothing. Only this scan
		// fills allFile, so inline Base64 content is read only when the scan runs.
		if (allowedAttachments == null || (allowedAttachments != null && allowedAttachments.size() == 0))
			allowedAttachments = mapUploaders(secureForm, soapMessage.getSOAPBody(), allowedAttachments, allFile);

		for (ComponentVO c : secureForm.getFileUploadComponents().values())
		{
			List<AttachmentPart> attachments = new ArrayList<AttachmentPart>();
			List<PayloadFileVO> files = new ArrayList<PayloadFileVO>();
			attachments = handleMultipartAttachment(c, soapMessage, secureForm, payload, allowedAttachments, wSession);
			files = handleInlineAttachments(c, secureForm, payload, soapMessage, allFile, wSession);
			// Both rules run before this component's files are written, so a violation stores none
			// of them.
			handleRequiredValidation(secureForm, soapMessage, c, attachments.size(), files.size());
			handleCountValidation(c, attachments.size(), files.size());

			if (attachments.size() > 0)
			{
				PayloadVariableVO pvariable = new PayloadVariableVO();
				pvariable.setComponentId(c.getComponentId());
				pvariable.setComponentLabel(c.getSettings().get(SFPropertyKey.LABEL.getKey()));
				// Writes each multipart attachment to storage and inserts its file record before
				// the variable is added.
				pvariable.setFiles(this.processMultiPartAttachments(secureForm, payload, soapMessage, wSession, c, attachments));
				pvariable.setPayloadId(payload.getPayloadId());
				pvariable.setType(SFComponentType.FILE_UPLOAD);
				pvariable.setVariableName(c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
				payload.getVariables().add(pvariable);
			}

			if (files.size() > 0)
			{
				PayloadVariableVO pvariable = new PayloadVariableVO();
				pvariable.setComponentId(c.getComponentId());
				pvariable.setComponentLabel(c.getSettings().get(SFPropertyKey.LABEL.getKey()));
				// Writes the inline files, which may rename them, before they are attached to the
				// variable.
				processInLineAttachments(payload, wSession, files);
				pvariable.setFiles(files);
				pvariable.setPayloadId(payload.getPayloadId());
				pvariable.setType(SFComponentType.FILE_UPLOAD);
				pvariable.setVariableName(c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
				payload.getVariables().add(pvariable);
			}
		}
	}

	/**
	 * Counts both kinds together. Example: max 2 with one attachment and two inline files gives 3
	 * > 2 and fails. A missing or non-numeric setting makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void handleCountValidation(ComponentVO c, int soapCount, int inLineCount) throws BasicValidationException
	{
		int maxCount = Integer.valueOf(c.getSettings().get(SFPropertyKey.MAX_FILE_COUNT.getKey()));
		if (soapCount + inLineCount > maxCount)
		{
			String msg = MessageFormat.format(SOAPMessages.getString("invalid.file.upload.count"), maxCount);
			throw new BasicValidationException(msg);
		}
	}

	private void handleRequiredValidation(SecureFormVO secureForm, SOAPMessage soapMessage, ComponentVO c, int soapCount, int inlineCount)
			throws SOAPException, BasicValidationException
	{
		// Boolean.valueOf gives true only for "true" in any case; a missing setting means not
		// required.
		boolean required = Boolean.valueOf(c.getSettings().get(SFPropertyKey.REQUIRED.getKey()));
		String compName = c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());
		if (required && soapCount + inlineCount == 0)
		{
			// Writes its own fault before throwing; processFault later clears the body and builds
			// the final fault again.
			SOAPBody body = soapMessage.getSOAPBody();
			body.removeContents();
			SOAPFault fault = body.addFault();
			String msg = MessageFormat.format(SOAPMessages.getString("input.file.required"), compName);

			fault.setFaultString(msg);
			throw new BasicValidationException(msg);
		}
	}

	/**
	 * Returns an empty list unless some mapped content id points to a component with this
	 * component id. Otherwise it keeps the attachments routed to this uploader and checks their
	 * size and type.
	 */
	private List<AttachmentPart> handleMultipartAttachment(ComponentVO c, SOAPMessage soapMessage, SecureFormVO secureForm, PayloadVO payload,
			Map<String, ComponentVO> allowedAttachments, WebUserSession wSession) throws Exception
	{
		boolean exist = false;
		List<AttachmentPart> attachments = new ArrayList<AttachmentPart>();
		for (Map.Entry<String, ComponentVO> e : allowedAttachments.entrySet())
		{
			if (c.getComponentId().equals(e.getValue().getComponentId()))
			{
				exist = true;
				break;
			}
		}

		if (exist)
		{
			attachments = getUploaderAttachments(c, getAttachmentsAsList(soapMessage), allowedAttachments);
			validateAttachments(c, attachments);
		}

		return attachments;
	}

	/**
	 * Inline files are only size-checked, since they carry no file name to test an extension on.
	 */
	private List<PayloadFileVO> handleInlineAttachments(ComponentVO c, SecureFormVO secureForm, PayloadVO payload, SOAPMessage soapMessage,
			List<Node> allFile, WebUserSession wSession) throws Exception
	{
		List<PayloadFileVO> files = new ArrayList<PayloadFileVO>();
		files = getInlineAttachments(secureForm, payload, soapMessage, c, allFile, wSession);
		validateAttachmentsPayloadFiles(c, files, soapMessage);
		return files;
	}

	/**
	 * Maps every attachment's Content-ID to the first upload component. The loop breaks after the
	 * first entry, which is the only one when this is called. The first and last characters are
	 * cut, e.g. "<part1>" becomes "part1", and only the first header value is used.
	 */
	@SuppressWarnings("rawtypes")
	private Map<String, ComponentVO> mapUploader(SecureFormVO secureForm, SOAPMessage message, Map<String, ComponentVO> allowedAttachments)
	{
		for (Map.Entry entry : secureForm.getFileUploadComponents().entrySet())
		{
			ComponentVO eVO = (ComponentVO) entry.getValue();
			List<AttachmentPart> attachments = getAttachmentsAsList(message);
			if (attachments != null && attachments.size() > 0)
			{
				for (AttachmentPart aa : attachments)
				{
					if (aa != null)
					{
						String[] headerValue = aa.getMimeHeader("Content-ID");
						if (headerValue != null && headerValue[0] != null)
							allowedAttachments.put(headerValue[0].substring(1, headerValue[0].length() - 1), eVO);
					}
				}
			}
			break;
		}

		return allowedAttachments;
	}

	/**
	 * Scans body elements named after each uploader. Text "cid:abc" maps "abc" to that uploader,
	 * but "cid:a:b" splits into three tokens and is not mapped. Otherwise a child whose name
	 * contains ":include" is read through its href in the same way. Any element that maps nothing,
	 * text-only Base64 ones included, goes to allFile for the inline path.
	 */
	private Map<String, ComponentVO> mapUploaders(SecureFormVO secureForm, SOAPBody body, Map<String, ComponentVO> allowedAttachments,
			List<Node> allFile)
	{
		NodeList bodyElements = null;
		for (ComponentVO v : secureForm.getFileUploadComponents().values())
		{
			bodyElements = body.getElementsByTagName(v.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
			for (int index = 0; index < bodyElements.getLength(); index++)
			{
				Node element = bodyElements.item(index);
				boolean found = false;
				if (element != null)
				{
					if (!StringUtilities.isEmpty(element.getTextContent()) && element.getTextContent().startsWith("cid:"))
					{
						String contentId = "";
						String[] tokens = element.getTextContent().split(":");
						if (tokens.length == 2)
						{
							contentId = tokens[1];
							if (!StringUtilities.isEmpty(contentId))
							{
								allowedAttachments.put(contentId, v);
								found = true;
							}
						}
					}
					else
					{
						NodeList cNodes = element.getChildNodes();
						String contentId = "";
						for (int cl = 0; cl < cNodes.getLength(); cl++)
						{
							Node each = cNodes.item(cl);
							if (each != null)
							{
								if (each.getNodeName().toLowerCase().contains(":include"))
								{
									String[] tokens = each.getAttributes().getNamedItem("href").getTextContent().split(":");
									if (tokens.length == 2)
									{
										contentId = tokens[1];
										if (!StringUtilities.isEmpty(contentId))
										{
											allowedAttachments.put(contentId, v);
											found = true;
										}
									}
								}

							}
						}
					}
				}

				if (!found)
					allFile.add(element);
			}
		}

		return allowedAttachments;
	}

	/**
	 * Copies the SAAJ raw iterator into a typed list so it can be walked more than once.
	 */
	@SuppressWarnings("rawtypes")
	private List<AttachmentPart> getAttachmentsAsList(SOAPMessage soapMessage)
	{
		List<AttachmentPart> attachments = new ArrayList<AttachmentPart>();
		Iterator it = soapMessage.getAttachments();
		while (it.hasNext())
		{
			Object o = it.next();
			attachments.add((AttachmentPart) o);
		}
		return attachments;
	}

	/**
	 * Keeps the attachments whose Content-ID, with angle brackets removed, maps to a component
	 * with the same variable name. Example: "<abc>" looks up "abc".
	 */
	private List<AttachmentPart> getUploaderAttachments(ComponentVO c, List<AttachmentPart> attachments, Map<String, ComponentVO> allowedAttachments)
	{
		List<AttachmentPart> cAttachments = new ArrayList<AttachmentPart>();
		ComponentVO cv = null;
		String compName = c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());

		for (AttachmentPart a : attachments)
		{
			cv = allowedAttachments.get(a.getContentId().replace("<", "").replace(">", ""));
			if (cv != null && cv.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()).equals(compName))
			{
				cAttachments.add(a);
			}
		}

		return cAttachments;
	}

	/**
	 * Turns each leftover body element named exactly like the uploader (case sensitive here) into
	 * an in-memory file. Its text must be non-empty and pass the commons-codec Base64 check, which
	 * accepts alphabet characters and whitespace. The file is named after the component id and
	 * keeps the decoded bytes until processInLineAttachments writes them.
	 */
	private List<PayloadFileVO> getInlineAttachments(SecureFormVO secureForm, PayloadVO payload, SOAPMessage soapMessage, ComponentVO c,
			List<Node> allFile, WebUserSession wSession) throws SOAPException
	{
		List<PayloadFileVO> pvFiles = new ArrayList<PayloadFileVO>();
		String compName = c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());

		for (Node element : allFile)
		{
			if (element != null && element.getNodeName().equals(compName))
			{
				String content = element.getTextContent();

				if (!StringUtilities.isEmpty(content) && Base64.isBase64(content))
				{
					byte[] bytes = Base64.decodeBase64(content);
					PayloadFileVO pvf = new PayloadFileVO();
					pvf.setComponentId(c.getComponentId());
					pvf.setFileName(c.getComponentId());
					pvf.setFileSize(bytes.length);
					pvf.setFileType(SFFileType.INPUT);
					pvf.setPayloadId(payload.getPayloadId());
					pvf.setVariableName(compName);
					pvf.setFileBytes(bytes);
					pvFiles.add(pvf);
				}
			}
		}

		return pvFiles;
	}

	/**
	 * Stores each inline file in turn. The target path is prepared first and the bytes are written
	 * through StreamAPI with throttling, no disk quota, the payload's encryption info and
	 * secure-form content scanning. The record is inserted and a success event fired only after
	 * the stream is closed. A failure fires a failed event and rethrows, leaving earlier files
	 * stored.
	 */
	private void processInLineAttachments(PayloadVO payload, WebUserSession wSession, List<PayloadFileVO> files) throws Exception
	{
		ServiceFile file = null;

		for (PayloadFileVO pv : files)
		{
			file = null;
			long lStartTime = System.currentTimeMillis();
			try
			{
				file = preparePayloadFileSystem(pv.getComponentId(), pv.getFileName(), payload, wSession);

				// Writes any auto-renamed name back, so the inserted record and the variable's
				// file list match the stored name.
				if (!file.getName().equals(pv.getFileName()))
					pv.setFileName(file.getName());

				OutputStreamOptions options = new OutputStreamOptions();
				options.setThrottled(true);
				options.setApplyDiskQuota(false);
				options.setEncryptionInfo(payload.getEncryptionInfo());
				OutputStream oStream = StreamAPI.getOutputStream(file, wSession, options, GlobalContentScanService.SECURE_FORMS);
				ByteArrayInputStream stream = new ByteArrayInputStream(pv.getFileBytes());
				try
				{
					FileUtilities.copy(stream, oStream, false);
				}
				finally
				{
					IOUtils.closeQuietly(stream);
					IOUtils.closeQuietlyExceptICAP(oStream);
				}
				SecureFormAPI.insertPayloadFile(pv);
				String message = MessageFormat.format(getEnglishString("info.uploadFormFile"), pv.getFileName());
				GHTTPSEventUtilities.fireGhttpsUploadFormFileSuccessfulEvent(GHTTPSService.getInstance(), wSession, payload.getDomainId(),
						lStartTime, message, pv.getPayloadId(), file, file.getSize());
			}
			catch (CryptoException | IOException | DAOException | FileSystemException x)
			{
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), wSession, payload.getDomainId(), lStartTime,
						x.getMessage(), pv.getPayloadId(), file, file == null ? 0 : file.getSize());
				throw x;
			}
		}
	}

	/**
	 * Resolves <payload directory>/<componentId>/<fileName>, creating the component directory when
	 * missing and auto-renaming when the name is taken. The transfer info keeps the requested name
	 * and the session's user id, or 0 without a session.
	 */
	private ServiceFile preparePayloadFileSystem(String componentId, String fileName, PayloadVO payload, WebUserSession wSession)
			throws FileSystemException
	{
		ServiceFile cf = SecureFormAPI.getPayloadDirectory(payload).resolve(componentId);
		if (cf.exists() == false)
			cf.mkdirs();

		ServiceFile target = cf.resolve(fileName);
		if (target.exists())
			target = ServiceFileSystemUtilities.autoRename(target);

		ServiceTransferInfo transferInfo = null;
		if (wSession != null)
			transferInfo = new ServiceTransferInfo(fileName, 1, wSession.getUserId());
		else
			transferInfo = new ServiceTransferInfo(fileName, 1, 0);
		target.setTransferInfo(transferInfo);
		return target;
	}

	/**
	 * Grants access only when the user may use secure forms and the form's id is in their
	 * consolidated list. A DAOException is logged and denies access.
	 */
	private boolean hasSecureFormAccess(WebUserVO webUser, SecureFormVO secureForm)
	{
		boolean bSecure = false;
		try
		{
			if (webUser.isSecureFormAllowed())
			{
				for (SecureFormVO vo : SecureFormAPI.getConsolidatedSecureForms(webUser.getId(), webUser.getGroups(), true))
					if (vo.getId() == secureForm.getId())
					{
						bSecure = true;
						break;
					}
			}
		}
		catch (DAOException x)
		{
			LOGGER.error(x.getMessage(), x);
		}

		return bSecure;
	}

	/**
	 * An empty list skips both checks; size is checked before type.
	 */
	private void validateAttachments(ComponentVO c, List<AttachmentPart> attachments) throws SOAPException, BasicValidationException
	{
		if (attachments.size() > 0)
		{
			validateAllowedAttachmentsSize(c, attachments);
			validateAllowedAttachmentTypes(c, attachments);
		}
	}

	private void validateAttachmentsPayloadFiles(ComponentVO c, List<PayloadFileVO> files, SOAPMessage soapMessage)
			throws SOAPException, BasicValidationException
	{
		if (files.size() > 0)
		{
			validateAllowedAttachmentsSizePayloadFiles(c, files);
		}
	}

	/**
	 * The limit comes from the max-size setting in the unit named by the size-unit setting. A
	 * missing unit or size, or a limit of 0, means no limit. SAAJ may report an attachment size of
	 * -1 when it cannot tell, which never exceeds the limit.
	 */
	private void validateAllowedAttachmentsSize(ComponentVO c, List<AttachmentPart> attachments) throws SOAPException, BasicValidationException
	{
		for (AttachmentPart a : attachments)
		{
			long lFileLimit = 0L;
			final String maxSize = c.getSettings().get(SFPropertyKey.MAX_FILE_SIZE.getKey());
			final String sizeUnit = c.getSettings().get(SFPropertyKey.MAX_FILE_SIZE_UNIT.getKey());

			if (sizeUnit != null)
			{
				final FileSizeUnit theUnit = FileSizeUnit.parse(sizeUnit);
				if (maxSize != null)
					lFileLimit = theUnit.getBytes(Long.valueOf(maxSize));
			}

			if (lFileLimit == 0)
				lFileLimit = Long.MAX_VALUE;

			if (a.getSize() > lFileLimit)
			{
				String msg = MessageFormat.format(SOAPMessages.getString("invalid.file.upload.size"), String.valueOf(lFileLimit));
				throw new BasicValidationException(msg);
			}
		}
	}

	/**
	 * Same limit rule as for multipart attachments, applied to the decoded byte count of each
	 * inline file.
	 */
	private void validateAllowedAttachmentsSizePayloadFiles(ComponentVO c, List<PayloadFileVO> files) throws SOAPException, BasicValidationException
	{
		for (PayloadFileVO a : files)
		{
			long lFileLimit = 0L;
			final String maxSize = c.getSettings().get(SFPropertyKey.MAX_FILE_SIZE.getKey());
			final String sizeUnit = c.getSettings().get(SFPropertyKey.MAX_FILE_SIZE_UNIT.getKey());

			if (sizeUnit != null)
			{
				final FileSizeUnit theUnit = FileSizeUnit.parse(sizeUnit);
				if (maxSize != null)
					lFileLimit = theUnit.getBytes(Long.valueOf(maxSize));
			}

			if (lFileLimit == 0)
				lFileLimit = Long.MAX_VALUE;

			if (a.getFileSize() > lFileLimit)
			{
				String msg = MessageFormat.format(SOAPMessages.getString("invalid.file.upload.size"), String.valueOf(lFileLimit));
				throw new BasicValidationException(msg);
			}
		}
	}

	/**
	 * The extension must equal one of the entries of the allowed-types setting, and the check is
	 * case sensitive. A name without an extension is rejected.
	 */
	private void validateAllowedAttachmentTypes(ComponentVO c, List<AttachmentPart> attachments) throws SOAPException, BasicValidationException
	{
		// The setting is split on any run of non-alphanumeric characters, e.g. "pdf, docx;txt"
		// gives pdf, docx and txt. A leading separator yields an empty token, which can never
		// match because an empty extension is rejected first.
		String fileTypes = c.getSettings().get(SFPropertyKey.ALLOWED_FILE_TYPES.getKey());
		if (!StringUtilities.isEmpty(fileTypes))
		{
			for (AttachmentPart a : attachments)
			{
				String fileName = getFileName(a);
				int dot = fileName.lastIndexOf('.');
				// Only the text after the last dot counts: "archive.tar.gz" gives "gz", and
				// "name." gives "", which is rejected.
				String ext = dot < 0 ? "" : fileName.substring(dot + 1);
				if (ext.isEmpty() || !Arrays.asList(fileTypes.split("[^A-Za-z0-9]+")).contains(ext))
				{
					String msg = MessageFormat.format(SOAPMessages.getString("invalid.file.upload.type"), c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()), fileTypes);
					throw new BasicValidationException(msg);
				}
			}
		}
	}

	/**
	 * Outbound pass. It reads the submit response, payload and session that processRequest stored
	 * and attaches each output file under its own name as Content-ID and Content-Disposition
	 * filename. The data source reads files through SFAttachmentIOStreamFactory with the payload's
	 * encryption info. A file that fails is logged and skipped, and each attached file fires a
	 * download event. The result is always true.
	 */
	@SuppressWarnings("resource")
	private boolean handleResponse(SOAPMessageContext context)
	{
		// One start time is shared by the download events of all attached files.
		long lStartTime = System.currentTimeMillis();
		HttpServletRequest request = getRequest(context);
		SOAPMessage soapMessage = context.getMessage();
		SecureFormResponseWrapper resp = (SecureFormResponseWrapper) request.getAttribute("sfResponse");
		PayloadVO payload = (PayloadVO) request.getAttribute("payload");
		WebUserSession wSession = (WebUserSession) request.getAttribute("webUserSession");

		if (resp.getOutputFiles() != null)
		{
			for (ServiceFile a : this.getAttachments(resp.getOutputFiles(), payload))
			{
				InputStreamOptions options = new InputStreamOptions();
				try
				{
					options.setEncryptionInfo(payload.getEncryptionInfo());
					BaseFileDataSource dSource = new BaseFileDataSource(a, new SFAttachmentIOStreamFactory(options));
					AttachmentPart attachment = soapMessage.createAttachmentPart(new DataHandler(dSource));
					attachment.setContentId(a.getName());
					attachment.addMimeHeader("Content-Disposition", "attachment; filename=" + a.getName());
					soapMessage.addAttachmentPart(attachment);
					String message = MessageFormat.format(getEnglishString("info.downloadFormFile"), a.getName());

					GHTTPSEventUtilities.fireGhttpsDownloadFormFileSuccessful(GHTTPSService.getInstance(), wSession, payload.getDomainId(),
							lStartTime, message, payload.getPayloadId(), a, a.getSize());
				}
				catch (Exception x)
				{
					LOGGER.error(x.getMessage(), x);
				}
			}
		}

		handleDuplicateNameSpaces(soapMessage, false);
		return true;
	}

	/**
	 * Normalises the envelope by dropping the SOAP-ENV and soapenv declarations, putting envelope
	 * and body under the S prefix and detaching the header. For a fault it also drops the web
	 * declaration and moves the fault element to S. DOM and SOAP errors are only logged.
	 */
	private void handleDuplicateNameSpaces(SOAPMessage soapMessage, boolean onException)
	{
		try
		{
			soapMessage.getSOAPPart().getEnvelope().removeNamespaceDeclaration("SOAP-ENV");
			soapMessage.getSOAPPart().getEnvelope().removeNamespaceDeclaration("soapenv");
			soapMessage.getSOAPPart().getEnvelope().setPrefix("S");
			soapMessage.getSOAPBody().setPrefix("S");
			if (onException)
			{
				soapMessage.getSOAPBody().getFault().removeNamespaceDeclaration("soapenv");
				soapMessage.getSOAPPart().getEnvelope().removeNamespaceDeclaration("web");
				soapMessage.getSOAPBody().getFault().setPrefix("S");
			}
			soapMessage.getSOAPPart().getEnvelope().getHeader().detachNode();
		}
		catch (DOMException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		catch (SOAPException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * The servlet request is where the two passes exchange the response, payload and session.
	 */
	private HttpServletRequest getRequest(SOAPMessageContext context)
	{
		return (HttpServletRequest) context.get(MessageContext.SERVLET_REQUEST);
	}

	private HttpServletResponse getResponse(SOAPMessageContext context)
	{
		return (HttpServletResponse) context.get(MessageContext.SERVLET_RESPONSE);
	}

	/**
	 * Only inbound faults are looked at, and then only to log the local name of the first detail
	 * child at debug level. Returning true lets fault processing continue through the chain.
	 */
	@Override
	public boolean handleFault(SOAPMessageContext context)
	{
		if (!isResponse(context))
		{
			try
			{
				if (context.getMessage().getSOAPBody().getFault() != null)
				{
					try
					{
						LOGGER.debug(context.getMessage().getSOAPBody().getFault().getDetail().getFirstChild().getLocalName());
					}
					catch (Exception e1)
					{
						LOGGER.error(e1.getMessage(), e1);
					}
				}
			}
			catch (SOAPException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}

		return true;
	}

	/**
	 * Submits the payload, flagging it anonymous when there is no user or the user's name is
	 * empty. The three request attributes are set only when submitPayload returns; an exception is
	 * logged and null returned, which the caller turns into the project-failed fault.
	 */
	public SecureFormResponseWrapper processRequest(SecureFormVO secureForm, WebUserVO webUser, WebUserSession wSession, PayloadVO payload,
			HttpServletRequest request)
	{
		SecureFormResponseWrapper suessResponse = null;
		boolean anonymous = true;
		if (webUser != null && !StringUtilities.isEmpty(webUser.getName()))
			anonymous = false;

		try
		{
			suessResponse = SecureFormAPI.submitPayload(payload, secureForm, wSession, SubmitSourceType.SECUREFORMSOAP, anonymous);
			request.setAttribute("sfResponse", suessResponse);
			request.setAttribute("payload", payload);
			request.setAttribute("webUserSession", wSession);
		}
		catch (Exception x)
		{
			LOGGER.error(x.getMessage(), x);
		}
		return suessResponse;
	}

	private static String getFormURI(HttpServletRequest httpRequest) throws DAOException
	{
		// SOAPFilter forwards /soap/form/<form name> with the name as this attribute
		if (httpRequest.getAttribute("formName") != null)
			return (String) httpRequest.getAttribute("formName");
		// Example: request URI "/app/soap/form/Invoice;jsessionid=x" with context path "/app"
		// becomes "/soap/form/Invoice", giving "Invoice".
		String uri = getContextRelativeURI(httpRequest);
		return uri.substring(uri.lastIndexOf("/") + 1);
	}

	/**
	 * Removes the context path prefix and any path parameters from the first ";" on.
	 */
	private static String getContextRelativeURI(HttpServletRequest httpRequest)
	{
		String uri = httpRequest.getRequestURI();
		String contextPath = httpRequest.getContextPath();
		if (uri.startsWith(contextPath))
			uri = uri.substring(contextPath.length());

		int x = uri.indexOf(";");
		if (x != -1)
			uri = uri.substring(0, x);
		return uri;
	}

	/**
	 * Returns an empty array when elements exist but all are empty, and null only when the node
	 * list itself is null.
	 */
	private String[] getMultiCheckBoxValues(NodeList elements)
	{
		Vector<String> dataFromElements = new Vector<String>();
		String values[] = null;
		if (elements != null)
		{
			for (int ebs = 0; ebs < elements.getLength(); ebs++)
			{
				if (elements.item(ebs).getFirstChild() != null && !StringUtilities.isEmpty(elements.item(ebs).getFirstChild().getNodeValue()))
					dataFromElements.add(elements.item(ebs).getFirstChild().getNodeValue());
			}

			values = dataFromElements.toArray(new String[dataFromElements.size()]);
		}

		return values;
	}

	private ServiceFile[] getAttachments(List<PayloadFileVO> outputFiles, PayloadVO payload)
	{
		Vector<ServiceFile> fileList = new Vector<ServiceFile>();
		for (PayloadFileVO vo : outputFiles)
		{
			String sName = "/output/" + vo.getFileName();
			ServiceFile file = null;
			try
			{
				file = SecureFormAPI.getPayloadDirectory(payload).resolve(sName);
				fileList.add(file);
			}
			catch (Exception ex)
			{
				LOGGER.error(ex.getMessage(), ex);
			}
		}
		return fileList.toArray(new ServiceFile[fileList.size()]);
	}

	/**
	 * Stores each multipart attachment for one uploader under <payload directory>/<componentId>/,
	 * auto-renaming when the name is taken. The raw content bytes are written with the same stream
	 * options as inline files. The file record is built after the write, with the stored name and
	 * its on-disk size, and inserted before the success event. A failure fires a failed event and
	 * rethrows, leaving earlier attachments stored.
	 */
	private List<PayloadFileVO> processMultiPartAttachments(SecureFormVO secureForm, PayloadVO payload, SOAPMessage soapMessage,
			WebUserSession wSession, ComponentVO c, List<AttachmentPart> attachments)
			throws SOAPException, CryptoException, IOException, DAOException, FileSystemException
	{
		long lStartTime = System.currentTimeMillis();
		List<PayloadFileVO> files = new ArrayList<>();
		PayloadFileVO prevPf = null;
		ServiceFile file = null;
		for (AttachmentPart a : attachments)
		{
			try
			{

				String fileName = getFileName(a);
				String compID = c.getComponentId();
				// Names that reduce to nothing usable are replaced by the component id. Example:
				// filename="../" becomes "" through getBaseName and is stored as the component id.
				if (fileName != null && (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)))
					fileName = compID;
				PayloadFileVO pf = new PayloadFileVO();
				pf.setFileName(fileName);

				ServiceFile cf = SecureFormAPI.getPayloadDirectory(payload).resolve(compID);
				if (cf.exists() == false)
					cf.mkdirs();

				file = cf.resolve(fileName);
				if (file.exists())
					file = ServiceFileSystemUtilities.autoRename(file);

				prevPf = new PayloadFileVO();
				if (!file.getName().equals(prevPf.getFileName()))
					prevPf.setFileName(file.getName());
				ServiceTransferInfo transferInfo = null;

				final OutputStreamOptions options = new OutputStreamOptions();
				options.setThrottled(true);
				options.setApplyDiskQuota(false);
				options.setEncryptionInfo(payload.getEncryptionInfo());

				if (wSession != null)
					transferInfo = new ServiceTransferInfo(fileName, 1, wSession.getUserId());
				else
					transferInfo = new ServiceTransferInfo(fileName, 1, 0);
				file.setTransferInfo(transferInfo);

				OutputStream oStream = StreamAPI.getOutputStream(file, wSession, options, GlobalContentScanService.SECURE_FORMS);
				ByteArrayInputStream stream = new ByteArrayInputStream(a.getRawContentBytes());
				try
				{
					FileUtilities.copy(stream, oStream, false);
				}
				finally
				{
					IOUtils.closeQuietly(stream);
					IOUtils.closeQuietlyExceptICAP(oStream);
				}

				prevPf.setComponentId(c.getComponentId());
				prevPf.setFileName(file.getName());
				prevPf.setFileSize(file.getSize());
				prevPf.setFileType(SFFileType.INPUT);
				prevPf.setPayloadId(payload.getPayloadId());
				prevPf.setVariableName(c.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));
				SecureFormAPI.insertPayloadFile(prevPf);
				files.add(prevPf);
				// The event message uses the name from the headers, while the record and event
				// file carry the stored, possibly renamed name.
				String message = MessageFormat.format(getEnglishString("info.uploadFormFile"), fileName);
				GHTTPSEventUtilities.fireGhttpsUploadFormFileSuccessfulEvent(GHTTPSService.getInstance(), wSession, secureForm.getDomain().getId(),
						lStartTime, message, prevPf.getPayloadId(), file, file.getSize());
			}
			catch (SOAPException | CryptoException | IOException | DAOException | FileSystemException x)
			{
				GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(), wSession, secureForm.getDomain().getId(),
						lStartTime, x.getMessage(), prevPf.getPayloadId(), file, file == null ? 0 : file.getSize());
				throw x;
			}
		}
		return files;
	}

	/**
	 * The name comes from the filename parameter in Content-Disposition, quoted or not, otherwise
	 * from the name parameter of the content type; a content type without one gives an empty name.
	 * Directory parts are then stripped.
	 */
	private String getFileName(AttachmentPart a)
	{
		String fileName = null;
		// Example: Content-Disposition 'attachment; filename="C:\docs\a.pdf"' gives "a.pdf". With
		// neither header nor content type the result is null.
		String[] header = a.getMimeHeader("Content-Disposition");
		if (header != null && !StringUtilities.isEmpty(header[0]))
			fileName = getHeaderParameter(header[0], "filename");
		if (fileName == null && !StringUtilities.isEmpty(a.getContentType()))
		{
			fileName = getHeaderParameter(a.getContentType(), "name");
			if (fileName == null)
				fileName = "";
		}

		return getBaseName(fileName);
	}

	/**
	 * Case-insensitive lookup of a parameter at the start or after a ";". A quoted value is
	 * returned as is, without trimming; an unquoted one runs to the next ";" and is trimmed.
	 * Example: 'form-data; Filename = report.pdf ; x=1' gives "report.pdf". Looking up "name" does
	 * not match inside "filename", since only spaces may separate it from the preceding ";".
	 */
	private static String getHeaderParameter(String header, String name)
	{
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))").matcher(header);
		if (!m.find())
			return null;
		return m.group(1) != null ? m.group(1) : m.group(2).trim();
	}

	/**
	 * Keeps the text after the last '/' or '\', e.g. "dir\sub/x.txt" gives "x.txt"; null passes
	 * through.
	 */
	private static String getBaseName(String fileName)
	{
		if (fileName == null)
			return null;
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(sep + 1);
	}
	
	/**
	 * Event messages are read from the payload message bundle in the admin interface locale, not
	 * the caller's locale.
	 */
	private static String getEnglishString(String name)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.PayloadMessages", SystemInfo.getAdminInterfaceLocale()).getString(name);
	}
}
