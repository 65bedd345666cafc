package com.evtenia.ga.projects.resources;

import com.evtenia.commons.license.ProductFeature;

/**
 * An ICAP (antivirus) server and the values sent with each scan request.
 */
public class ICAPResource extends Resource
{
	private static final long serialVersionUID = 130404940696215608L;

	public static final String TYPE = "icap";

	/**
	 * Unlike the host and port resources, the server is given as a single URL. The fields below
	 * are the values sent with each scan request.
	 */
	private String url = null;
	private String requestHost = null;
	private String clientIp = null;
	private String serverIp = null;
	private String subscriberId = null;
	private String authenticatedUser = null;
	private String authenticatedGroups = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getRequestHost()
	{
		return this.requestHost;
	}

	public void setRequestHost(String requestHost)
	{
		this.requestHost = requestHost;
	}

	public String getClientIp()
	{
		return this.clientIp;
	}

	public void setClientIp(String clientIp)
	{
		this.clientIp = clientIp;
	}

	public String getServerIp()
	{
		return this.serverIp;
	}

	public void setServerIp(String serverIp)
	{
		this.serverIp = serverIp;
	}

	public String getSubscriberId()
	{
		return this.subscriberId;
	}

	public void setSubscriberId(String subscriberId)
	{
		this.subscriberId = subscriberId;
	}

	public String getAuthenticatedUser()
	{
		return this.authenticatedUser;
	}

	public void setAuthenticatedUser(String authenticatedUser)
	{
		this.authenticatedUser = authenticatedUser;
	}

	public String getAuthenticatedGroups()
	{
		return this.authenticatedGroups;
	}

	public void setAuthenticatedGroups(String authenticatedGroups)
	{
		this.authenticatedGroups = authenticatedGroups;
	}

	/**
	 * Makes Resource.validateInsert check the ICAP_TASK license quantity before a new ICAP
	 * resource is stored.
	 */
	@Override
	protected ProductFeature getLicensedFeature()
	{
		return ProductFeature.ICAP_TASK;
	}
}
