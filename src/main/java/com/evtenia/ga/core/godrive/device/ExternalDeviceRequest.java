/*
 * Holds one inbound device request: the remote and local socket addresses, a session id, the
 * client type, the request XML and two maps of parameters and session items. The constructor
 * builds both addresses from host and port and starts both maps empty, so addParameter and
 * addSessionItem work at once. The getters hand out the same map objects the request holds, so
 * changes made through them show in the request.
 */
package com.evtenia.ga.core.godrive.device;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class ExternalDeviceRequest {
	private InetSocketAddress localClientAddress = null;

	private InetSocketAddress remoteClientAddress = null;

	private String sessionID = null;

	private Map<String, Object> parameters = null;

	private Map<String, Object> sessionItems = null;

	/**
	 * Null after construction until setRequestXML is called.
	 */
	private String requestXML = null;

	private DeviceClientType deviceClientType;

	public ExternalDeviceRequest(String sessionID, String remoteHost,
			int remotePort, String localHost, int localPort,
			DeviceClientType deviceClientType) {
		// InetSocketAddress tries to resolve the host name and throws IllegalArgumentException for
		// a port outside 0 to 65535 or a null host.
		this.remoteClientAddress = new InetSocketAddress(remoteHost, remotePort);
		this.localClientAddress = new InetSocketAddress(localHost, localPort);
		this.sessionID = sessionID;
		this.deviceClientType = deviceClientType;

		this.parameters = new HashMap<String, Object>(5);
		this.sessionItems = new HashMap<String, Object>(5);
	}

	public Map<String, Object> getParameters() {
		return this.parameters;
	}

	/**
	 * The given map replaces the current one, so parameters added before are no longer held; after
	 * a null map, addParameter throws NullPointerException.
	 */
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public void addParameter(String name, Object value) {
		this.parameters.put(name, value);
	}

	public Map<String, Object> getSessionItems() {
		return this.sessionItems;
	}

	/**
	 * Replaces the session item map in the same way; after a null map, addSessionItem throws
	 * NullPointerException.
	 */
	public void setSessionItems(Map<String, Object> sessionItems) {
		this.sessionItems = sessionItems;
	}

	public void addSessionItem(String name, Object value) {
		this.sessionItems.put(name, value);
	}

	public InetSocketAddress getRemoteClientAddress() {
		return this.remoteClientAddress;
	}

	public void setRemoteClientAddress(InetSocketAddress remoteClientAddress) {
		this.remoteClientAddress = remoteClientAddress;
	}

	public InetSocketAddress getLocalClientAddress() {
		return this.localClientAddress;
	}

	public void setLocalClientAddress(InetSocketAddress localClientAddress) {
		this.localClientAddress = localClientAddress;
	}

	public String getRequestXML() {
		return this.requestXML;
	}

	public void setRequestXML(String requestXML) {
		this.requestXML = requestXML;
	}

	public DeviceClientType getDeviceClientType() {
		return this.deviceClientType;
	}

	public void setDeviceClientType(DeviceClientType deviceClientType) {
		this.deviceClientType = deviceClientType;
	}

	public String getSessionID() {
		return this.sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
