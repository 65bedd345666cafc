package com.evtenia.ga.projects.tasks.agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The value of an agent variable: what the product knows about one agent (state, groups,
 * location, contacts) and, read live through the connection status, whether it is connected.
 * Projects read its members through the variable, for example ${agent:connected}.
 */
public class AgentProjectVariable implements Serializable
{
	private static final long serialVersionUID = -3317519408822016931L;

	private int id;
	private String name;
	private String description;
	private boolean enabled;
	private boolean registered;
	private boolean pendingApproval;
	/**
	 * Transient, so a deserialized variable has no status. It then reads as not connected and not
	 * available, with empty system, address and port.
	 */
	private transient ConnectionStatus connectionStatus;
	private Collection<String> groups;
	private String address;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String longitude;
	private String latitude;
	private String primaryContactName;
	private String primaryContactPhone;
	private String primaryContactEmail;
	private String secondaryContactName;
	private String secondaryContactPhone;
	private String secondaryContactEmail;

	public AgentProjectVariable(int id,
		String name,
		String description,
		boolean enabled,
		boolean registered,
		boolean pendingApproval,
		ConnectionStatus connectionStatus,
		Collection<String> groups,
		String address,
		String city,
		String state,
		String postalCode,
		String country,
		String longitude,
		String latitude,
		String primaryContactName,
		String primaryContactPhone,
		String primaryContactEmail,
		String secondaryContactName,
		String secondaryContactPhone,
		String secondaryContactEmail)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.enabled = enabled;
		this.registered = registered;
		this.pendingApproval = pendingApproval;
		this.connectionStatus = connectionStatus;
		// Copied like the group's agent list; null gives no groups.
		this.groups = groups == null ? new ArrayList<String>() : new ArrayList<String>(groups);
		this.address = address;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.longitude = longitude;
		this.latitude = latitude;
		this.primaryContactName = primaryContactName;
		this.primaryContactPhone = primaryContactPhone;
		this.primaryContactEmail = primaryContactEmail;
		this.secondaryContactName = secondaryContactName;
		this.secondaryContactPhone = secondaryContactPhone;
		this.secondaryContactEmail = secondaryContactEmail;
	}

	/**
	 * The agent id.
	 */
	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Tells whether the agent registered (pending approval counts).
	 */
	public boolean isRegistered()
	{
		return registered;
	}

	public boolean isPendingApproval()
	{
		return pendingApproval;
	}

	/**
	 * The names of the groups the agent belongs to.
	 */
	public Collection<String> getGroups()
	{
		// A read-only view of the copy made in the constructor.
		return Collections.unmodifiableCollection(groups);
	}

	public String getAddress()
	{
		return address;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public String getCountry()
	{
		return country;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public String getPrimaryContactName()
	{
		return primaryContactName;
	}

	public String getPrimaryContactPhone()
	{
		return primaryContactPhone;
	}

	public String getPrimaryContactEmail()
	{
		return primaryContactEmail;
	}

	public String getSecondaryContactName()
	{
		return secondaryContactName;
	}

	public String getSecondaryContactPhone()
	{
		return secondaryContactPhone;
	}

	public String getSecondaryContactEmail()
	{
		return secondaryContactEmail;
	}

	/**
	 * Tells whether the agent is connected now; false when no connection status is available.
	 */
	public boolean isConnected()
	{
		// The status is asked with this agent's id on every call, so two reads can differ while
		// the agent connects or drops.
		return connectionStatus != null && connectionStatus.isConnected(id);
	}

	/**
	 * False without a status, as for isConnected.
	 */
	public boolean isAvailableForMessages()
	{
		return connectionStatus != null && connectionStatus.isAvailableForMessages(id);
	}

	/**
	 * The system the connected agent runs on; empty when not connected.
	 */
	public String getConnectedSystem()
	{
		// Without a status these give an empty string; with one, whatever the status returns for
		// this id.
		return connectionStatus == null ? "" : connectionStatus.getConnectedSystem(id);
	}

	public String getRemoteIPAddress()
	{
		return connectionStatus == null ? "" : connectionStatus.getRemoteIPAddress(id);
	}

	public String getRemotePort()
	{
		return connectionStatus == null ? "" : connectionStatus.getRemotePort(id);
	}

	@Override
	public String toString()
	{
		// Returns only the name, so string concatenation gives the agent name and none of the
		// other fields.
		return name;
	}
}
