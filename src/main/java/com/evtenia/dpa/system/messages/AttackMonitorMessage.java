package com.evtenia.dpa.system.messages;

import java.io.Serializable;
import org.jgroups.Address;

/**
 * Reports a connection or login attempt to the attack monitors of every server of the cluster, so
 * that they count attempts cluster-wide.
 */
public class AttackMonitorMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * The id stays 1, so adding, removing or retyping a field changes the serialized form without
	 * changing the id.
	 */
	private static final long serialVersionUID = 1L;

	private AttackMonitorType monitorType = null;
	private AttackMonitorActionType actionType = null;
	private String remoteAddress = null;
	/**
	 * Ports and codes start at 0 and the text fields at null, so a receiver can not tell an unset
	 * port from port 0.
	 */
	private int remotePort = 0;
	private String localAddress = null;
	private int localPort = 0;
	private int serviceCode = 0;
	private String protocol = null;
	private long startTime = 0;
	private int commandCode = 0;
	private String userName = null;
	private String sessionId = null;
	/**
	 * The sender is carried both as a JGroups address and as a system name, besides the sender
	 * string of the base class.
	 */
	private Address senderAddress = null;
	private String senderSystemName = null;

	public AttackMonitorType getMonitorType()
	{
		return monitorType;
	}

	public void setMonitorType(AttackMonitorType monitorType)
	{
		this.monitorType = monitorType;
	}

	public AttackMonitorActionType getActionType()
	{
		return actionType;
	}

	public void setActionType(AttackMonitorActionType actionType)
	{
		this.actionType = actionType;
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int remotePort)
	{
		this.remotePort = remotePort;
	}

	public String getLocalAddress()
	{
		return localAddress;
	}

	public void setLocalAddress(String localAddress)
	{
		this.localAddress = localAddress;
	}

	public int getLocalPort()
	{
		return localPort;
	}

	public void setLocalPort(int localPort)
	{
		this.localPort = localPort;
	}

	public int getServiceCode()
	{
		return serviceCode;
	}

	public void setServiceCode(int serviceCode)
	{
		this.serviceCode = serviceCode;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public int getCommandCode()
	{
		return commandCode;
	}

	public void setCommandCode(int commandCode)
	{
		this.commandCode = commandCode;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public Address getSenderAddress()
	{
		return senderAddress;
	}

	public void setSenderAddress(Address senderAddress)
	{
		this.senderAddress = senderAddress;
	}

	public String getSenderSystemName()
	{
		return senderSystemName;
	}

	public void setSenderSystemName(String senderSystemName)
	{
		this.senderSystemName = senderSystemName;
	}
}
