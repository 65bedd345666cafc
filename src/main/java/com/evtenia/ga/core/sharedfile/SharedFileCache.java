/*
 * Keeps an in-memory index of shared paths and their share ids for each owner id, filled once from
 * the database and then kept current by addShare and removeShares. A single lazily built instance
 * is reached through getInstance. The add, lookup and remove methods all lock on pathMap, so their
 * get-then-put steps stay atomic even though the outer map is concurrent. Each inner map is a
 * HashBiMap, so a share id can be turned back into its path.
 */
package com.evtenia.ga.core.sharedfile;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.sharedfile.SharedFileDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedFileCache{
	
	private final static Logger LOGGER = LoggerFactory.getLogger(SharedFileCache.class);
			
	// owner id -> (shared path -> share id); inner maps are always HashBiMaps
	private Map<Integer,Map<String,Integer>> pathMap = null;
	
	private SharedFileCache(){	
		init();
	}
	
	/**
	 * The holder class puts off construction, and with it the database load in init, until
	 * getInstance is first called.
	 */
	private static class SharedFileCacheHolder{

		private static final SharedFileCache INSTANCE = new SharedFileCache();
	}
	
	protected static SharedFileCache getInstance(){
		
		return SharedFileCacheHolder.INSTANCE;
	}
	
	protected void addShare(int id,String path,int shareId) {
		synchronized(pathMap) {
			Map<String,Integer> map = pathMap.get(id);
			if(map==null)
				map = HashBiMap.create();
			map.put(path,shareId);
			pathMap.put(id,map);
		}
	}
	
	protected int getShareId(int id,String path) {
		synchronized(pathMap) {
			Map<String,Integer> map = pathMap.get(id);
			if(map==null)
				return -1;
			Integer shareId = map.get(path);
			// An unknown owner or path gives -1; for example, owner 7 with {"/docs"=12} gives 12
			// for "/docs" and -1 for "/tmp".
			return shareId ==null ? -1 : shareId; 
		}
	}
	
	protected String getPath(int id,int shareId) {
		synchronized(pathMap) {
			// The cast holds because addShare and init only ever store HashBiMaps.
			BiMap<String,Integer> map = (BiMap<String,Integer>) pathMap.get(id);
			if(map==null)
				return null;
			return map.inverse().get(shareId);
		}
	}
	
	protected boolean isShared(int id,String path) {
		synchronized(pathMap) {
			Map<String,Integer> map = pathMap.get(id);
			if(map==null)
				return false;
			return map.containsKey(path);
		}
	}
	
	/**
	 * Takes no lock itself, so call it only while holding pathMap, as removeShares does. Dropping
	 * an emptied owner map makes later lookups fall back to -1, null or false.
	 */
	private void removeShare(int id,int shareId) {
		BiMap<String,Integer> map = (BiMap<String,Integer>) pathMap.get(id);
		if(map==null)
			return;
		map.inverse().remove(shareId);
		if(map.isEmpty()) {
			pathMap.remove(id);
		}
	}
	
	protected void removeShares(List<RemoveShareRequest> shares) {
		synchronized(pathMap) {
			shares.forEach(share -> removeShare(share.getUserId(),share.getShareId()));
		}
	}
	
	private void init() {
		this.pathMap = new ConcurrentHashMap<Integer,Map<String,Integer>>();
		Connection sqlConnection = null;
		List<SharedFileVO> files = null;
		Map<String,Integer> map = null;
		
		try {
			sqlConnection = RDBMSDataSource.getConnection();
			files = SharedFileDAO.getSharedOutFiles(sqlConnection);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			files = new ArrayList<SharedFileVO>();
		}finally {
			RDBMSDataSource.closeConnection(sqlConnection);
		}
		
		for(SharedFileVO f: files) {
			map = pathMap.get(f.getOwnerID());
			if(map==null)
				map = HashBiMap.create();
			map.put(f.getPath(),f.getId());
			pathMap.put(f.getOwnerID(),map);
		}
	}
}
