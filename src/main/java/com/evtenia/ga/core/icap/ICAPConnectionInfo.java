package com.evtenia.ga.core.icap;

import com.evtenia.commons.net.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Where and how a file is sent for scanning: the ICAP service URL (icap://host[:port]/service,
 * or icaps:// for TLS) and the values of the optional request headers. Values left null are not
 * sent.
 */
public class ICAPConnectionInfo {

	private final String icapUrl;
	private final String requestHost;
	private final String clientIp;
	private final String serverIp;
	private final String subscriberId;
	private final String authenticatedUser;
	private final String authenticatedGroups;
	private final String contentType;
	/**
	 * Never null: the setter replaces null with an empty list.
	 */
	private List<Header> customHeaders = new ArrayList<Header>();

	/**
	 * Only icapUrl is needed to connect. Any of the header values may be null, and a null value
	 * leaves its header out.
	 */
	public ICAPConnectionInfo(String icapUrl, String requestHost, String clientIp, String serverIp, String subscriberId,
			String authenticatedUser, String authenticatedGroups, String contentType) {
		this.icapUrl = icapUrl;
		this.requestHost = requestHost;
		this.clientIp = clientIp;
		this.serverIp = serverIp;
		this.subscriberId = subscriberId;
		this.authenticatedUser = authenticatedUser;
		this.authenticatedGroups = authenticatedGroups;
		this.contentType = contentType;
	}

	public String getIcapUrl() {
		return icapUrl;
	}

	/**
	 * The Host of the encapsulated HTTP request.
	 */
	public String getRequestHost() {
		return requestHost;
	}

	/**
	 * Sent as X-Client-IP.
	 */
	public String getClientIp() {
		return clientIp;
	}

	/**
	 * Sent as X-Server-IP.
	 */
	public String getServerIp() {
		return serverIp;
	}

	/**
	 * Sent as X-Subscriber-ID.
	 */
	public String getSubscriberId() {
		return subscriberId;
	}

	/**
	 * Sent as X-Authenticated-User.
	 */
	public String getAuthenticatedUser() {
		return authenticatedUser;
	}

	/**
	 * Sent as X-Authenticated-Groups.
	 */
	public String getAuthenticatedGroups() {
		return authenticatedGroups;
	}

	/**
	 * The Content-Type of the encapsulated HTTP response; application/octet-stream when null.
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Returns the list itself, so headers added to it are sent without calling the setter.
	 */
	public List<Header> getCustomHeaders() {
		return customHeaders;
	}

	/**
	 * Stores the caller's list rather than a copy, so later changes to that list show here.
	 */
	public void setCustomHeaders(List<Header> customHeaders) {
		this.customHeaders = customHeaders == null ? new ArrayList<Header>() : customHeaders;
	}
}
