/*
 * Keeps an in-memory map of ignored package files, keyed by each entry's hash and loaded from the
 * database through IgnoredPackageFileDAO. One instance is created lazily on the first getInstance
 * call, and its constructor runs the first load. Package code can reload the whole map with
 * refresh, or change single entries with insert and remove, which change only memory and not the
 * database. The read methods copy the current values into a new list or modal, so callers don't
 * iterate the live map.
 */
package com.evtenia.ga.core.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileDAO;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileVO;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModal;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModalItem;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnoredPackageFileCache {

	private static final Logger LOGGER = LoggerFactory.getLogger(IgnoredPackageFileCache.class);	
	/**
	 * Stays empty if the first load fails, so every accessor below then sees no entries until
	 * a later refresh succeeds.
	 */
	private Map<String, IgnoredPackageFileVO> ignoredPackageFiles = new ConcurrentHashMap<>();
	
	private IgnoredPackageFileCache() {
		init();
	}
	
	/**
	 * The JVM initializes this holder, and so builds INSTANCE, only on the first getInstance call,
	 * and class initialization ensures just one instance even when first calls run concurrently.
	 */
	private static class IgnoredPackageFileHolder {
		
		protected static final IgnoredPackageFileCache INSTANCE = new IgnoredPackageFileCache();
	}
	
	protected static IgnoredPackageFileCache getInstance() {
		return IgnoredPackageFileHolder.INSTANCE;
	}
	
	public void init() {
		// A fresh map is filled and then swapped in whole, so readers keep seeing the previous
		// contents during a reload, and a DAOException leaves the previous map in place.
		Map<String, IgnoredPackageFileVO> hashMap = new ConcurrentHashMap<>();
		List<IgnoredPackageFileVO> ignoredPackageFiles = new ArrayList<>();
		Connection con = null;
		
		try {			
            con = RDBMSDataSource.getConnection();
            ignoredPackageFiles = IgnoredPackageFileDAO.getIgnoredPackageFiles(con);
            for (IgnoredPackageFileVO ignoredPackageFile : ignoredPackageFiles) {
            	// If two rows share a hash, the later one in the DAO list replaces the earlier
            	// one.
            	hashMap.put(ignoredPackageFile.getHash(), ignoredPackageFile);
            }
            
            this.ignoredPackageFiles = hashMap;			
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		} finally { 
			// Runs on success and on failure alike, so the connection obtained above is handed
			// back either way.
			RDBMSDataSource.closeConnection(con); 
		}  		
	}
	
	protected void refresh() {
		init();
	}
	
	protected void removeIgnoredPackageFile(String hash) {
		this.ignoredPackageFiles.remove(hash);
	}
	
	protected List<IgnoredPackageFileVO> getIgnoredPackageFileVOs() {
		return new ArrayList<>(ignoredPackageFiles.values());
	}
	
	protected IgnoredPackageFileModal getIgnoredPackageFileModal() {
		// Each entry becomes one item with its second argument set to false, and the list is
		// presized to the current entry count.
		List<IgnoredPackageFileModalItem> ignoredPackageFilesModal = new ArrayList<>(ignoredPackageFiles.size());
		for (IgnoredPackageFileVO vo : ignoredPackageFiles.values()) 
			ignoredPackageFilesModal.add(new IgnoredPackageFileModalItem(vo, false));
		
		return new IgnoredPackageFileModal(ignoredPackageFilesModal);
	}
	
	/**
	 * Like removal, this changes only the in-memory map, and the next refresh replaces it with
	 * whatever the DAO returns.
	 */
	protected void insertIgnoredPackageFile(IgnoredPackageFileVO vo) {
		this.ignoredPackageFiles.put(vo.getHash(), vo);
	}
}
