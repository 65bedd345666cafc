package com.evtenia.ga.data.db.kms.pgp;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

/**
 * Static facade over PGPKeyDAOImpl: every method takes the caller's Connection and forwards to
 * it, so transaction scope and closing stay with the caller.
 */
public class PGPKeyDAO {

	/**
	 * Returns true if no PGP key has the given key id yet.
	 */
	public static boolean isKeyUnique(Connection connection, String keyId) throws DAOException {
		return PGPKeyDAOImpl.isKeyUnique(connection, keyId);
	}

	/**
	 * Counts the keys of one vault; vaultId is forwarded unchanged.
	 */
	public static int getKeyCount(Connection connection, String vaultId) throws DAOException {
		return PGPKeyDAOImpl.getKeyCount(connection, vaultId);
	}

	/**
	 * Returns the keys of the given vaults that expire from fromDate (inclusive) to toDate
	 * (exclusive).
	 */
	public static List<PGPKeyVO> getExpiringKeys(Connection connection, Date fromDate, Date toDate, List<KeyVaultVO> vaults) throws DAOException {
		return PGPKeyDAOImpl.getExpiringKeys(connection, fromDate, toDate, vaults);
	}

	public static void insert(Connection connection, PGPKeyVO vo) throws DAOException {
		PGPKeyDAOImpl.insert(connection, vo);
	}

	public static void update(Connection connection, PGPKeyVO vo) throws DAOException {
		PGPKeyDAOImpl.update(connection, vo);
	}

	/**
	 * Returns the int that PGPKeyDAOImpl.delete gives back for the list.
	 */
	public static int delete(Connection connection, List<PGPKeyVO> vos) throws DAOException {
		return PGPKeyDAOImpl.delete(connection, vos);
	}

	/**
	 * keyId is the key's own id, not its PGP key id; the three-argument overload below looks up by
	 * PGP key id within a vault.
	 */
	public static PGPKeyVO getDetails(Connection connection, String keyId) throws DAOException {
		return PGPKeyDAOImpl.getDetails(connection, keyId);
	}

	/**
	 * Looks up by vault, key name and vault key type together.
	 */
	public static PGPKeyVO getDetails(Connection connection, String vaultId, String keyName, KeyVaultKeyType type) throws DAOException {
		return PGPKeyDAOImpl.getDetails(connection, vaultId, keyName, type);
	}

	public static PGPKeyVO getDetails(Connection connection, String vaultId, String pgpKeyId) throws DAOException {
		return PGPKeyDAOImpl.getDetails(connection, vaultId, pgpKeyId);
	}

	public static List<PGPKeyVO> getKeys(Connection connection, String vaultId) throws DAOException {
		return PGPKeyDAOImpl.getKeys(connection, vaultId);
	}

	/**
	 * offset and count select a single page, and sortOrder and sortBy are passed on unchanged.
	 */
	public static List<PGPKeyVO> getKeys(Connection connection, String vaultId, int offset, int count, String sortOrder, String sortBy) throws DAOException {
		return PGPKeyDAOImpl.getKeys(connection, vaultId, offset, count, sortOrder, sortBy);
	}

	public static List<PGPKeyVO> getKeysWithPassword(Connection connection, String vaultId) throws DAOException {
		return PGPKeyDAOImpl.getKeysWithPassword(connection, vaultId);
	}

	/**
	 * Because types is varargs, calling this with no types forwards an empty array, not null.
	 */
	public static List<PGPKeyVO> findKeys(Connection connection, String vaultId, String keyName, KeyVaultKeyType... types) throws DAOException {
		return PGPKeyDAOImpl.findKeys(connection, vaultId, keyName, types);
	}

	public static PGPKeyVO findKey(Connection connection, String vaultId, String keyName) throws DAOException {
		return PGPKeyDAOImpl.findKey(connection, vaultId, keyName);
	}

	/**
	 * Returns one page of the filtered keys; searchCount with the same vault and filters gives the
	 * total for paging.
	 */
	public static List<PGPKeyVO> search(Connection connection, String vaultId, List<BaseFilter> filters, int offset, int count, String sortOrder, String sortBy) throws DAOException {
		return PGPKeyDAOImpl.search(connection, vaultId, filters, offset, count, sortOrder, sortBy);
	}

	public static int searchCount(Connection connection, String vaultId, List<BaseFilter> filters) throws DAOException {
		return PGPKeyDAOImpl.searchCount(connection, vaultId, filters);
	}

	public static boolean doesKeyNameExist(Connection connection, String vaultId, String keyName) throws DAOException {
		return PGPKeyDAOImpl.doesKeyNameExist(connection, vaultId, keyName);
	}

	/**
	 * Stores the encoded public or secret key ring of a key.
	 */
	public static void insertKeyBytes(Connection connection, String keyId, PGPKeyType type, byte[] keyBytes) throws DAOException {
		PGPKeyDAOImpl.insertKeyBytes(connection, keyId, type, keyBytes);
	}

	/**
	 * Returns the encoded public or secret key ring of a key; NoDataFoundException if it has none of that type.
	 */
	public static byte[] getKeyBytes(Connection connection, String keyId, PGPKeyType type) throws DAOException {
		return PGPKeyDAOImpl.getKeyBytes(connection, keyId, type);
	}

	/**
	 * Unlike insertKeyBytes and getKeyBytes, this takes no PGPKeyType; only keyId is passed on.
	 */
	public static void deleteKeyBytes(Connection connection, String keyId) throws DAOException {
		PGPKeyDAOImpl.deleteKeyBytes(connection, keyId);
	}
}
