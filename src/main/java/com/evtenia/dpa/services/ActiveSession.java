package com.evtenia.dpa.services;

import java.io.Serializable;
import org.jgroups.Address;

/**
 * A session open on one of the server's services, as the active sessions pages list it: who is
 * connected from where, since when and how much was transferred. A session of another node of
 * the cluster is a remote copy, which cannot be killed from here.
 */
public abstract class ActiveSession implements Serializable, Comparable<ActiveSession>
{
	/**
	 * Copies of sessions are serialized, so keep this in step with any change to the fields that
	 * breaks compatibility with older copies.
	 */
	private static final long serialVersionUID = 1L;

	private String id = null;
	private String protocol = null;
	private int serviceCode = 0;
	private long creationTime = 0;
	private String trackingId = null;
	private String user = null;
	private String deviceId = null;
	private String remoteAddress = null;
	private int remotePort = 0;
	private String localAddress = null;
	private int localPort = 0;
	private boolean throughGateway = false;
	private String systemName = null;
	/**
	 * Identifies the cluster member that holds the session.
	 */
	private Address systemAddress = null;
	private boolean localSystem = false;
	private long bytesReceived = 0;
	private long bytesSent = 0;
	/**
	 * Transient, so a deserialized copy comes back with this null. The service's own object never
	 * travels with the copy.
	 */
	private transient Object wrappedSession = null;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public int getServiceCode()
	{
		return serviceCode;
	}

	public void setServiceCode(int serviceCode)
	{
		this.serviceCode = serviceCode;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	public String getTrackingId()
	{
		return trackingId;
	}

	public void setTrackingId(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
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

	public boolean isThroughGateway()
	{
		return throughGateway;
	}

	public void setThroughGateway(boolean throughGateway)
	{
		this.throughGateway = throughGateway;
	}

	public String getSystemName()
	{
		return systemName;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public Address getSystemAddress()
	{
		return systemAddress;
	}

	public void setSystemAddress(Address systemAddress)
	{
		this.systemAddress = systemAddress;
	}

	public boolean isLocalSystem()
	{
		return localSystem;
	}

	public void setLocalSystem(boolean localSystem)
	{
		this.localSystem = localSystem;
	}

	public long getBytesReceived()
	{
		return bytesReceived;
	}

	public void setBytesReceived(long bytesReceived)
	{
		this.bytesReceived = bytesReceived;
	}

	public long getBytesSent()
	{
		return bytesSent;
	}

	public void setBytesSent(long bytesSent)
	{
		this.bytesSent = bytesSent;
	}

	/**
	 * The service's own session object behind this one.
	 */
	public void setWrappedSession(Object wrappedSession)
	{
		this.wrappedSession = wrappedSession;
	}

	/**
	 * Ends the session.
	 */
	public abstract void kill();

	/**
	 * Sessions sort by when they were opened, oldest first.
	 */
	@Override
	public int compareTo(ActiveSession o)
	{
		// Long.compare is used instead of subtraction, which could overflow into the wrong sign
		// when the times are far apart. Two sessions opened at the same time compare as equal.
		return Long.compare(creationTime, o.creationTime);
	}
}
