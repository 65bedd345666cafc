/*
 * Static facade for certificate key records that works through a JDBC Connection the caller
 * supplies. Every method hands its arguments to CertificateKeyDAOImpl and adds at most a small
 * adaptation of its own. The caller owns the connection, so any transaction around a series of
 * calls is the caller's to manage. Single deletion goes through the list deletion, the deprecated
 * find turns an empty Optional into NoDataFoundException, and the expiry query returns early when
 * the vault list is empty.
 */
package com.evtenia.ga.data.db.kms.cert;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.cert.CertificateKeySearchRequest;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.maverick.util.Arrays;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * The class holds no state and every member is static, so calls from different callers share
 * nothing here beyond what the implementation does with the connection each one passes.
 */
public class CertificateKeyDAO {

	/**
	 * None of these column-name strings is read inside this class; they are public only for use by
	 * other code.
	 */
	public static final String COLUMN_NAME = "key_name";
	public static final String COLUMN_NAME_LC = "key_name_lc";
	public static final String COLUMN_KEY_TYPE = "key_type";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_KEY_SIZE = "key_size";
	public static final String COLUMN_ALGORITHM = "algorithm";
	public static final String COLUMN_PASSWORD = "key_password";
	public static final String COLUMN_SUBJECT = "subject";
	public static final String COLUMN_ISSUER = "issuer";
	public static final String COLUMN_EXPIRES_ON = "expires_on";
	public static final String COLUMN_SHA1_FINGERPRINT = "sha1_fingerprint";
	public static final String COLUMN_SHA512_FINGERPRINT = "sha512_fingerprint";
	public static final String COLUMN_CREATED_BY = "created_by";
	public static final String COLUMN_CREATED_ON = "created_on";
	public static final String COLUMN_MODIFIED_BY = "modified_by";
	public static final String COLUMN_MODIFIED_ON = "modified_on";

	public static void insertCertificate(Connection connection, CertificateKeyVO certificateVO) throws DAOException {
		CertificateKeyDAOImpl.insertCertificate(connection, certificateVO);
	}

	public static void updateCertificate(Connection connection, CertificateKeyVO certificateVO) throws DAOException {
		CertificateKeyDAOImpl.updateCertificate(connection, certificateVO);
	}

	public static List<CertificateKeyVO> getCertificates(Connection connection) throws DAOException {
		return CertificateKeyDAOImpl.getCertificates(connection);
	}

	public static List<CertificateKeyVO> getCertificates(Connection connection, List<String> keyVaultIds) throws DAOException {
		return CertificateKeyDAOImpl.getCertificates(connection, keyVaultIds);
	}

	public static List<CertificateKeyVO> getCertificates(Connection connection, String keyVaultId, KeyVaultKeyType kvKeyType) throws DAOException {
		return CertificateKeyDAOImpl.getCertificates(connection, keyVaultId, kvKeyType);
	}

	public static List<CertificateKeyVO> getCertificates(Connection connection, CertificateKeySearchRequest certificateKeySearchRequest) throws DAOException {
		return CertificateKeyDAOImpl.getCertificates(connection, certificateKeySearchRequest);
	}

	/**
	 * Takes the same search request type as the search overload of getCertificates, but returns an
	 * int instead of the list.
	 */
	public static int getCertificateCount(Connection connection, CertificateKeySearchRequest certificateKeySearchRequest) throws DAOException {
		return CertificateKeyDAOImpl.getCertificateCount(connection, certificateKeySearchRequest);
	}

	/**
	 * Looks up by key id; the overload below looks up by name within a key vault.
	 */
	public static CertificateKeyVO getCertificate(Connection connection, String keyId) throws DAOException {
		return CertificateKeyDAOImpl.getCertificate(connection, keyId);
	}

	public static int deleteCertificate(Connection connection, CertificateKeyVO certificateVO) throws DAOException {
		// Wraps the single value object in a one-element list and returns whatever count the list
		// deletion returns. The simple name Arrays refers to the imported com.maverick.util class,
		// not java.util.Arrays.
		return CertificateKeyDAOImpl.deleteCertificates(connection, Arrays.asList(new CertificateKeyVO[]{certificateVO}));
	}

