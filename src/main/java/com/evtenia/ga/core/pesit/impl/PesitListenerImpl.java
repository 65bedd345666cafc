/*
 * Holds a PeSIT listener's name, address and port in inherited ListenerInfo fields, along with an
 * optional SSL configuration and the domain it belongs to. The domain object is the only source of
 * the domain id.
 */
package com.evtenia.ga.core.pesit.impl;

import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.otonet_lab.interfaces.PeSITListener;
import com.otonet_lab.interfaces.PeSITSslConfiguration;

/**
 * This class represents a PeSIT listener object. It also contains a
 * {@link PeSITSslConfiguration} object.
 * 
 * NOTE: You must provide an instance of this object via the parameterized
 * constructor.
 * 
 */
public class PesitListenerImpl extends ListenerInfo implements PeSITListener {
	private PeSITSslConfiguration sslConfiguration = null;
	private DomainVO domain = null;

	/**
	 * Sets the SSL configuration after the four-argument constructor has filled the rest; the
	 * other constructor leaves it null.
	 */
	public PesitListenerImpl(String name, String address, int port, PeSITSslConfiguration sslConfiguration,
			DomainVO domain) {

		this(name, address, port, domain);
		this.sslConfiguration = sslConfiguration;
	}

	public PesitListenerImpl(String name, String address, int port, DomainVO domain) {
		super();
		this.setName(name);
		this.setAddress(address);
		this.setPort(port);
		this.domain = domain;
	}

	/**
	 * The PeSIT local address is the inherited ListenerInfo address, so both address setters
	 * change the same value.
	 */
	@Override
	public String getLocalAddress() {
		return this.getAddress();
	}

	public void setLocalAddress(String localAddress) {
		this.setAddress(localAddress);
	}

	public PeSITSslConfiguration getSslConfiguration() {
		return sslConfiguration;
	}

	public void setSslConfiguration(PeSITSslConfiguration sslConfiguration) {
		this.sslConfiguration = sslConfiguration;
	}

	public DomainVO getDomain() {
		return domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	/**
	 * Reports -1 when no domain is set, otherwise the id of the DomainVO.
	 */
	@Override
	public int getDomainId() {
		if (domain == null) {
			return -1;
		} else {
			return domain.getId();
		}
	}

	/**
	 * The id can only change through setDomain, because it is always read from the domain object.
	 */
	@Override
	public void setDomainId(int domainId) {
		throw new java.lang.UnsupportedOperationException("Use setDomain() on this object instead.");
	}
}
