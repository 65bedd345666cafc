/*
 * Serializable grouping of one system's name and cluster address with the list of SystemService
 * entries on it. Like SystemService, it stores the address as bytes via ClusterUtil and converts
 * them back in getAddress.
 */
package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.dpa.jgroups.ClusterUtil;

import java.io.Serializable;
import java.util.List;

import org.jgroups.Address;

public class SystemServices implements Serializable {

	private static final long serialVersionUID = -4228342458854582556L;

	private String name = null;
	private byte[] address = null;
	/**
	 * Stays null until setServices is called.
	 */
	private List<SystemService> services = null;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Address getAddress() {
		return ClusterUtil.bytesToAddress(address);
	}

	public void setAddress(Address address) {
		this.address = ClusterUtil.addressToBytes(address);
	}
	
	public List<SystemService> getServices() {
		return services;
	}
	
	public void setServices(List<SystemService> services) {
		this.services = services;
	}
}
