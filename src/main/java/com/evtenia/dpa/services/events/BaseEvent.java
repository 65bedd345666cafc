/*
 * Base of the service events: on construction it records the source, the user session, the domain
 * id, the creation time and the system name, and it leaves the type and command codes to
 * subclasses. The session accessors return null or 0 when there is no session. The event id is
 * fetched from SystemInfo only on the first getId call and then cached in the id field.
 * getAttributeValue lets callers read nested properties by a dotted path through public getters.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.EventObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe abstract che rappresenta un evento scatenato da parte di un utente sui servizi.
 *
 */
public abstract class BaseEvent extends EventObject 
{
	private static final long serialVersionUID = -6437609924829034435L;

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseEvent.class);

	/**
	 * 0 means not yet assigned; toString reads this field directly, so it prints 0 until getId has
	 * been called.
	 */
	protected long id = 0L;
	protected long time = 0L;
	protected UserSession session = null;
	protected String systemName = null;
	protected int domainId = 0;

	public BaseEvent(Object source, UserSession session, int domainId) 
	{
		super(source);
		this.time = System.currentTimeMillis();
		this.session = session;
		this.systemName = SystemInfo.getName();
		this.domainId = domainId;
	}

	public abstract int getTypeCode();

	public abstract int getCommandCode();

	public Service getService()
	{
		// Throws ClassCastException when the source is not a Service.
		return (Service)source;
	}

	public long getId() 
	{
		if (id == 0L)
		{
			id = getNextEventId();
		}

		return id;
	}

	public String getUserName() 
	{
		if (session != null) 
		{
			return session.getUserName();
		}

		return null;
	}
	
	/**
	 * Requires a non-null session of type WebUserSession; otherwise it throws NullPointerException
	 * or ClassCastException.
	 */
	public WebUserVO getUser() 
	{
		return ((WebUserSession)session).getUser();
	}	

	public UserSession getSession() 
	{
		return session;
	}

	public long getTime() 
	{
		return time;
	}

	public String getLocalAddress() 
	{
		if (session != null) 
		{
			return session.getLocalAddress();
		}

		return null;
	}

	public int getLocalPort() 
	{
		if (session != null) 
		{
			return session.getLocalPort();
		}

		return 0;
	}

	public String getRemoteAddress() 
	{
		if (session != null) 
		{
			return session.getRemoteAddress();
		}

		return null;
	}

	public int getRemotePort() 
	{
		if (session != null) 
		{
			return session.getRemotePort();
		}

		return 0;
	}

	public String getSessionID() 
	{
		if (session != null) 
		{
			return session.getId();
		}

		return null;
	}
	
	public String getTrackingId()
	{
		if (session != null)
		{
			return session.getTrackingId();
		}
		
		return null;
	}

	/**
	 * The first path segment is skipped, since it stands for the event itself. Each later segment
	 * gets its first letter upper-cased and is called as a public no-argument getter on the
	 * current value, so "event.user.name" calls getUser() on this event, then getName() on the
	 * result. A null along the way returns null, a path without a dot returns the event, an empty
	 * segment throws StringIndexOutOfBoundsException, and a missing getter throws
	 * NoSuchMethodException.
	 */
	public Object getAttributeValue(String name) 
			throws SecurityException, NoSuchMethodException, 
			IllegalArgumentException, IllegalAccessException, 
			InvocationTargetException
	{
		String[] attributes = name.split("\\.");
		Object value = this;

		for(int i = 1; i < attributes.length; i++)
		{
			String key = Character.toUpperCase(attributes[i].charAt(0)) + attributes[i].substring(1);
			Method method = value.getClass().getMethod("get" + key);

			if (method == null)
			{
				return null;
			}

			value = method.invoke(value);	

			if (value == null)
			{
				return null;
			}
		}

		return value;		
	}

	/**
	 * Recupera il prossimo valore di id evento da memorizzare
	 * @return event id
	 */
	private static long getNextEventId()
	{
		// Any Throwable, Errors included, is logged and rethrown wrapped in a RuntimeException, so
		// the failure propagates out of getId and the id field stays 0.
		long id = 0;

		try
		{
			id = SystemInfo.getNextEventId();
		}

		catch(Throwable th)
		{
			LOGGER.error("An error occurred when retrieving the next event ID: ", th);

			throw new RuntimeException(th);
		}

		return id;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();

		builder.append("ID: " + this.id);
		builder.append("\n");

		builder.append("Type: " + this.getTypeCode());
		builder.append("\n");

		builder.append("Command: " + this.getCommandCode());
		builder.append("\n");

		builder.append("Time: " + new Date(this.time));
		builder.append("\n");

		if (session != null) 
		{
			builder.append("Session Tracking ID: " + session.getTrackingId());
			builder.append("\n");

			builder.append("User Name: " + session.getUserName());
			builder.append("\n");
			// Shows null when DomainAPI returns no domain for this id, such as -1.
			builder.append("Domain: " + (DomainAPI.getDomain(this.domainId) != null
					? DomainAPI.getDomain(this.domainId).getName() : null));
			builder.append("\n");

			builder.append("Remote Address: " + session.getRemoteAddress());
			builder.append("\n");
			builder.append("Remote Port: " + session.getRemotePort());
			builder.append("\n");
			builder.append("Local Address: " + session.getLocalAddress());
			builder.append("\n");
			builder.append("Local Port: " + session.getLocalPort());
			builder.append("\n");
		}
		else 
		{
			builder.append("Session: *NULL*");
			builder.append("\n");
		}

		return builder.toString();
	}

	public String getSystemName() 
	{
		return systemName;
	}
	
	public int getDomainId() 
	{
		return domainId;
	}
}
