/*
 * Provides the one GSFTP listener info cache through a nested holder class. The JVM initializes
 * the holder on the first getInstance call, which creates the instance once, and the private
 * constructor blocks other instances.
 */
package com.evtenia.ga.core.services.gsftp;

import com.evtenia.ga.core.services.AbstractListenerInfoCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSFTPListenerInfoCache extends AbstractListenerInfoCache<GSFTPListenerInfo>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GSFTPListenerInfoCache.class);

	private GSFTPListenerInfoCache()
	{
		super();
	}

	private static class GSFTPListenerInfoCacheHolder
	{
		public static final GSFTPListenerInfoCache INSTANCE = new GSFTPListenerInfoCache();
	}

	public static GSFTPListenerInfoCache getInstance()
	{
		return GSFTPListenerInfoCacheHolder.INSTANCE;
	}
}
