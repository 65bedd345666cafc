package com.evtenia.ga.core.gateway;

import com.evtenia.dpa.jgroups.ClusterUtil;

import java.io.Serializable;
import java.util.List;

import org.jgroups.Address;

/**
 * Groups system gateways by system
 */
public class SystemGatewayGroup implements Serializable
{
	/**
	 * Changing this breaks deserialization of instances serialized under the old value.
	 */
	private static final long serialVersionUID = 8510568376582274333L;
	
	private String systemName = null;
	/**
	 * Stored as bytes for serialization and converted through ClusterUtil on each access.
	 */
	private byte[] systemAddress = null;
	/**
	 * Null until setRows is called.
	 */
	private List<SystemGateway> rows = null;
	
	/**
	 * @return The system name
	 */
	public String getSystemName()
	{
		return systemName;
	}

	/**
	 * @param systemName The system name
	 */
	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}
	
	/**
	 * @return The system address
	 */
	public Address getSystemAddress()
	{
		return ClusterUtil.bytesToAddress(systemAddress);
	}

	/**
	 * @param address The system address
	 */
	public void setSystemAddress(Address address)
	{
		this.systemAddress = ClusterUtil.addressToBytes(address);
	}

	/**
	 * @return The gateways for the system
	 */
	public List<SystemGateway> getRows()
	{
		return rows;
	}

	/**
	 * @param gateways The gateways for the system
	 */
	public void setRows(List<SystemGateway> gateways)
	{
		// The list is kept by reference, not copied.
		this.rows = gateways;
	}
}
