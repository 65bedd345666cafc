/*
 * Runs key vault persistence and lookups. A write opens a non-auto-commit connection, changes the
 * vault row and records an admin log entry in the same transaction, commits, and only then asks
 * SystemWorkerDispatcher to refresh the key vault cache. Single-vault and domain lookups are
 * delegated to KeyVaultWorker, which reads the cache, while list and detail views pair vault data
 * with SSH, certificate and PGP key counts read from the database. On a DAOException during a
 * write, the transaction is rolled back and the exception rethrown, so no cache refresh is
 * requested.
 */
package com.evtenia.ga.core.kms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogKeyVaultWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.kms.key.cert.CertificateKeySearchRequest;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultStatisticsVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyDAO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyVaultController {
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyVaultController.class);

	protected static void saveKeyVault(UserSession loggedUser, KeyVaultVO keyVaultVo) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			keyVaultVo.setModifiedBy(loggedUser.getUserName());
			// The name is trimmed before both insert and update, so it must be non-null; for
			// example " Finance " is stored as "Finance".
			keyVaultVo.setName(keyVaultVo.getName().trim());
			// A null id marks a new vault, which gets a random UUID and a creator; an existing
			// vault keeps its stored id.
			if (keyVaultVo.getId() == null) {
				keyVaultVo.setId(UUID.randomUUID().toString());
				keyVaultVo.setCreatedBy(loggedUser.getUserName());
				KeyVaultDAO.insertKeyVault(connection, keyVaultVo);
				insertAdminLogKeyVaultEntry(loggedUser, connection, AdminActionType.ADD, keyVaultVo, null);
			} else {
				// The pre-update copy is read from the cache before the row changes, so the admin
				// log can compare old against new; an id missing from the cache makes
				// KeyVaultWorker throw NoDataFoundException.
				KeyVaultVO oldKeyVault = KeyVaultWorker.getKeyVault(keyVaultVo.getId());
				KeyVaultDAO.updateKeyVault(connection, keyVaultVo);
				insertAdminLogKeyVaultEntry(loggedUser, connection, AdminActionType.UPDATE, keyVaultVo, oldKeyVault);
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		// Reached only after a successful commit, because the catch rethrows; the connection is
		// already closed by this point.
		SystemWorkerDispatcher.refreshCache(CacheType.KEY_VAULT_CACHE);
	}

	protected static KeyVaultListResponse getKeyVaults(List<DomainVO> domainList) {
		Connection connection = null;
		// Starts as an empty list, so a failed DAO query still yields a response with no vaults
		// rather than a null list.
		List<KeyVaultVO> keyVaultList = new ArrayList<KeyVaultVO>(0);
		Map<String, KeyVaultStatisticsVO> statMap = new HashMap<String, KeyVaultStatisticsVO>();
		try {
			connection = RDBMSDataSource.getConnection();
			keyVaultList = KeyVaultDAO.getKeyVaults(connection, domainList);
			// Counts are read per vault on the same connection; if one fails, the catch keeps the
			// vault list and the counts gathered so far, so later vaults have no entry in the map.
			for (KeyVaultVO kv : keyVaultList) {
				statMap.put(kv.getId(), getKeyStatistics(connection, kv.getId()));
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		KeyVaultListResponse response = new KeyVaultListResponse();
		response.setStatistics(statMap);
		response.setKeyVaults(keyVaultList);
		return response;
	}

	protected static List<KeyVaultVO> getKeyVaults(DomainVO domain) {
		return KeyVaultWorker.getKeyVaults(domain);
	}

	protected static List<KeyVaultVO> findKeyVaults(DomainVO domain, String term) throws DAOException {
		return KeyVaultWorker.findKeyVaults(domain, term);
	}

	protected static KeyVaultVO findKeyVault(int domainId, String name) throws DAOException {
		return KeyVaultWorker.findKeyVault(domainId, name);
	}

	protected static KeyVaultVO findKeyVaultByName(String name) throws DAOException {
		return KeyVaultWorker.findKeyVaultByName(name);
	}

	protected static List<KeyVaultVO> getKeyVaultsForDomainAssociation() throws DAOException {
		Connection c = null;
		List<KeyVaultVO> keyVaultList = new ArrayList<KeyVaultVO>(0);
		try {
			c = RDBMSDataSource.getConnection();
			return KeyVaultDAO.getKeyVaults(c, KeyVaultType.USER);
		} catch (DAOException e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(c);
		}
	}

	/**
	 * Builds the three counts with one DAO call each, all filtered by the same vault id; the
	 * certificate count goes through a search request built from that id.
	 */
	private static KeyVaultStatisticsVO getKeyStatistics(Connection c, String id) throws DAOException {
		KeyVaultStatisticsVO stats = new KeyVaultStatisticsVO();
		stats.setSshKeyCount(SSHKeyDAO.getKeyCount(c, id));
		stats.setCertificateCount(CertificateKeyDAO.getCertificateCount(c, new CertificateKeySearchRequest(id)));
		stats.setPgpKeyCount(PGPKeyDAO.getKeyCount(c, id));
		return stats;
	}

	public static String getKeyVaultName(String keyVaultId) throws DAOException {
		return KeyVaultWorker.getKeyVaultName(keyVaultId);
	}

	protected static KeyVaultVO getKeyVault(String keyVaultId) throws DAOException {
		return KeyVaultWorker.getKeyVault(keyVaultId);
	}

	protected static KeyVaultDetailResponse getKeyVaultWithStats(String keyVaultId) throws DAOException {
		Connection c = null;
		try {
			c = RDBMSDataSource.getConnection();
			// Read from the cache before the counts, so an unknown id fails with
			// NoDataFoundException before any count query runs.
			KeyVaultVO keyVault = KeyVaultWorker.getKeyVault(keyVaultId);
			KeyVaultStatisticsVO stats = getKeyStatistics(c, keyVaultId);
			return new KeyVaultDetailResponse(keyVault, stats);
		} finally {
			RDBMSDataSource.closeConnection(c);
		}
	}

	protected static void deleteKeyVault(UserSession loggedUser, KeyVaultVO keyVaultVO) throws DAOException {
		// Only USER vaults may be deleted, and this check runs before any connection is opened.
		if (keyVaultVO.getType() != KeyVaultType.USER)
			throw new DAOException("Not allowed to delete System Key Vaults");
		Connection connection = null;
		try {
			// This connection runs one non-auto-commit transaction, like the one in saveKeyVault.
			connection = RDBMSDataSource.getConnection(false);
			KeyVaultDAO.deleteKeyVault(connection, keyVaultVO.getId());
			// The deleted vault is passed as the new value, and no diff is built for a delete.
			insertAdminLogKeyVaultEntry(loggedUser, connection, AdminActionType.DELETE, keyVaultVO, null);
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.KEY_VAULT_CACHE);
	}

	public static void insertAdminLogKeyVaultEntry(UserSession loggedUser, Connection connection, AdminActionType actionType,
			KeyVaultVO newKeyVault, KeyVaultVO originalKeyVault) throws DAOException {
		List adminLogList = null;
		// Only updates get a field-by-field comparison of new against original; ADD and DELETE
		// entries are logged with a null list.
		if (actionType == AdminActionType.UPDATE) {
			adminLogList = Comparator.compareKeyVaults(newKeyVault, originalKeyVault);
		}
		AdminLogKeyVaultWorker worker = new AdminLogKeyVaultWorker(actionType, newKeyVault, loggedUser);
		worker.logEvent(connection, adminLogList, loggedUser.getLocale());
	}

	/**
	 * Reloads the cache on the caller's thread; load failures are logged inside refresh and not
	 * rethrown.
	 */
	public static void refreshKeyVaultCache() {
		KeyVaultCache.getInstance().refresh();
	}

}
