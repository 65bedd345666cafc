/*
 * Static front for fingerprint storage that forwards each call unchanged to AS4FingerprintDAOImpl.
 * The caller supplies the Connection and keeps ownership of it and of any transaction.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;

/**
 * Data Access Object for AS4 Fingerprints.
 *
 */
public class AS4FingerprintDAO
{
	/**
	 * An integrity violation during the insert, such as a duplicate, reaches the caller as
	 * AS4FingerprintDataIntegrityException.
	 */
	public static void insertFingerprint(Connection conn, String fingerprint, int userId) throws DAOException
	{
		AS4FingerprintDAOImpl.insertFingerprint(conn, fingerprint, userId);
	}
	
	public static void deleteFingerprint(Connection conn, int userId) throws DAOException
	{
		AS4FingerprintDAOImpl.deleteFingerprint(conn, userId);
	}
	
	/**
	 * @returns null if not found
	 * @throws DAOException
	 */
	public static String getFingerprint(Connection conn, int userId) throws DAOException
	{
		return AS4FingerprintDAOImpl.getFingerprint(conn, userId);
	}
}
