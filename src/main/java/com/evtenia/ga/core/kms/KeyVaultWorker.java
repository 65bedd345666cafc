/*
 * Answers key vault lookups from the in-memory KeyVaultCache without touching the database.
 * Lookups by id, by exact name ignoring case, and by name substring within a domain each scan the
 * cached collection, and list results are sorted by name ignoring case. A missing vault surfaces
 * as NoDataFoundException, except in the Optional-returning lookup and the id-to-name map.
 */
package com.evtenia.ga.core.kms;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KeyVaultWorker {

	/**
	 * Orders by lowercased name, so "alpha" sorts before "Beta" even though 'B' comes before 'a'
	 * in plain string order.
	 */
	private static Comparator<KeyVaultVO> vaultSorter = new Comparator<KeyVaultVO>() {
		@Override
		public int compare(KeyVaultVO descriptor1, KeyVaultVO descriptor2) {
			return (descriptor1.getName().toLowerCase()).compareTo(descriptor2.getName().toLowerCase());
		}
	};

	public static String getKeyVaultName(String keyVaultId) throws NoDataFoundException {
		return getKeyVault(keyVaultId).getName();
	}

	public static KeyVaultVO getKeyVault(String keyVaultId) throws NoDataFoundException {
		// The cache holds only what its last successful load read, so a vault saved since then is
		// not found until the cache has been refreshed.
		KeyVaultVO keyVault = getCache().getKeyVault(keyVaultId);
		if (keyVault == null) {
			throw new NoDataFoundException("No Key Vault Found");
		}
		return keyVault;
	}

	public static List<KeyVaultVO> getKeyVaults(DomainVO domainvo) {
		Collection<KeyVaultVO> keyVaults = getCache().getKeyVaults();
		List<KeyVaultVO> vaultList = new ArrayList<KeyVaultVO>();
		for (KeyVaultVO keyVaultVo : keyVaults) {
			// Domain membership uses contains on the vault's domain collection, so it depends on
			// DomainVO's equality.
			if (keyVaultVo.getDomains().contains(domainvo)) {
				vaultList.add(keyVaultVo);
			}
		}
		vaultList.sort(vaultSorter);
		return vaultList;
	}

	public static KeyVaultVO findKeyVault(int domainId, String name) throws NoDataFoundException {
		Collection<KeyVaultVO> keyVaults = getCache().getKeyVaults();
		String localName = name.toLowerCase();
		for (KeyVaultVO keyVault : keyVaults) {
			// The first vault whose name matches decides the result: if it is not linked to
			// domainId, the method throws without checking any other vault of the same name.
			if (keyVault.getName().toLowerCase().equals(localName)) {
				for (DomainVO d : keyVault.getDomains()) {
					if (d.getId() == domainId)
						return keyVault;
				}
				throw new NoDataFoundException("No Key Vault Found");
			}
		}
		throw new NoDataFoundException("No Key Vault Found");
	}

	public static List<KeyVaultVO> findKeyVaults(DomainVO domainVO, String term) {
		Collection<KeyVaultVO> keyVaults = getCache().getKeyVaults();
		List<KeyVaultVO> vaultList = new ArrayList<KeyVaultVO>(keyVaults.size());
		// An empty term is contained in every name, so it returns all vaults of the domain,
		// sorted.
		String localTerm = term.toLowerCase();
		for (KeyVaultVO keyVaultVo : keyVaults) {
			if (keyVaultVo.getName().toLowerCase().contains(localTerm) && keyVaultVo.getDomains().contains(domainVO)) {
				vaultList.add(keyVaultVo);
			}
		}
		vaultList.sort(vaultSorter);
		return vaultList;
	}

	private static KeyVaultCache getCache() {
		return KeyVaultCache.getInstance();
	}

	@Deprecated
	public static KeyVaultVO findKeyVaultByName(String name) throws NoDataFoundException {
		Collection<KeyVaultVO> keyVaults = getCache().getKeyVaults();
		String localName = name.toLowerCase();
		for (KeyVaultVO keyVault : keyVaults) {
			if (keyVault.getName().toLowerCase().equals(localName)) {
				return keyVault;
			}
		}
		throw new NoDataFoundException("No Key Vault Found");
	}

	/**
	 * Uses the same case-insensitive exact-name match as findKeyVaultByName, but a miss gives
	 * Optional.empty instead of an exception.
	 */
	public static Optional<KeyVaultVO> findKeyVault(String name) {
		Collection<KeyVaultVO> keyVaults = getCache().getKeyVaults();
		String localName = name.toLowerCase();
		for (KeyVaultVO keyVault : keyVaults) {
			if (keyVault.getName().toLowerCase().equals(localName)) {
				return Optional.of(keyVault);
			}
		}
		return Optional.empty();
	}

	/**
	 * Maps each cached vault id to its name; an empty cache gives an empty map.
	 */
	public static Map<String, String> getKeyVaultNameMap() {
		Collection<KeyVaultVO> keyVaults = getCache().getKeyVaults();
		Map<String, String> nameMap = new HashMap<String, String>();
		for (KeyVaultVO keyVaultVo : keyVaults) {
			nameMap.put(keyVaultVo.getId(), keyVaultVo.getName());
		}
		return nameMap;
	}

}
