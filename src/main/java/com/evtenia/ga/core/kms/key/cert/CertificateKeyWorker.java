/*
 * Writes certificate keys to the database and records each one in the admin log.
 * insertCertificates holds the shared key-ID lock from KMSUniqueIDWorker while it assigns fresh
 * IDs and inserts, so ID checks and inserts don't interleave with other holders of that lock; each
 * inserted key then gets an ADD log entry. createVO and getCertVOFromKey build the value objects
 * those inserts take, and getCertVOFromKey first packs a private key and chain into key pair store
 * bytes through CertificateKeyUtilities.
 */
package com.evtenia.ga.core.kms.key.cert;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogCertificateKeyWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.core.kms.key.KMSUniqueIDWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.security.crypto.x509.CertificateInfo;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateKeyWorker {
	private static final Logger LOGGER = LoggerFactory.getLogger(CertificateKeyWorker.class);

	public static void insertCertificates(Connection con, List<CertificateKeyVO> keys, UserSession session) throws DAOException {
		Lock keyLock = null;
		try {
			// The lock is held for the whole batch because getUniqueUUID only checks the tables,
			// and the ID must stay unused until the insert right after it.
			keyLock = KMSUniqueIDWorker.getUniqueKeyLock();
			keyLock.lock();
			for(CertificateKeyVO key : keys) {
				// Subject and issuer are cut to 128 characters before the insert; the name is not.
				key.setSubject(getShortenedField(key.getSubject()));
				key.setIssuer(getShortenedField(key.getIssuer()));
				key.setName(key.getName());
				// Any ID already on the VO is overwritten.
				key.setId(KMSUniqueIDWorker.getUniqueUUID(con));
				CertificateKeyDAO.insertCertificate(con, key);
				// Logged with no previous value, so no difference list is computed.
				insertAdminLogKeyVaultEntry(session, con, AdminActionType.ADD, key, null);
			}
		}finally {
			// The null check covers getUniqueKeyLock throwing before any lock was obtained.
			if(keyLock != null)
				keyLock.unlock();
		}
	}

	public static void insertAdminLogKeyVaultEntry(UserSession userSession, Connection con, AdminActionType adminActionType,
			CertificateKeyVO current, CertificateKeyVO previous) throws DAOException {
		String keyVaultName = KeyVaultWorker.getKeyVaultName(current.getVaultId());
		List<DifferenceResult> changes = null;
		// Differences are computed only for UPDATE, which needs previous; for any other action
		// changes stays null and previous is ignored.
		if(adminActionType == AdminActionType.UPDATE)
			changes = Comparator.compareCertificateKeys(current, previous);
		AdminLogCertificateKeyWorker adminLogCertificateKeyWorker = new AdminLogCertificateKeyWorker(adminActionType, current, keyVaultName, userSession);
		// userSession must not be null, since its locale is read here.
		adminLogCertificateKeyWorker.logEvent(con, changes, userSession.getLocale());
	}
	
	public static CertificateKeyVO createVO(String friendlyName, CertificateInfo certInfo, byte[] bytes, 
			KeyVaultKeyType keyVaultKeyType, String keyVaultId, String password, boolean isPasswordStored, String userName) throws CryptoException {
		CertificateKeyVO certificateKeyVO = new CertificateKeyVO();
		certificateKeyVO.setName(friendlyName);
		certificateKeyVO.setKeyType(keyVaultKeyType);
		// Expiry comes from the certificate's validUntil as a Timestamp; the id is left unset for
		// insertCertificates to assign.
		certificateKeyVO.setExpiresOn(new Timestamp(certInfo.getValidUntil().getTime()));
		certificateKeyVO.setVaultId(keyVaultId);
		certificateKeyVO.setKeyBytes(bytes);
		certificateKeyVO.setKeySize(certInfo.getKeySize());
		certificateKeyVO.setAlgorithm(certInfo.getKeyType());
		certificateKeyVO.setSubject(certInfo.getSubjectDN().getDisplayValue());
		certificateKeyVO.setIssuer(certInfo.getIssuerDN().getDisplayValue());
		certificateKeyVO.setSha1Fingerprint(certInfo.getSha1Fingerprint());
		certificateKeyVO.setSha512Fingerprint(certInfo.getSha512Fingerprint());
		certificateKeyVO.setCreatedBy(userName);
		certificateKeyVO.setModifiedBy(userName);
		// The password is kept on the VO only when isPasswordStored is true; otherwise it is
		// dropped here.
		if(isPasswordStored)
			certificateKeyVO.setPassword(password);
		return certificateKeyVO;
	}

	public static CertificateKeyVO getCertVOFromKey(PrivateKey privateKey, Certificate[] chain, String friendlyName,
			String certKeyPassword, boolean isKeyPasswordStored, UserSession session, String keyVaultId) 
					throws KeyStoreException, NoSuchAlgorithmException, CertificateException, CryptoException, IOException{
		// chain must hold at least one certificate, since chain[0] supplies the metadata; the
		// result is always typed KEY_PAIR, with the session user as creator and modifier.
		byte [] certKeyBytes = CertificateKeyUtilities.createKeyPairStore(privateKey, 
				certKeyPassword, chain);
		CertificateInfo certInfo = new CertificateInfo(chain[0]);
		return createVO(friendlyName, certInfo, 
				certKeyBytes, KeyVaultKeyType.KEY_PAIR,
				keyVaultId, certKeyPassword, isKeyPasswordStored, session.getUserName());
	}
	
	public static String getShortenedField(String friendlyName) {
		// 128 is the limit insertCertificates applies to subject and issuer.
		return StringUtilities.shorten(friendlyName, 128);
	}
}
