/*
 * Static entry points for master encryption keys that forward every call unchanged to the
 * package's controller, which opens and closes the database connections and handles the
 * transaction. Code outside the package goes through these methods because the controller's
 * methods are protected.
 */
package com.evtenia.ga.core.mek;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyType;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyVO;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;

public class MasterEncryptionKeyAPI {

	/**
	 * Stores the key and then saves the registration key again. If the worker fails, the
	 * controller rolls back and reports DAOException.
	 */
	public static void insertMasterEncryptionKey(UserSession session, String alias, String source, MasterEncryptionKeyType type, String userID) throws DAOException {
		MasterEncryptionKeyController.insertMasterEncryptionKey(session, alias, source, type, userID);
	}
	
	public static MasterEncryptionKeyVO findMasterKey(String alias) throws DAOException {
		return MasterEncryptionKeyController.findMasterKey(alias);
	}
	
	public static List<MasterEncryptionKeyVO> getMasterEncryptionKeys(boolean includeInternalKey) throws DAOException {
		return MasterEncryptionKeyController.getMasterEncryptionKeys(includeInternalKey);
	}
	
	public static boolean masterEncryptionKeyExists(String alias) throws DAOException {
		return MasterEncryptionKeyController.masterEncryptionKeyExists(alias);
	}
	
	public static String generateFingerprint(byte[] secretBytes) throws NoSuchAlgorithmException, NoSuchProviderException, CryptoException {
		return MasterEncryptionKeyController.generateFingerprint(secretBytes);
	}
	
	/**
	 * Returns the aliases of internal keys whose stored fingerprint no longer matches a freshly
	 * computed one. An empty list means every internal key matched.
	 */
	public static List<String> validatKeys() throws DAOException {
		return MasterEncryptionKeyController.validateKeys();
	}

	public static int internalMasterEncryptionKeyCount() throws DAOException {
		return MasterEncryptionKeyController.internalMasterEncryptionKeyCount();
	}

}
