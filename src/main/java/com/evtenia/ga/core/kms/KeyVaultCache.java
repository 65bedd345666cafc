/*
 * Holds every key vault in memory, keyed by id, as a lazily created singleton. The first
 * getInstance call loads all vaults from the database, and refresh later reloads them into a fresh
 * map that is swapped in under the lock, so readers never see a half-built map. A failed load is
 * logged and the previous contents stay in place, which are empty if the first load fails.
 */
package com.evtenia.ga.core.kms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyVaultCache {
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyVaultCache.class);
	/**
	 * Replaced wholesale by refresh and never modified in place after it is assigned.
	 */
	private Map<String, KeyVaultVO> keyVaults = null;
	private final Object lock = new Object();

	private KeyVaultCache() {
		this.keyVaults = new HashMap<String, KeyVaultVO>();
		refresh();
	}

	/**
	 * The JVM initializes this holder class on first use, so the constructor and its database load
	 * run once, on the first getInstance call.
	 */
	private static class KeyVaultCacheHolder {
		public static final KeyVaultCache INSTANCE = new KeyVaultCache();
	}

	protected static KeyVaultCache getInstance() {
		return KeyVaultCacheHolder.INSTANCE;
	}

	protected void refresh() {
		synchronized (lock) {
			try (Connection connection = RDBMSDataSource.getConnection()) {
				List<KeyVaultVO> keyVaultList = KeyVaultDAO.getKeyVaults(connection);
				Map<String, KeyVaultVO> trustStoreMap = new HashMap<String, KeyVaultVO>();
				for (KeyVaultVO vo : keyVaultList) {
					trustStoreMap.put(vo.getId(), vo);
				}
				this.keyVaults = trustStoreMap;
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (SQLException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	public KeyVaultVO getKeyVault(String keyVaultId) {
		synchronized (lock) {
			return this.keyVaults.get(keyVaultId);
		}
	}

	public Collection<KeyVaultVO> getKeyVaults() {
		synchronized (lock) {
			// Returns a live view of the map current at call time. Because refresh swaps in a new
			// map instead of changing this one, a caller holding this collection keeps seeing the
			// old set of vaults after a later refresh.
			return this.keyVaults.values();
		}
	}
}
