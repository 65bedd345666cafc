/*
 * Keeps a process-wide map from web user id to EncryptionInfo. The single instance is built the
 * first time getInstance is called, and its constructor loads the map from the web user DAO.
 * update later merges freshly fetched entries for given ids, and lookups read the map directly. A
 * DAOException at either step is logged, and the current map is kept.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserEncryptionInfoCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUserEncryptionInfoCache.class);
	
	private Map<Integer, EncryptionInfo> map = null;

	/**
	 * INSTANCE is created when this holder class is first initialized, which happens on the first
	 * getInstance call, and the JVM runs that initialization once.
	 */
	private static class InstanceHolder {
		
		public static final WebUserEncryptionInfoCache INSTANCE = new WebUserEncryptionInfoCache();
	} 
	
	private WebUserEncryptionInfoCache() {
		
		super();
		// This empty synchronized map stays in use if init fails to load. A successful load
		// replaces it with the map the DAO returns.
		map = Collections.synchronizedMap(new TreeMap<Integer, EncryptionInfo>());
		this.init();
	}

	public static WebUserEncryptionInfoCache getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private void init() {
		
		try {
			map = RDBMSDAOFactory.getInstance().getWebUserDAO().getEncryptionInfoMap();
		} catch (DAOException e) {
			String message = "Unable to initialize EncryptionInfo Cache: " + e.getMessage();
			LOGGER.error(message, e);		
		}
	}
	
	/**
	 * Returns null for a user id with no entry.
	 */
	public EncryptionInfo getEncryptionInfo(int userId) {
		
		return this.map.get(userId);
	}
	
	/**
	 * Fetched entries overwrite cached ones with the same id. Ids missing from the result keep
	 * their cached value.
	 */
	public void update(int[] userIds) {
		
		try {
			Map<Integer, EncryptionInfo> webUserEncryptionInfo = WebUserAPI.getWebUserEncryptionInfo(userIds);
			this.map.putAll(webUserEncryptionInfo);
		} catch (DAOException e) {
			LOGGER.error("Failed to update the WebUserEncryptionInfoCache", e);
		}		
	}
}
