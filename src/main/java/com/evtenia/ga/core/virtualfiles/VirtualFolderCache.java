/*
 * Holds one process-wide RefreshingExpiringCache that maps a parent id to a VirtualFileVO, and
 * forwards each get, put, remove and containsKey call to it.
 */
package com.evtenia.ga.core.virtualfiles;

import com.evtenia.commons.RefreshingExpiringCache;
import com.evtenia.dpa.dao.VirtualFileVO;

public class VirtualFolderCache
{
	private RefreshingExpiringCache<Integer, VirtualFileVO> cache = null;
	
	private VirtualFolderCache()
	{
		init();
	}
	
	private static class VirtualFolderCacheHolder 
	{ 
		public static final VirtualFolderCache INSTANCE = new VirtualFolderCache();
	}

	public static VirtualFolderCache getInstance() 
	{
		return VirtualFolderCacheHolder.INSTANCE;
	}
	
	/**
	 * A later call to init replaces the cache with a new, empty one, which drops every stored
	 * entry.
	 */
	public void init()
	{
		cache = new RefreshingExpiringCache<Integer, VirtualFileVO>(10, 60*60*1000L);
	}
	
	public VirtualFileVO getVirtualFiles(int parentId)
	{
		return cache.get(parentId);
	}
	
	public void put(int parentId, VirtualFileVO file)
	{
		cache.put(parentId, file);
	}
	
	public void remove(int parentId)
	{
		cache.remove(parentId);
	}	
	
	public boolean contains(int parentId)
	{
		return cache.containsKey(parentId);
	}	
}
