/*
 * Exposes key vault operations as public static methods, each passing its arguments straight to
 * the matching package-level method of KeyVaultController and returning its result unchanged.
 * Saves and deletes go through the controller's transactional path and then trigger a cache
 * refresh. Most lookups are answered from the in-memory KeyVaultCache, while the
 * list-with-statistics, detail-with-statistics and domain-association calls read the database
 * directly.
 */
package com.evtenia.ga.core.kms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.util.List;

public class KeyVaultAPI {
	public static final String SYSTEM_KEY_VAULT_ID = "7ad62dc6-56e4-57bb-218f-349ed1097ad9";
	public static final String DEFAULT_KEY_VAULT_ID = "cd7f043e-2cf7-ed26-6af5-2e500c1a0e7f";

	public static void saveKeyVault(UserSession session, KeyVaultVO keyVault) throws DAOException {
		KeyVaultController.saveKeyVault(session, keyVault);
	}

	/**
	 * Unlike the single-domain overload below, this one queries the database and adds per-vault
	 * key counts instead of reading the cache.
	 */
	public static KeyVaultListResponse getKeyVaults(List<DomainVO> user) {
		return KeyVaultController.getKeyVaults(user);
	}

	public static List<KeyVaultVO> getKeyVaults(DomainVO domain) {
		return KeyVaultController.getKeyVaults(domain);
	}

	public static List<KeyVaultVO> findKeyVaults(DomainVO domain, String term) throws DAOException {
		return KeyVaultController.findKeyVaults(domain, term);
	}

	public static KeyVaultVO findKeyVault(int domainId, String name) throws DAOException {
		return KeyVaultController.findKeyVault(domainId, name);
	}

	public static KeyVaultVO findKeyVaultByName(String name) throws DAOException {
		return KeyVaultController.findKeyVaultByName(name);
	}

	/**
	 * Returns the vaults the DAO yields for the USER type, read from the database rather than the
	 * cache.
	 */
	public static List<KeyVaultVO> getKeyVaultsForDomainAssociation() throws DAOException {
		return KeyVaultController.getKeyVaultsForDomainAssociation();
	}

	public static String getKeyVaultName(String id) throws DAOException {
		return KeyVaultController.getKeyVaultName(id);
	}

	public static KeyVaultVO getKeyVault(String id) throws DAOException {
		return KeyVaultController.getKeyVault(id);
	}

	public static KeyVaultDetailResponse getKeyVaultWithStats(String id) throws DAOException {
		return KeyVaultController.getKeyVaultWithStats(id);
	}

	public static void deleteKeyVault(UserSession session, KeyVaultVO keyVaultVO) throws DAOException {
		KeyVaultController.deleteKeyVault(session, keyVaultVO);
	}

	/**
	 * Reloads every vault from the database on the calling thread, unlike the dispatcher-driven
	 * refresh that follows save and delete.
	 */
	public static void refreshKeyVaultCache() throws DAOException {
		KeyVaultController.refreshKeyVaultCache();
	}

}
