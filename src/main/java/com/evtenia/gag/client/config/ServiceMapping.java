package com.evtenia.gag.client.config;

import java.io.Serializable;

/**
 * One service the gateway forwards: where it listens (from), where it forwards to (to), its
 * rule and TLS handling, and the server's service and listener it belongs to.
 */
public class ServiceMapping implements Serializable, Cloneable {
	/**
	 * Instances serialized with another value of this constant no longer deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String label;
	private String rule;
	private String fromAddress;
	private int fromPort;
	private String toAddress;
	private int toPort;
	private boolean sslTermination;
	private boolean rewrapSsl;
	private boolean serviceManaged;
	private String serviceId;
	private String portResolverName;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public int getFromPort() {
		return fromPort;
	}

	public void setFromPort(int fromPort) {
		this.fromPort = fromPort;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public int getToPort() {
		return toPort;
	}

	public void setToPort(int toPort) {
		this.toPort = toPort;
	}

	public boolean isSslTermination() {
		return sslTermination;
	}

	public void setSslTermination(boolean sslTermination) {
		this.sslTermination = sslTermination;
	}

	public boolean isRewrapSsl() {
		return rewrapSsl;
	}

	public void setRewrapSsl(boolean rewrapSsl) {
		this.rewrapSsl = rewrapSsl;
	}

	public boolean isServiceManaged() {
		return serviceManaged;
	}

	public void setServiceManaged(boolean serviceManaged) {
		this.serviceManaged = serviceManaged;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getPortResolverName() {
		return portResolverName;
	}

	public void setPortResolverName(String portResolverName) {
		this.portResolverName = portResolverName;
	}

	/**
	 * super.clone copies every field. All fields are primitives or strings, which cannot change,
	 * so the copy shares nothing that can change.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, because the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
