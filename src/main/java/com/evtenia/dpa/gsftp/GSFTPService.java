package com.evtenia.dpa.gsftp;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfo;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfoCache;
import com.evtenia.ga.core.services.gsftp.GSFTPSettings;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.nio.DaemonContext;
import com.maverick.sshd.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SFTP service: runs the SFTP daemon with the listeners of the SFTP configuration, and keeps
 * track of the connections open on it.
 */
public class GSFTPService extends AbstractService
{
	/**
	 * The daemon's event ids for a connection that opened and one that closed.
	 */
	private static final int EVENT_CONNECT = -16777215;
	private static final int EVENT_DISCONNECT = -16776961;

	private SFTPDaemon daemon = null;

	/**
	 * The open connections with when they opened, by connection id.
	 */
	private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();
	/**
	 * The tracker puts and removes entries in both maps together. A reader can still find a
	 * connection without its time, hence the 0 default in getServiceSessions.
	 */
	private final Map<String, Long> connectionTimes = new ConcurrentHashMap<String, Long>();

	private final EventListener connectionTracker = new EventListener()
	{
		@Override
		public void processEvent(Event event)
		{
			Object obj = event.getAttribute("CONNECTION");
			// Events that carry no connection are ignored.
			if (!(obj instanceof Connection))
				return;
			Connection connection = (Connection) obj;
			if (event.getId() == EVENT_CONNECT)
			{
				connections.put(connection.getSessionId(), connection);
				connectionTimes.put(connection.getSessionId(), Long.valueOf(System.currentTimeMillis()));
			}
			else if (event.getId() == EVENT_DISCONNECT)
			{
				connections.remove(connection.getSessionId());
				connectionTimes.remove(connection.getSessionId());
			}
		}
	};

	/**
	 * The only instance is made by the holder class on the first getInstance call. The DOS monitor
	 * is registered just once, here.
	 */
	private GSFTPService()
	{
		super();
		status = ServiceStatus.STOPPED;
		dosAttackMonitor = new DOSAttackMonitor();
		addServiceEventListener(dosAttackMonitor);
	}

	private static class GSFTPServiceHolder
	{
		public static final GSFTPService INSTANCE = new GSFTPService();
	}

	public static GSFTPService getInstance()
	{
		return GSFTPServiceHolder.INSTANCE;
	}

	/**
	 * The running daemon; null while the service is stopped.
	 */
	public SFTPDaemon getDaemon()
	{
		return daemon;
	}

	@Override
	public int getServiceCode()
	{
		return 8;
	}

	@Override
	public String getLabel()
	{
		return "SFTP";
	}

	@Override
	public boolean isAutoStartup()
	{
		return GSFTPSettings.getCurrentSettings().isAutoStartup();
	}

	@Override
	public boolean isWebUserService()
	{
		return true;
	}

	/**
	 * Refuses to start without the SFTP server license feature.
	 */
	@Override
	protected synchronized List<ListenerInfo> startService() throws ServiceException, LicenseException
	{
		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.SFTP_SERVER))
		{
			// The status is set to stopped before throwing, so a refused start never leaves the
			// service looking started.
			status = ServiceStatus.STOPPED;
			throw new LicenseException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.SFTP_SERVICE.getName()));
		}

		try
		{
			// Every change to the listener cache is bracketed by startLoading and finishedLoading;
			// finishedLoading runs in the finally block even on failure.
			GSFTPListenerInfoCache.getInstance().startLoading();
			// Entries left from an earlier run are cleared before the tracker is added.
			connections.clear();
			connectionTimes.clear();
			// The tracker is added before the daemon starts, so connections accepted right away
			// are recorded.
			DaemonContext.addEventListener(connectionTracker);
			daemon = new SFTPDaemon();
			daemon.startup();
			status = ServiceStatus.STARTED;
			startTime = System.currentTimeMillis();
			// The listeners are published only once the daemon runs, so a failed bind leaves none.
			for (GSFTPListenerInfo info : daemon.getListenerInformation().values())
				GSFTPListenerInfoCache.getInstance().addListenerInfo(info);
		}
		catch (Throwable cause)
		{
			// A failure of any kind, Errors included, undoes the start: the tracker is removed, a
			// created daemon is shut down, and the cache is cleared. It is then rethrown as a
			// ServiceException.
			status = ServiceStatus.STOPPED;
			DaemonContext.removeEventListener(connectionTracker);
			if (daemon != null)
				daemon.shutdown();
			daemon = null;
			GSFTPListenerInfoCache.getInstance().clearListenerInfo();
			throw new ServiceException(cause.getMessage(), cause);
		}
		finally
		{
			GSFTPListenerInfoCache.getInstance().finishedLoading();
		}
		// The active listeners are read after loading has finished.
		return GSFTPListenerInfoCache.getInstance().getActiveListeners();
	}

	@Override
	protected synchronized void stopService() throws ServiceException
	{
		try
		{
			GSFTPListenerInfoCache.getInstance().startLoading();
			// Listeners are withdrawn from the cache before the daemon shuts down.
			GSFTPListenerInfoCache.getInstance().clearListenerInfo();
			if (daemon != null)
				daemon.shutdown();
		}
		catch (Throwable cause)
		{
			throw new ServiceException(cause.getMessage(), cause);
		}
		finally
		{
			// This cleanup runs even if the shutdown throws, so the service always ends stopped
			// with no tracked connections.
			GSFTPListenerInfoCache.getInstance().finishedLoading();
			DaemonContext.removeEventListener(connectionTracker);
			daemon = null;
			connections.clear();
			connectionTimes.clear();
			status = ServiceStatus.STOPPED;
			startTime = 0L;
		}
	}

	@Override
	protected List<ActiveSession> getServiceSessions()
	{
		// This is a snapshot; a connection opening or closing meanwhile may or may not appear.
		List<ActiveSession> result = new ArrayList<ActiveSession>(connections.size());
		for (Connection connection : connections.values())
		{
			GSFTPActiveSession session = new GSFTPActiveSession();
			session.setWrappedSession(connection);
			session.setId(connection.getSessionId());
			session.setProtocol("sftp");
			session.setServiceCode(getServiceCode());
			Long time = connectionTimes.get(connection.getSessionId());
			session.setCreationTime(time == null ? 0L : time.longValue());
			session.setUser(connection.getUsername());
			session.setRemoteAddress(connection.getRemoteAddress());
			session.setRemotePort(connection.getRemotePort());
			session.setLocalAddress(connection.getLocalAddress());
			session.setLocalPort(connection.getLocalPort());
			session.setSystemName(SystemInfo.getName());
			session.setSystemAddress(ClusterManager.getInstance().getMyAddress());
			session.setLocalSystem(true);
			result.add(session);
		}
		return result;
	}
}
