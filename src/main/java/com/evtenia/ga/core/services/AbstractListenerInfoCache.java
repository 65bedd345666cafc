/*
 * Caches listener entries by port and local address so that an incoming request can be matched to
 * the listener that accepted it. Loading is bracketed by startLoading and finishedLoading, which
 * hold the write lock. Lookups take the read lock, so they wait until entries added in between are
 * complete. A separate map keyed by name keeps the listeners for listing.
 */
package com.evtenia.ga.core.services;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractListenerInfoCache<T extends ListenerInfo>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractListenerInfoCache.class);

	/**
	 * Maps a port to a map from resolved local address to listener. Lookups read it under the read
	 * lock, and additions write it while holding its own monitor.
	 */
	private Map<Integer, Map<InetAddress, T>> portMap = null;

	private final Map<String, T> activeListeners;

	private ReadWriteLock readWriteLock = null;

	private Lock writeLock = null;

	private InetAddress anyLocalIPv4Address = null;
	
	private InetAddress anyLocalIPv6Address = null;
	
	public AbstractListenerInfoCache()
	{
		portMap = new HashMap<>();
		activeListeners = new ConcurrentHashMap<>(5);
		readWriteLock = new ReentrantReadWriteLock();
		writeLock = readWriteLock.writeLock();
	}

	public T findInfoByAddress(HttpServletRequest request)
	{
		return findInfoByAddress(request.getLocalAddr(), request.getLocalPort());
	}

	public T findInfoByAddress(String address, int port)
	{
		ListenerInfo result = null;
		Lock readLock = null;

		readLock = readWriteLock.readLock();
		readLock.lock();

		try
		{
			Map<InetAddress, T> subMap = portMap.get(port);
			// A port with exactly one entry returns that entry without resolving the request
			// address, e.g. a single listener on 8443 answers every request to 8443.
			if (subMap != null && subMap.size() == 1)
				return subMap.entrySet().iterator().next().getValue();

			InetAddress inet = InetAddress.getByName(address);

			if (subMap != null)
			{
				for (Map.Entry<InetAddress, T> entry : subMap.entrySet())
				{
					InetAddress key = entry.getKey();
					// An exact address match wins and ends the scan.
					if (inet.equals(key))
					{
						result = entry.getValue();
						break;
					}
						
					if (key.equals(getAnyLocalIPv4Address()) || 
						key.equals(getAnyLocalIPv6Address()))
						result = entry.getValue();
				}

			}
		}
		catch (UnknownHostException unknownhostexception)
		{
			LOGGER.error("Unable to resolve local address of the request: " + unknownhostexception.getMessage(), unknownhostexception);
		}
		finally
		{
			readLock.unlock();
		}

		// Null when the port has no entries, the address cannot be resolved, or nothing matches.
		return (T) result;
	}

	public void addListenerInfo(T listenerInfo) throws UnknownHostException
	{
		synchronized (portMap)
		{
			Map<InetAddress, T> subMap = portMap.get(listenerInfo.getPort());

			if (subMap == null)
			{
				subMap = new HashMap();
				portMap.put(listenerInfo.getPort(), subMap);
			}

			// If the address cannot be resolved this throws before the listener is stored,
			// although an empty submap for the port may already exist.
			InetAddress inet = InetAddress.getByName(listenerInfo.getAddress());
			// A later listener with the same port and address replaces the earlier one, and the
			// name map likewise keeps only the last entry per name.
			subMap.put(inet, listenerInfo);
			activeListeners.put(listenerInfo.getName(), listenerInfo);
		}
	}

	public void clearListenerInfo()
	{
		portMap.clear();
		activeListeners.clear();
	}

	public void startLoading()
	{
		writeLock.lock();
	}

	public void finishedLoading()
	{
		writeLock.unlock();
	}

	public List<ListenerInfo> getActiveListeners()
	{
		return activeListeners.values().stream().collect(Collectors.toList());
	}

	private InetAddress getAnyLocalIPv4Address() throws UnknownHostException {
		// Resolved on first use and then reused.
		if (anyLocalIPv4Address == null)
			anyLocalIPv4Address = InetAddress.getByName("0.0.0.0");
		
		return anyLocalIPv4Address;
	}
	
	private InetAddress getAnyLocalIPv6Address() throws UnknownHostException {
		if (anyLocalIPv6Address == null)
			anyLocalIPv6Address = InetAddress.getByName("::0");
		
		return anyLocalIPv6Address;
	}
}
