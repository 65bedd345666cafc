package com.evtenia.ga.data.db.kms.pgp;

import com.evtenia.dpa.dao.DAOException;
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
}
