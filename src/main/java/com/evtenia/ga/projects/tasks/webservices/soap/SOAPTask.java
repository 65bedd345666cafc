package com.evtenia.ga.projects.tasks.webservices.soap;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ResourceOverrideInfo;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.resources.SOAPResource;
import com.evtenia.ga.projects.tasks.webservices.WebServiceConnectionInfo;
import com.evtenia.ga.projects.tasks.webservices.WebServiceTaskUtils;
import com.evtenia.projects.context.ProjectContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Calls a SOAP web service: posts a request envelope (from requestFile or the requestBody
 * attribute, with variables resolved) to the service URL and keeps the response envelope in a file
 * and/or a variable. The connection settings come from a SOAP resource (resourceId) or the task's
 * own attributes. A SOAP fault or an HTTP error fails the task.
 */
public class SOAPTask extends Task
{
	private static final long serialVersionUID = 3521936406151148610L;

	public static final String TAG_NAME = "soap";
	public static final String FRIENDLY_NAME = "SOAP";
	public static final String ATTR_RESOURCE_ID = "resourceId";
	public static final String ATTR_WEB_SERVICE_URL = "webServiceURL";
	public static final String ATTR_REQUEST_FILE = "requestFile";
	public static final String ATTR_REQUEST_BODY = "requestBody";
	public static final String ATTR_RESPONSE_FILE = "responseFile";
	public static final String ATTR_RESPONSE_VARIABLE = "responseVariable";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_CONNECTION_TIMEOUT = "connectionTimeout";
	public static final String ATTR_READ_TIMEOUT = "readTimeout";
	public static final String ATTR_PROXY_PORT = "proxyPort";

	/**
	 * Captures the text of the first faultstring (SOAP 1.1) or Text (SOAP 1.2) element, with any
	 * namespace prefix; the capture stops at the first '<', so text wrapped in CDATA or markup
	 * comes out empty or cut short.
	 */
	private static final Pattern FAULT_STRING = Pattern.compile("<(?:\\w+:)?(?:faultstring|Text)[^>]*>([^<]*)<", Pattern.DOTALL);

	private String resourceIdAttribute = null;
	private String webServiceURLAttribute = null;
	private String userAttribute = null;
	private String passwordAttribute = null;
	private String passwordIsEncryptedAttribute = null;
	private String connectionTimeoutAttribute = null;
	private String readTimeoutAttribute = null;
	private String proxyHostAttribute = null;
	private String proxyPortAttribute = null;
	private String soapActionAttribute = null;
	private String soapVersionAttribute = null;
	private String requestFileAttribute = null;
	private String requestBodyAttribute = null;
	private String responseFileAttribute = null;
	private String responseVariableAttribute = null;

