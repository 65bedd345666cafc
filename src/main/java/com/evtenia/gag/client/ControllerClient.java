package com.evtenia.gag.client;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.gag.client.config.GatewayClientConfiguration;
import com.evtenia.gag.client.utils.ProxyStatusMap;
import com.evtenia.gag.common.core.BlacklistedIP;
import com.evtenia.gag.messages.StartUDPDataReply;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's side of the connection to one network gateway controller, and the IP filter state
 * the server keeps on that gateway.
 * <p>
 * Stand-in: the network gateway is a separate host program whose protocol is not part of this
 * build, so no connection is made; the client stays DISCONNECTED and keeps the filter state it
 * would push on connecting.
 */
public class ControllerClient {

	public enum Status {
		CONNECTING,
		CONNECTED,
		RETRYING,
		DISCONNECTING,
		DISCONNECTED
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(ControllerClient.class);

	private final GatewayClientConfiguration configuration;
	/**
	 * Keyed by address, so a second entry for the same address replaces the first. Insertion order
	 * is kept.
	 */
	private final Map<String, BlacklistedIP> blacklistedIPs = new LinkedHashMap<String, BlacklistedIP>();
	/**
	 * A list, not a set: the same CIDR can be added twice, and removeCIDRs then drops every copy.
	 */
	private final List<CIDR> cidrs = new ArrayList<CIDR>();
	private boolean ipFilterEnabled = false;
	private boolean cidrAllowList = false;
	private boolean logRejections = false;

	public ControllerClient(GatewayClientConfiguration configuration) {
		this.configuration = configuration;
	}

	public GatewayClientConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Starts connecting to the controller. Stand-in: no connection can be made, so the client
	 * stays DISCONNECTED and the reason is logged.
	 */
	public void start() {
		LOGGER.warn(getStatusErrorMessage());
	}

	/**
	 * Ends the connection to the controller. Stand-in: there is no connection to end.
	 */
	public void stop() {
	}

	/**
	 * Always DISCONNECTED, whether or not start or stop was called.
	 */
	public Status getStatus() {
		return Status.DISCONNECTED;
	}

	public String getStatusErrorMessage() {
		return "No network gateway connection is available in this installation (" + configuration.getControllerAddress() + ":"
				+ configuration.getControllerPort() + ")";
	}

	/**
	 * @return the protocol version agreed with the gateway, 0 before one is agreed
	 */
	public int getNegotiatedProtocolVersion() {
		// Always 0, because no version is ever agreed.
		return 0;
	}

	/**
	 * @return the outbound proxy the gateway reported, or null
	 */
	public ProxyConfig getProxyConfig() {
		return null;
	}

	/**
	 * @return the proxy states the gateway reported, or null
	 */
	public ProxyStatusMap getProxyStatusMap() {
		return null;
	}

	public boolean isUDPBiDirectionalSupported() {
		return false;
	}

	/**
	 * @throws IOException always: there is no gateway connection to open a UDP data path through
	 */
	public StartUDPDataReply sendUDPDataConnectionRequest(InetSocketAddress clientAddress, InetSocketAddress dataAddress) throws IOException {
		// Always throws, with the same text that start logs.
		throw new IOException(getStatusErrorMessage());
	}

	/**
	 * The filter setters and lists are synchronized on this client, so updates from several
	 * threads do not interleave. The values are only stored here.
	 */
	public synchronized void updateIPFilterStatus(boolean enabled) {
		this.ipFilterEnabled = enabled;
	}

	public synchronized void updateLogRejectionsStatus(boolean enabled) {
		this.logRejections = enabled;
	}

	/**
	 * @param allow true when the CIDRs list the allowed addresses, false when they list refused ones
	 */
	public synchronized void updateIPFilterCIDRType(boolean allow) {
		this.cidrAllowList = allow;
	}

	/**
	 * A null list is ignored, here and in every list method below.
	 */
	public synchronized void addBlacklistedIPs(List<BlacklistedIP> list) {
		if (list != null) {
			for (BlacklistedIP ip : list) {
				blacklistedIPs.put(ip.getAddress(), ip);
			}
		}
	}

	/**
	 * Removes by address alone, so the entry stored under that address goes, whatever its other
	 * fields.
	 */
	public synchronized void removeBlacklistedIPs(List<BlacklistedIP> list) {
		if (list != null) {
			for (BlacklistedIP ip : list) {
				blacklistedIPs.remove(ip.getAddress());
			}
		}
	}

	public synchronized void clearBlacklistedIPs() {
		blacklistedIPs.clear();
	}

	public synchronized void addCIDRs(List<CIDR> list) {
		if (list != null) {
			cidrs.addAll(list);
		}
	}

	public synchronized void removeCIDRs(List<CIDR> list) {
		if (list != null) {
			cidrs.removeAll(list);
		}
	}

	public synchronized void clearCIDRs() {
		cidrs.clear();
	}
}