	public static int deleteCertificates(Connection connection, List<CertificateKeyVO> certificateKeyVOList) throws DAOException {
		return CertificateKeyDAOImpl.deleteCertificates(connection, certificateKeyVOList);
	}

	/**
	 * Unlike doesKeyNameExist, this check receives only the name and no key vault id.
	 */
	public static boolean isKeyUnique(Connection connection, String keyName) throws DAOException {
		return CertificateKeyDAOImpl.isKeyUnique(connection, keyName);
	}

	public static void importCAReply(Connection connection, CertificateKeyVO certificateVO) throws DAOException {
		CertificateKeyDAOImpl.importCAReply(connection, certificateVO);
	}

	/**
	 * @deprecated
	 * use the findKey() and throw if not found
	 */
	@Deprecated
	public static CertificateKeyVO find(Connection connection, String keyVaultId, String keyName, KeyVaultKeyType... keyTypes) throws DAOException {
		// The message lists the name and the types through java.util.Arrays.toString, which is
		// fully qualified because the simple name Arrays is already taken by the import. If no
		// types are passed, the types part of the message shows as "[]".
		return CertificateKeyDAOImpl.find(connection, keyVaultId, keyName, keyTypes)
				.orElseThrow(() -> new NoDataFoundException("Certificate key not found for Name: " + keyName + " and type: " + java.util.Arrays.toString(keyTypes)));
	}

	/**
	 * Passes back the same Optional that find in the implementation returns, so the caller decides
	 * how to handle a missing key instead of receiving an exception.
	 */
	public static Optional<CertificateKeyVO> findKey(Connection connection, String keyVaultId, String keyName, KeyVaultKeyType... keyTypes) throws DAOException {
		return CertificateKeyDAOImpl.find(connection, keyVaultId, keyName, keyTypes);
	}

	public static List<CertificateKeyVO> findKeys(Connection connection, String keyVaultId, String keyName, KeyVaultKeyType... keyTypes) throws DAOException {
		return CertificateKeyDAOImpl.findKeys(connection, keyVaultId, keyName, keyTypes);
	}

	public static boolean doesKeyNameExist(Connection connection, String keyVaultId, String keyName) throws DAOException {
		return CertificateKeyDAOImpl.doesKeyNameExist(connection, keyVaultId, keyName);
	}

	public static void setPassword(Connection connection, CertificateKeyVO ckVO) throws DAOException {
		CertificateKeyDAOImpl.setPassword(connection, ckVO);
	}

	/**
	 * Here the name comes before the vault id, while find, findKey and findKeys take the vault id
	 * first. Both are Strings, so swapping them still compiles.
	 */
	public static CertificateKeyVO getCertificate(Connection connection, String keyName, String keyVaultId) throws DAOException {
		return CertificateKeyDAOImpl.getCertificate(connection, keyName, keyVaultId);
	}

	public static CertificateKeyVO getCertificateBySHA1Fingerprint(Connection connection, String keyVaultId, String sha1Fingerprint) throws DAOException {
		return CertificateKeyDAOImpl.getCertificateBySHA1Fingerprint(connection, keyVaultId, sha1Fingerprint);
	}

	public static boolean verifySHA1FingerprintExists(Connection connection, String keyVaultId, String sha1Fingerprint) throws DAOException {
		return CertificateKeyDAOImpl.verifySHA1FingerprintExists(connection, keyVaultId, sha1Fingerprint);
	}

	public static List<CertificateKeyVO> getExpiringCertificates(Connection connection, Date from, Date until, List<KeyVaultVO> keyVaultVOList) throws DAOException {
		// An empty vault list never reaches the implementation. A null list throws
		// NullPointerException at this call.
		if (!keyVaultVOList.isEmpty()) {
			return CertificateKeyDAOImpl.getExpiringCertificates(connection, from, until, keyVaultVOList);
		}
		// Returns a new, mutable, empty ArrayList for each call rather than a shared empty list.
		return new ArrayList<>(0);
	}
}
