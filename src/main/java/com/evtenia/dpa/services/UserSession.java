package com.evtenia.dpa.services;

import com.evtenia.dpa.DPASettings;

import java.io.Serializable;
import java.util.Locale;

/**
 * The session of a user of the server (an administrator, a web user or the system itself): who the
 * user is, where the connection comes from and goes to, and the locale messages are given in.
 */
public class UserSession implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Mutable fields are protected so that subclasses can read or fill them directly.
	 */
	protected String id = null;
	protected String trackingId = null;
	protected int userId = 0;
	protected String userName = null;
	protected String deviceId = null;
	protected String localAddress = null;
	protected int localPort = 0;
	protected String remoteAddress = null;
	protected int remotePort = 0;
	protected Locale locale = null;
	/**
	 * Whether the connection came through the gateway, whose address then is the one given.
	 */
	protected boolean throughGateway = false;

	public UserSession(String id, String trackingId, int userId, String userName, String localAddress, int localPort,
			String remoteAddress, int remotePort, Locale locale)
	{
		// Builds a session with no device id, the same as passing null for it.
		this(id, trackingId, userId, userName, null, localAddress, localPort, remoteAddress, remotePort, locale);
	}

	public UserSession(String id, String trackingId, int userId, String userName, String deviceId, String localAddress,
			int localPort, String remoteAddress, int remotePort, Locale locale)
	{
		// Builds a session that did not come through the gateway.
		this(id, trackingId, userId, userName, deviceId, localAddress, localPort, remoteAddress, remotePort, locale, false);
	}

	public UserSession(String id, String trackingId, int userId, String userName, String deviceId, String localAddress,
			int localPort, String remoteAddress, int remotePort, Locale locale, boolean throughGateway)
	{
		this.id = id;
		this.trackingId = trackingId;
		this.userId = userId;
		this.userName = userName;
		this.deviceId = deviceId;
		this.localAddress = localAddress;
		this.localPort = localPort;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
		this.locale = locale;
		this.throughGateway = throughGateway;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * The tracking id has no setter, so it keeps the value given at construction.
	 */
	public String getTrackingId()
	{
		return trackingId;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * The device the user works from, when the session belongs to a registered device.
	 */
	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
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

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * Sets the locale messages are given in (e.g. the browser's, for a web client request).
	 */
	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * This flag is set only by the constructor, since there is no setter for it.
	 */
	public boolean isThroughGateway()
	{
		return throughGateway;
	}

	/**
	 * Builds sessions step by step; each setter returns the builder of the session type being
	 * built. The locale is the server's unless set.
	 *
	 * @param <T> the concrete builder
	 */
	public static abstract class AbstractUserSessionBuilder<T extends AbstractUserSessionBuilder<T>>
	{
		protected String id = null;
		protected String trackingId = null;
		protected int userId = 0;
		protected String userName = null;
		protected String deviceId = null;
		protected String localAddress = null;
		protected int localPort = 0;
		protected String remoteAddress = null;
		protected int remotePort = 0;
		/**
		 * This is read from the current settings when the builder is created, not when build()
		 * runs, so a later change of the server's locale is not picked up. The builder has no
		 * setter for it, so a subclass must assign the field to use another locale.
		 */
		protected Locale locale = DPASettings.getCurrentSettings().getLocale();
		/**
		 * Null when the caller did not say whether the connection came through the gateway.
		 */
		protected Boolean throughGateway = null;

		/**
		 * Only subclasses create builders, each supplying build() and self().
		 */
		protected AbstractUserSessionBuilder()
		{
		}

		public T setId(String id)
		{
			this.id = id;
			return self();
		}

		public T setTrackingId(String trackingId)
		{
			this.trackingId = trackingId;
			return self();
		}

		public T setUserId(int userId)
		{
			this.userId = userId;
			return self();
		}

		public T setUserName(String userName)
		{
			this.userName = userName;
			return self();
		}

		public T setDeviceId(String deviceId)
		{
			this.deviceId = deviceId;
			return self();
		}

		public T setLocalAddress(String localAddress)
		{
			this.localAddress = localAddress;
			return self();
		}

		public T setLocalPort(int localPort)
		{
			this.localPort = localPort;
			return self();
		}

		public T setRemoteAddress(String remoteAddress)
		{
			this.remoteAddress = remoteAddress;
			return self();
		}

		public T setRemotePort(int remotePort)
		{
			this.remotePort = remotePort;
			return self();
		}

		public T setThroughGateway(Boolean throughGateway)
		{
			this.throughGateway = throughGateway;
			return self();
		}

		public abstract UserSession build();

		/**
		 * Must return this builder typed as T, so that chained setters keep the concrete builder's
		 * type and its own setters stay reachable.
		 */
		public abstract T self();
	}
}
