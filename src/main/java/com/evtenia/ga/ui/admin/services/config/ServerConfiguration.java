/*
 * Mutable holder for one server's configuration: its DOM document, the root ServerComponent built
 * on it, a JGroups Address and a system name. loadSession takes a list of these to build the
 * session's ServiceConfiguration, and every field can be replaced through a setter after
 * construction.
 */
package com.evtenia.ga.ui.admin.services.config;

import org.jgroups.Address;
import org.w3c.dom.Document;

public class ServerConfiguration {
	
	/**
	 * setDom only swaps the document; rootComponent is a separate field that is not rebuilt here,
	 * so callers replacing one should update the other.
	 */
	private Document				dom = null;
	private ServerComponent			rootComponent = null;
	private Address					systemAddress = null;
	private String					systemName = null;

	public ServerConfiguration(Document dom,
							   ServerComponent rootComponent,
							   Address  systemAddress,
							   String	systemName) {
		
		super();
		
		this.dom 			= dom;
		this.rootComponent 	= rootComponent;
		this.systemAddress 	= systemAddress;
		this.systemName		=systemName;
	}

	public void setDom(Document dom) {
		this.dom = dom;
	}

	public Document getDom() {
		return dom;
	}

	public ServerComponent getRootComponent() {
		return rootComponent;
	}

	public void setRootComponent(ServerComponent rootComponent) {
		this.rootComponent = rootComponent;
	}

	public Address getSystemAddress() {
		return systemAddress;
	}

	public void setSystemAddress(Address systemAddress) {
		this.systemAddress = systemAddress;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}		
}
