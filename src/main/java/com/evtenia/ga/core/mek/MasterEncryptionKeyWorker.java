/*
 * Creates master encryption keys and computes their fingerprints. One byte array, fetched by
 * reflection from an Initializer implementation, is fed into key derivation, into encrypting the
 * stored key, and into the fingerprint digest. The insert routine works on a connection the caller
 * supplies, commits it itself, and only then sends the new key to the dispatcher.
 */
package com.evtenia.ga.core.mek;

import com.evtenia.commons.Hex;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.CryptoUtilities;
import com.evtenia.commons.crypto.EncryptionKeyVO;
import com.evtenia.commons.crypto.Initializer;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogMasterEncryptionKeyWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyDAO;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyType;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyVO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;

public class MasterEncryptionKeyWorker {
	/**
	 * Loads and instantiates the Initializer implementation by class name on every call. Any
	 * failure, such as a missing class or one that is not an Initializer, is rethrown as
	 * CryptoException.
	 */
	public static byte[] getBytes() throws CryptoException {
		Initializer couriAI;
		try {
			couriAI = (Initializer) Class.forName("com.evtenia.kt.InitializationImplementation").newInstance();
			return couriAI.getBytes();
		} catch(Exception e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}
	
	/**
	 * Internal keys are derived from source and stored encrypted, along with a fingerprint of the
	 * plaintext key. Other types store source as a classpath and are added to AESEncryptor
	 * directly. The row is inserted before validation, so a validation failure throws before the
	 * commit and the caller's rollback discards the row. The admin log shares the connection and
	 * the commit.
	 */
	public static void insertMasterEncryptionKey(Connection conn, UserSession userSession, String alias, String source, MasterEncryptionKeyType type, String userId) throws Exception {
		MasterEncryptionKeyVO vo = new MasterEncryptionKeyVO();
		vo.setAlias(StringUtilities.safeTrim(alias));
		vo.setType(type);
		byte[] masterKey = null;
		String fingerprint = null;
		if(type == MasterEncryptionKeyType.INTERNAL) {
			masterKey = createPBEKey(source);
			byte[] fx32 = getBytes();
			byte[] mekToPersist = AESEncryptor.getInstance().encryptMEK(masterKey, fx32);
			vo.setEncryptedMEK(mekToPersist);
			fingerprint = generateFingerprint(masterKey);
			vo.setFingerprint(fingerprint);
		}else {
			vo.setClasspath(source);
		}
		
		vo.setCreatedBy(userId);
		
		MasterEncryptionKeyDAO.insertMasterEncryptionKey(conn, vo);
		WorkerResponse wresp = null;
		EncryptionKeyVO key = null;
		if(type == MasterEncryptionKeyType.INTERNAL) {
			key = new EncryptionKeyVO(vo.getAlias(), masterKey);
			wresp = SystemWorkerDispatcher.validateMasterEncryptionKey(key, fingerprint);
		}else {
			key = new EncryptionKeyVO(vo.getAlias(), source);
			AESEncryptor.getInstance().addMasterKey(key);
		}
		// Only the internal path sets wresp, so this check never throws for other key types.
		if(wresp != null && wresp.getException() != null) {
			throw new CryptoException(wresp.getException().getMessage(), wresp.getException());
		}
		insertAdminLogMasterEncryptionKeyEntry(userSession, conn, AdminActionType.ADD, vo);
		RDBMSDataSource.commit(conn);
		// Runs only after the commit succeeds, so the dispatcher never receives a key whose row
		// was rolled back.
		SystemWorkerDispatcher.updateMasterEncryptionKey(key);
	}
	
	private static byte[] createPBEKey(String source) throws DAOException {
		try {
			// Derives the key from the source text and the getBytes value. Any derivation error
			// becomes DAOException.
			return CryptoUtilities.generateKey(source, 9535, getBytes());
		} catch (NoSuchAlgorithmException | InvalidKeySpecException | CryptoException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}
	
	/**
	 * Digests the getBytes value and then the input with SHA-512 from the configured provider, so
	 * equal inputs give equal fingerprints only while getBytes returns the same bytes.
	 */
	protected static String generateFingerprint(byte[] input) throws NoSuchAlgorithmException, NoSuchProviderException, CryptoException {
		MessageDigest md = MessageDigest.getInstance("SHA-512", SystemInfo.getProviderName());
		md.update(getBytes());
		// The regex adds a colon after every pair of hex digits except the last pair. For example,
		// ab12cd becomes ab:12:cd, and a 64-byte digest gives 128 digits plus 63 colons.
		return Hex.encode(md.digest(input)).replaceAll("..(?!$)", "$0:");
	}
	
	protected static void insertAdminLogMasterEncryptionKeyEntry(UserSession session, Connection conn, AdminActionType actionType, MasterEncryptionKeyVO vo) throws DAOException {
		AdminLogMasterEncryptionKeyWorker log = new AdminLogMasterEncryptionKeyWorker(actionType, vo, session);
		log.logEvent(conn, session.getLocale());
	}
}