	public SOAPTask(TaskContainer parent)
	{
		super(parent);
		this.label = getFriendlyName();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	public String getResourceType()
	{
		return SOAPResource.TYPE;
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.HTTP_TASK;
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getResourceIdAttribute()
	{
		return resourceIdAttribute;
	}

	public void setResourceIdAttribute(String value)
	{
		this.resourceIdAttribute = value;
	}

	public String getWebServiceURLAttribute()
	{
		return webServiceURLAttribute;
	}

	public void setWebServiceURLAttribute(String value)
	{
		this.webServiceURLAttribute = value;
	}

	public String getUserAttribute()
	{
		return userAttribute;
	}

	public void setUserAttribute(String value)
	{
		this.userAttribute = value;
	}

	public String getPasswordAttribute()
	{
		return passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getPasswordIsEncryptedAttribute()
	{
		return passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String value)
	{
		this.passwordIsEncryptedAttribute = value;
	}

	public String getConnectionTimeoutAttribute()
	{
		return connectionTimeoutAttribute;
	}

	public void setConnectionTimeoutAttribute(String value)
	{
		this.connectionTimeoutAttribute = value;
	}

	public String getReadTimeoutAttribute()
	{
		return readTimeoutAttribute;
	}

	public void setReadTimeoutAttribute(String value)
	{
		this.readTimeoutAttribute = value;
	}

	public String getProxyHostAttribute()
	{
		return proxyHostAttribute;
	}

	public void setProxyHostAttribute(String value)
	{
		this.proxyHostAttribute = value;
	}

	public String getProxyPortAttribute()
	{
		return proxyPortAttribute;
	}

	public void setProxyPortAttribute(String value)
	{
		this.proxyPortAttribute = value;
	}

	public String getSoapActionAttribute()
	{
		return soapActionAttribute;
	}

	public void setSoapActionAttribute(String value)
	{
		this.soapActionAttribute = value;
	}

	public String getSoapVersionAttribute()
	{
		return soapVersionAttribute;
	}

	public void setSoapVersionAttribute(String value)
	{
		this.soapVersionAttribute = value;
	}

	public String getRequestFileAttribute()
	{
		return requestFileAttribute;
	}

	public void setRequestFileAttribute(String value)
	{
		this.requestFileAttribute = value;
	}

	public String getRequestBodyAttribute()
	{
		return requestBodyAttribute;
	}

	public void setRequestBodyAttribute(String value)
	{
		this.requestBodyAttribute = value;
	}

	public String getResponseFileAttribute()
	{
		return responseFileAttribute;
	}

	public void setResponseFileAttribute(String value)
	{
		this.responseFileAttribute = value;
	}

	public String getResponseVariableAttribute()
	{
		return responseVariableAttribute;
	}

	public void setResponseVariableAttribute(String value)
	{
		this.responseVariableAttribute = value;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// Without a resource the URL attribute is required; with one it is not checked here.
		if (resourceIdAttribute == null)
		{
			ProjectUtilities.validateString(this, TAG_NAME, ATTR_WEB_SERVICE_URL, webServiceURLAttribute, true, false, messages);
		}
		// Exactly one of requestFile and requestBody must be set; both set, or neither, is an
		// error.
		if ((requestFileAttribute == null) == (requestBodyAttribute == null))
		{
			messages.add(ProjectMessages.getXorAttributesRequiredError(getLabel(), TAG_NAME, ATTR_REQUEST_FILE, ATTR_REQUEST_BODY));
		}
		// A value with a variable reference is checked only at run time, where any value other
		// than 1.2 means SOAP 1.1.
		if (soapVersionAttribute != null && !ProjectUtilities.containsProperty(soapVersionAttribute)
			&& !"1.1".equals(soapVersionAttribute.trim()) && !"1.2".equals(soapVersionAttribute.trim()))
		{
			messages.add(new Message(Message.Severity.ERROR, getDisplayString() + ": soapVersion must be 1.1 or 1.2"));
		}
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_CONNECTION_TIMEOUT, connectionTimeoutAttribute, false, 0, messages);
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_READ_TIMEOUT, readTimeoutAttribute, false, 0, messages);
		ProjectUtilities.validatePort(this, TAG_NAME, ATTR_PROXY_PORT, proxyPortAttribute, false, messages);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_RESPONSE_VARIABLE, responseVariableAttribute, false, messages);
		// Errors of the superclass and of this class are collected first, so one
		// ValidationException reports them all.
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
		{
			return;
		}
		fireExecutionStarted(new ExecutionEvent(this));
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		}
		String resourceName = null;
		if (resourceIdAttribute != null)
		{
			// resourceName stays null without a resource id and is passed as null to the license
			// check and the audit log.
			resourceName = ProjectUtilities.loadResource(this, ATTR_RESOURCE_ID, ATTR_RESOURCE_ID, resourceIdAttribute, getResourceType());
		}
		String url = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_WEB_SERVICE_URL, webServiceURLAttribute, false);
		WebServiceConnectionInfo info = new WebServiceConnectionInfo();
		info.setUser(userAttribute == null ? null : project.expandVariables(userAttribute));
		// The license check comes before the password is resolved and before the request is read,
		// so a refusal sends nothing.
		ProjectContext.getInstance().getProjectUtilities().validateTaskForLicenseQuantity(this, getResourceType(), resourceName,
			new ResourceOverrideInfo(url, null, info.getUser()));
		if (passwordAttribute != null)
		{
			info.setPassword(ProjectUtilities.internalValidatePassword(this, TAG_NAME, ATTR_PASSWORD, passwordAttribute,
				isTrue(passwordIsEncryptedAttribute), true));
		}
		if (connectionTimeoutAttribute != null)
		{
			info.setConnectionTimeout(ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_CONNECTION_TIMEOUT,
				connectionTimeoutAttribute, 0));
		}
		if (readTimeoutAttribute != null)
		{
			info.setReadTimeout(ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME, ATTR_READ_TIMEOUT, readTimeoutAttribute, 0));
		}
		if (proxyHostAttribute != null)
		{
			info.setProxyHost(project.expandVariables(proxyHostAttribute));
			// The proxy port is read only when a proxy host is set; otherwise it is ignored.
			if (proxyPortAttribute != null)
			{
				info.setProxyPort(ProjectUtilities.internalValidatePort(this, TAG_NAME, ATTR_PROXY_PORT, proxyPortAttribute));
			}
		}
		// Any expanded value other than "1.2", and no value at all, selects SOAP 1.1.
		boolean soap12 = soapVersionAttribute != null && "1.2".equals(project.expandVariables(soapVersionAttribute).trim());
		// An unset action becomes an empty quoted SOAPAction header for 1.1 and is left out of the
		// 1.2 content type.
		String soapAction = soapActionAttribute == null ? "" : project.expandVariables(soapActionAttribute);
		// start is taken before the request is read, so audited durations include reading the
		// request file.
		long start = System.currentTimeMillis();
		byte[] request = readRequest();

		HttpPost post = new HttpPost(url);
		// SOAP 1.2 carries the action as a content type parameter, e.g. application/soap+xml;
		// charset=UTF-8; action="urn:x". SOAP 1.1 uses a separate SOAPAction header whose value is
		// always quoted.
		if (soap12)
		{
			post.setHeader("Content-Type", "application/soap+xml; charset=UTF-8" + (soapAction.isEmpty() ? "" : "; action=\"" + soapAction
				+ "\""));
		}
		else
		{
			post.setHeader("Content-Type", "text/xml; charset=UTF-8");
			post.setHeader("SOAPAction", "\"" + soapAction + "\"");
		}
		// The body bytes are UTF-8, matching the charset named in the Content-Type.
		post.setEntity(new ByteArrayEntity(request));
		// Redirects are not followed, so a 3xx response comes back and fails the task below
		// instead of the envelope being posted elsewhere.
		HttpClient client = WebServiceTaskUtils.buildHttpClient(info, false);
		byte[] response;
		int status;
		try
		{
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, "Posting the request to " + url);
			}
			HttpResponse httpResponse = client.execute(post);
			status = httpResponse.getStatusLine().getStatusCode();
			// A response without an entity counts as an empty body; the body is read fully before
			// the connection is released.
			response = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, "Response: " + httpResponse.getStatusLine());
			}
		}
		catch (IOException e)
		{
			// When the exchange throws, the request is audited as failed and no response is
			// written.
			logRequest(start, url, resourceName, info.getUser(), JobEventStatus.FAILED);
			throw ProjectUtilities.getExecutionException(this, e);
		}
		finally
		{
			// Runs on success and on failure, so the connection is always handed back to the
			// client.
			post.releaseConnection();
		}

		// The response is kept before the fault check, so a fault envelope or error page is still
		// in the file or variable when the task fails.
		writeResponse(response, url, resourceName, info.getUser());
		// Decoded as UTF-8 whatever charset the response declares.
		String text = new String(response, StandardCharsets.UTF_8);
		// Faults are found by text, with or without a namespace prefix. A status of 300 or more
		// fails even without a fault: a 500 with an empty body reports "HTTP status 500".
		if (status >= 300 || text.contains(":Fault>") || text.contains("<Fault>"))
		{
			Matcher m = FAULT_STRING.matcher(text);
			String fault = m.find() ? m.group(1).trim() : "";
			logRequest(start, url, resourceName, info.getUser(), JobEventStatus.FAILED);
			throw new ExecutionException("The web service returned " + (fault.isEmpty() ? "HTTP status " + status : "a fault: " + fault));
		}
		logRequest(start, url, resourceName, info.getUser(), JobEventStatus.SUCCESS);
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		}
		fireExecutionFinished(new ExecutionEvent(this));
	}

	private byte[] readRequest() throws ExecutionException
	{
		if (requestBodyAttribute != null)
		{
			// The inline body is expanded too, so variable references inside the envelope are
			// resolved before sending.
			return project.expandVariables(requestBodyAttribute).getBytes(StandardCharsets.UTF_8);
		}
		BaseFile file = ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_REQUEST_FILE, requestFileAttribute);
		try (InputStream in = project.getInputStream(file))
		{
			// The file is read as UTF-8, expanded, and encoded back to UTF-8 before sending.
			return project.expandVariables(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
	}

	/**
	 * Records the request file, if the request came from one, as sent.
	 */
	private void logRequest(long start, String url, String resourceName, String user, JobEventStatus status) throws ExecutionException
	{
		// An inline request has no file, so only requests read from a file are audited.
		if (requestBodyAttribute == null)
		{
			BaseFile file = ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_REQUEST_FILE, requestFileAttribute);
			ProjectContext.getInstance().getJobFileAuditor().logSoapTransferEvent(start, project, file, url, resourceName, user, status, "U");
		}
	}

	private void writeResponse(byte[] response, String url, String resourceName, String user) throws ExecutionException
	{
		if (responseVariableAttribute != null)
		{
			// The variable name is expanded as well, so it can be chosen at run time; an existing
			// variable is replaced.
			project.createOrReplaceVariable(project.expandVariables(responseVariableAttribute), new String(response, StandardCharsets.UTF_8));
		}
		if (responseFileAttribute != null)
		{
			BaseFile file = ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_RESPONSE_FILE, responseFileAttribute);
			// This timing covers only writing the response file.
			long start = System.currentTimeMillis();
			try (OutputStream out = project.getOutputStream(file))
			{
				out.write(response);
			}
			catch (IOException e)
			{
				// A failed write is audited before it fails the task.
				ProjectContext.getInstance().getJobFileAuditor().logSoapTransferEvent(start, project, file, url, resourceName, user,
					JobEventStatus.FAILED, "D");
				throw ProjectUtilities.getExecutionException(this, e);
			}
			ProjectContext.getInstance().getJobFileAuditor().logSoapTransferEvent(start, project, file, url, resourceName, user,
				JobEventStatus.SUCCESS, "D");
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, "Response written to " + file.getPath());
			}
		}
	}
}
