package com.evtenia.ga.core.kms.key.pgp;

import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.AlgorithmNotSupportedException;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyPairGenerator;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPExportUtilities;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogPGPKeyWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.comparator.PGPKeyComparator;
import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.exception.MessageType;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.core.kms.key.KMSUniqueIDWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyDAO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.admin.kms.pgp.PGPKeyMessage;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OpenPGP keys of the key vaults. A key is one row (name, type, master key id, algorithms,
 * the passphrase when it is stored) with its encoded public key ring and, for a key pair, its
 * encoded secret key ring. Keys are key pairs or public keys; a secret key ring imported without
 * its public ring is stored as a key pair with the public ring taken from it.
 */
public class PGPKeyController
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PGPKeyController.class);

	private static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.kms.PGPKeys";

	/**
	 * Creates a key pair as the request asks and stores it in the request's vault.
	 * 
	 * @throws AlgorithmNotSupportedException when an algorithm of the request is unknown or not
	 *         allowed in FIPS mode
	 * @throws DataIntegrityException when the vault already has a key of the name
	 */
	protected static void createKeyPair(PGPKeyPairRequest request, UserSession session)
		throws DAOException, AlgorithmNotSupportedException
	{
		// FIPS mode is read once, so every check below uses the same setting.
		boolean fipsMode = SystemInfo.isFipsMode();
		PGPAsymmetricAlgorithms master = PGPAsymmetricAlgorithms.parseByCode(request.getMasterKeyAlgorithmName());
		// The master key must use a signing algorithm, and the sub key an encryption algorithm
		// allowed in the current mode.
		if (master == null || !PGPAsymmetricAlgorithms.getSigningAlgorithms().contains(master))
			throw new AlgorithmNotSupportedException(getAlgorithmMessage(request.getMasterKeyAlgorithmName(), session));
		PGPAsymmetricAlgorithms sub = PGPAsymmetricAlgorithms.parseByCode(request.getSubKeyAlgorithmName());
		if (sub == null || !PGPAsymmetricAlgorithms.getEncryptionAlgorithms(fipsMode).contains(sub))
			throw new AlgorithmNotSupportedException(getAlgorithmMessage(request.getSubKeyAlgorithmName(), session));
		if (!PGPHashAlgorithms.isAlgorithmSupported(fipsMode, request.getDigestAlgorithm()))
			throw new AlgorithmNotSupportedException(getAlgorithmMessage(String.valueOf(request.getDigestAlgorithm()), session));
		// A missing list gives an empty array; a negative tag marks a name that is unknown or not
		// allowed, and rejects the whole request.
		int[] symmetricAlgorithms = new int[size(request.getEncryptionAlgorithms())];
		for (int i = 0; i < symmetricAlgorithms.length; i++)
		{
			String name = request.getEncryptionAlgorithms().get(i);
			symmetricAlgorithms[i] = PGPSymmetricAlgorithms.getAlgorithmKeyTag(fipsMode, name);
			if (symmetricAlgorithms[i] < 0)
				throw new AlgorithmNotSupportedException(getAlgorithmMessage(name, session));
		}
		int[] hashAlgorithms = new int[size(request.getHashAlgorithms())];
		for (int i = 0; i < hashAlgorithms.length; i++)
		{
			String name = request.getHashAlgorithms().get(i);
			hashAlgorithms[i] = PGPHashAlgorithms.getAlgorithmKeyTag(fipsMode, name);
			if (hashAlgorithms[i] < 0)
				throw new AlgorithmNotSupportedException(getAlgorithmMessage(name, session));
		}
		int[] compressionAlgorithms = new int[size(request.getCompressionAlgorithms())];
		for (int i = 0; i < compressionAlgorithms.length; i++)
		{
			String name = request.getCompressionAlgorithms().get(i);
			compressionAlgorithms[i] = PGPCompressionAlgorithms.getAlgorithmKeyTag(name);
			if (compressionAlgorithms[i] < 0)
				throw new AlgorithmNotSupportedException(getAlgorithmMessage(name, session));
		}
		// A missing passphrase and a missing confirmation both count as empty; the check runs
		// before any connection is opened.
		String passphrase = request.getPassphrase() == null ? "" : request.getPassphrase();
		if (!passphrase.equals(request.getConfirmPassphrase() == null ? "" : request.getConfirmPassphrase()))
			throw new DAOException(getBundleString("error.passphrase", session.getLocale()));

		Connection conn = null;
		Lock lock = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// Checked before any key is generated.
			if (PGPKeyDAO.doesKeyNameExist(conn, request.getVaultId(), request.getName()))
				throw new DataIntegrityException("A PGP key named " + request.getName() + " already exists in the key vault");

			KeyPair pair = OpenPGPKeyPairGenerator.getInstance().generateKeyringPair(master.getKeyTag(), sub.getKeyTag(),
				request.getMasterKeySize(), request.getSubKeySize(), request.getDigestAlgorithm(), request.getName(),
				request.getEmail(), passphrase.toCharArray(), 0, symmetricAlgorithms, hashAlgorithms, compressionAlgorithms);

			PGPKeyVO vo = createVO(request.getVaultId(), request.getName(), pair, session);
			// A null flag counts as not storing.
			if (Boolean.TRUE.equals(request.getStorePassphrase()))
				vo.setEncryptedPassphrase(AESEncryptor.getInstance().encrypt(passphrase));

			// The lock is held from issuing the id until the row is written, so no other caller is
			// handed the same id.
			lock = KMSUniqueIDWorker.getUniqueKeyLock();
			lock.lock();
			vo.setKeyId(KMSUniqueIDWorker.getUniqueUUID(conn));
			insert(conn, vo, pair);
			insertAdminLogEntry(session, conn, AdminActionType.ADD, vo, null);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		catch (PGPException | GeneralSecurityException | CryptoException | IOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			// Unlocked only after the commit or rollback above, so the issued id is already
			// written before another caller can be handed one.
			if (lock != null)
				lock.unlock();
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Saves the name, description and stored passphrase of a key.
	 */
	protected static void save(PGPKeyVO key, UserSession session) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// The stored row is read first so the admin log can list what changed.
			PGPKeyVO oldVO = PGPKeyDAO.getDetails(conn, key.getKeyId());
			// The modifier is set on the caller's object, which the caller sees too.
			key.setModifiedBy(session.getUserName());
			PGPKeyDAO.update(conn, key);
			insertAdminLogEntry(session, conn, AdminActionType.UPDATE, key, oldVO);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Encrypts the secret keys of a key pair with a new passphrase, after checking the current
	 * one; the new passphrase is stored or not as the request asks.
	 */
	protected static void changePassphrase(PGPKeyChangePassphraseRequest request, UserSession session) throws DAOException
	{
		// A missing new passphrase and a missing confirmation both count as empty; an empty new
		// passphrase leaves the secret keys unprotected.
		String newPassphrase = request.getNewPassphrase() == null ? "" : request.getNewPassphrase();
		if (!newPassphrase.equals(request.getConfirmNewPassphrase() == null ? "" : request.getConfirmNewPassphrase()))
			throw new DAOException(getBundleString("error.passphrase", session.getLocale()));
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			PGPKeyVO vo = PGPKeyDAO.getDetails(conn, request.getKeyId());
			// The public ring is read before the rings are deleted, so it can be written back
			// unchanged.
			byte[] publicBytes = PGPKeyDAO.getKeyBytes(conn, vo.getKeyId(), PGPKeyType.PUBLIC);
			byte[] secretBytes = PGPKeyDAO.getKeyBytes(conn, vo.getKeyId(), PGPKeyType.SECRET);
			// Checked first so a wrong passphrase gives the localized error, not the crypto
			// failure of the copy below.
			if (!isPasswordValid(secretBytes, request.getPassphrase()))
				throw new DAOException(getBundleString("error.invalidpassphrase", session.getLocale()));

			PGPSecretKeyRing ring = new PGPSecretKeyRing(secretBytes, PGPUtilities.getFingerprintCalculator());
			// With the null encryptor getEncryptor returns for an empty passphrase, the secret
			// keys are written unprotected.
			PGPSecretKeyRing changed = PGPSecretKeyRing.copyWithNewPassword(ring, getDecryptor(request.getPassphrase()),
				getEncryptor(newPassphrase));

			// Both rings are written again, as the key's stored rings are removed together.
			PGPKeyDAO.deleteKeyBytes(conn, vo.getKeyId());
			PGPKeyDAO.insertKeyBytes(conn, vo.getKeyId(), PGPKeyType.PUBLIC, publicBytes);
			PGPKeyDAO.insertKeyBytes(conn, vo.getKeyId(), PGPKeyType.SECRET, changed.getEncoded());

			// Read again to get a separate object: this copy is changed for the log, while vo
			// becomes the new row.
			PGPKeyVO oldVO = PGPKeyDAO.getDetails(conn, vo.getKeyId());
			// The old copy carries the PASS_CHANGED marker in place of its encrypted passphrase,
			// so the logged comparison is between the marker and the new value.
			oldVO.setEncryptedPassphrase(PGPKeyComparator.PASS_CHANGED);
			// Not storing clears any stored passphrase, as the old one no longer unlocks the
			// rewritten ring.
			vo.setEncryptedPassphrase(request.isStorePassphrase() ? AESEncryptor.getInstance().encrypt(newPassphrase) : null);
			vo.setModifiedBy(session.getUserName());
			PGPKeyDAO.update(conn, vo);
			insertAdminLogEntry(session, conn, AdminActionType.UPDATE, vo, oldVO);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		catch (PGPException | CryptoException | IOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Stores the passphrase of a key pair once it is seen to unlock the secret keys.
	 */
	protected static void storePassphrase(PGPKeyStorePassphraseRequest request, UserSession session) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			PGPKeyVO vo = PGPKeyDAO.getDetails(conn, request.getKeyId());
			byte[] secretBytes = PGPKeyDAO.getKeyBytes(conn, vo.getKeyId(), PGPKeyType.SECRET);
			// Only a passphrase that unlocks the master secret key is stored.
			if (!isPasswordValid(secretBytes, request.getPassphrase()))
				throw new DAOException(getBundleString("error.invalidpassphrase", session.getLocale()));
			// A second read gives a separate old copy for the log, which carries the PASS_STORED
			// marker instead of its passphrase.
			PGPKeyVO oldVO = PGPKeyDAO.getDetails(conn, vo.getKeyId());
			oldVO.setEncryptedPassphrase(PGPKeyComparator.PASS_STORED);
			vo.setEncryptedPassphrase(AESEncryptor.getInstance().encrypt(request.getPassphrase()));
			vo.setModifiedBy(session.getUserName());
			PGPKeyDAO.update(conn, vo);
			insertAdminLogEntry(session, conn, AdminActionType.UPDATE, vo, oldVO);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		catch (CryptoException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Forgets the stored passphrase of a key; the secret keys stay encrypted with it.
	 */
	protected static void removePassphrase(String keyId, UserSession session) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			PGPKeyVO vo = PGPKeyDAO.getDetails(conn, keyId);
			// Read twice so the logged old copy and the changed row are separate objects.
			PGPKeyVO oldVO = PGPKeyDAO.getDetails(conn, keyId);
			oldVO.setEncryptedPassphrase(PGPKeyComparator.PASS_REMOVED);
			vo.setEncryptedPassphrase(null);
			vo.setModifiedBy(session.getUserName());
			PGPKeyDAO.update(conn, vo);
			insertAdminLogEntry(session, conn, AdminActionType.UPDATE, vo, oldVO);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Imports the keys of an ASCII armored (or binary) key file, which may hold public key
	 * blocks and private key blocks one after the other.
	 * 
	 * @return what happened to each key: imported, or left out as the vault already holds it
	 */
	protected static List<Message> importKeysAsc(String vaultId, InputStream stream, UserSession session)
		throws DAOException
	{
		List<PGPPublicKeyRing> publicRings = new ArrayList<PGPPublicKeyRing>();
		List<PGPSecretKeyRing> secretRings = new ArrayList<PGPSecretKeyRing>();
		try
		{
			// Every ring is parsed before the database is touched, so a file that fails to parse
			// imports nothing.
			readKeyRings(IOUtils.toByteArray(stream), publicRings, secretRings);
		}
		catch (IOException | PGPException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			IOUtils.closeQuietly(stream);
		}
		// Runs after the stream is closed; a file without keys gets the noKeys error message, not
		// an exception.
		return importKeys(vaultId, publicRings, secretRings, session);
	}

	/**
	 * Imports the keys of a public key ring file and, when given, of a secret key ring file.
	 * 
	 * @param secretKey the secret key ring, or null
	 * @return what happened to each key: imported, or left out as the vault already holds it
	 */
	protected static List<Message> importKeyRing(String vaultId, InputStream publicKey, InputStream secretKey,
		UserSession session) throws DAOException
	{
		List<PGPPublicKeyRing> publicRings = new ArrayList<PGPPublicKeyRing>();
		List<PGPSecretKeyRing> secretRings = new ArrayList<PGPSecretKeyRing>();
		try
		{
			readKeyRings(IOUtils.toByteArray(publicKey), publicRings, secretRings);
			// Rings of either kind are taken from both files; importKeys pairs a secret ring with
			// the public ring of the same master key id.
			if (secretKey != null)
				readKeyRings(IOUtils.toByteArray(secretKey), publicRings, secretRings);
		}
		catch (IOException | PGPException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			IOUtils.closeQuietly(publicKey);
			IOUtils.closeQuietly(secretKey);
		}
		return importKeys(vaultId, publicRings, secretRings, session);
	}

	protected static void delete(PGPKeyVO key, UserSession session) throws DAOException
	{
		List<PGPKeyVO> keys = new ArrayList<PGPKeyVO>(1);
		keys.add(key);
		// The count of deleted keys is dropped.
		delete(keys, session);
	}

	/**
	 * Deletes the keys with their key rings and logs each, in one transaction.
	 * 
	 * @return the number of keys deleted
	 */
	protected static int delete(List<PGPKeyVO> keys, UserSession session) throws DAOException
	{
		int count = 0;
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			// Key rings, then rows, then one log entry per key, in one transaction: any failure
			// undoes the whole batch. The log entries use the given objects, not rows read back.
			for (PGPKeyVO vo : keys)
				PGPKeyDAO.deleteKeyBytes(conn, vo.getKeyId());
			count = PGPKeyDAO.delete(conn, keys);
			for (PGPKeyVO vo : keys)
				insertAdminLogEntry(session, conn, AdminActionType.DELETE, vo, null);
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		return count;
	}

	/**
	 * The keys as an ASCII armored key file: only their public keys, or their public keys
	 * followed by the secret keys of the key pairs among them.
	 */
	protected static byte[] export(List<String> keyIds, boolean publicOnly) throws DAOException
	{
		List<PGPPublicKeyRing> publicRings = new ArrayList<PGPPublicKeyRing>(keyIds.size());
		List<PGPSecretKeyRing> secretRings = new ArrayList<PGPSecretKeyRing>(keyIds.size());
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			for (String keyId : keyIds)
			{
				// Secret rings are read only for a full export; a key without a public ring adds
				// none, and a public key adds no secret ring.
				KeyPair pair = getKeyPair(conn, keyId, !publicOnly);
				if (pair.getPkr() != null)
					publicRings.add(pair.getPkr());
				if (pair.getSkr() != null)
					secretRings.add(pair.getSkr());
			}
			PGPPublicKeyRingCollection publicKeys = new PGPPublicKeyRingCollection(publicRings);
			if (publicOnly)
				return PGPExportUtilities.exportPublicKeys(publicKeys);
			return PGPExportUtilities.exportKeyPairs(new PGPSecretKeyRingCollection(secretRings), publicKeys);
		}
		catch (IOException | PGPException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static PGPKeyVO getDetails(String vaultId, String name, KeyVaultKeyType type) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPKeyDAO.getDetails(conn, vaultId, name, type);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @return the encoded public or secret key ring of the key
	 * @throws NoDataFoundException when the key has no key ring of the type
	 */
	protected static byte[] getKeyBytes(String keyId, PGPKeyType type) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPKeyDAO.getKeyBytes(conn, keyId, type);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static OpenPGPKeyEntry getMasterKeyEntry(String keyId) throws DAOException, IOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPUtilities.toKeyEntry(getKeyPair(conn, keyId, true));
		}
		catch (PGPException e)
		{
			// Rethrown as IOException to fit the declared exceptions.
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static List<OpenPGPKeyEntry> getPublicKeySubKeyEntrys(String keyId) throws DAOException, IOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPUtilities.getSubkeyEntries(getKeyPair(conn, keyId, true));
		}
		catch (PGPException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param pageIndex the number of the page, from 0
	 */
	protected static List<PGPKeyVO> getKeys(String vaultId, int pageIndex, int pageSize, String sortField, String sortOrder)
		throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			// Rows to skip: page 2 of 25 starts at row 50. The DAO takes the sort order before the
			// sort field.
			return PGPKeyDAO.getKeys(conn, vaultId, pageIndex * pageSize, pageSize, sortOrder, sortField);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param name a part of the key names to look for, or null for every key
	 * @param types the key types to look for, none for every type
	 */
	protected static List<PGPKeyVO> findKeys(String vaultId, String name, KeyVaultKeyType... types) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPKeyDAO.findKeys(conn, vaultId, name, types);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @param name the exact name of the key
	 * @throws NoDataFoundException when the vault has no key of the name
	 */
	protected static PGPKeyVO findKey(String vaultId, String name) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPKeyDAO.findKey(conn, vaultId, name);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @return the public key rings of every key of the vault
	 */
	protected static PGPPublicKeyRingCollection getPublicKeys(String vaultId) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			List<PGPPublicKeyRing> rings = new ArrayList<PGPPublicKeyRing>();
			for (PGPKeyVO vo : PGPKeyDAO.getKeys(conn, vaultId))
			{
				// Only the public ring is read; keys without one are left out.
				PGPPublicKeyRing ring = getKeyPair(conn, vo.getKeyId(), false).getPkr();
				if (ring != null)
					rings.add(ring);
			}
			return new PGPPublicKeyRingCollection(rings);
		}
		catch (IOException | PGPException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @return the public key rings of every key of the vault, the secret key rings of its key
	 *         pairs, and the stored passphrases by secret key id
	 */
	protected static PGPKeyRingResponse getPGPKeyRing(String vaultId) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			List<PGPPublicKeyRing> publicRings = new ArrayList<PGPPublicKeyRing>();
			List<PGPSecretKeyRing> secretRings = new ArrayList<PGPSecretKeyRing>();
			for (PGPKeyVO vo : PGPKeyDAO.getKeys(conn, vaultId))
			{
				KeyPair pair = getKeyPair(conn, vo.getKeyId(), true);
				if (pair.getPkr() != null)
					publicRings.add(pair.getPkr());
				if (pair.getSkr() != null)
					secretRings.add(pair.getSkr());
			}
			return new PGPKeyRingResponse(new PGPPublicKeyRingCollection(publicRings),
				new PGPSecretKeyRingCollection(secretRings), getPGPKeyRingPasswords(conn, vaultId));
		}
		catch (IOException | PGPException | CryptoException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * @return the stored passphrases of the vault's key pairs, by the id of each of their secret
	 *         keys (master key and sub keys)
	 */
	protected static Map<Long, String> getPGPKeyRingPasswords(String vaultId) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return getPGPKeyRingPasswords(conn, vaultId);
		}
		catch (IOException | PGPException | CryptoException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static int getKeyCount(String vaultId) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			return PGPKeyDAO.getKeyCount(conn, vaultId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * One page of the keys of a vault that pass the request's filters; a page beyond the last is
	 * moved back onto the last one.
	 */
	protected static PGPKeySearchResults search(PGPKeySearchRequest request) throws DAOException
	{
		List<PGPKeyVO> keys = new ArrayList<PGPKeyVO>(0);
		int count = 0;
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			count = PGPKeyDAO.searchCount(conn, request.getVaultId(), request.getFilters());
			// The corrected offset is written back into the request, so the caller sees the page
			// actually returned.
			request.setOffset(LazyDataUtilities.determineProperOffset(count, request.getItemsPerPage(), request.getOffset()));
			// With no matches the search query is skipped and the result holds an empty list.
			if (count > 0)
				keys = PGPKeyDAO.search(conn, request.getVaultId(), request.getFilters(), request.getOffset(),
					request.getItemsPerPage(), request.getSortOrder().getCode(), request.getSortColumn());
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		return new PGPKeySearchResults(count, keys);
	}

	/**
	 * @param keyBytes an encoded secret key ring
	 * @return whether the password unlocks the master secret key of the ring (any password
	 *         unlocks an unprotected key)
	 * @throws DAOException when the bytes are not a secret key ring
	 */
	protected static boolean isPasswordValid(byte[] keyBytes, String password) throws DAOException
	{
		PGPSecretKeyRing ring;
		try
		{
			ring = new PGPSecretKeyRing(keyBytes, PGPUtilities.getFingerprintCalculator());
		}
		catch (IOException | PGPException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		try
		{
			// Only the master secret key is tried; any PGPException here counts as a wrong
			// password.
			ring.getSecretKey().extractPrivateKey(getDecryptor(password));
			return true;
		}
		catch (PGPException e)
		{
			return false;
		}
	}

	/**
	 * Imports the rings grouped by master key id, under the unique key lock and in one
	 * transaction; keys the vault already holds are skipped, not replaced.
	 */
	private static List<Message> importKeys(String vaultId, List<PGPPublicKeyRing> publicRings,
		List<PGPSecretKeyRing> secretRings, UserSession session) throws DAOException
	{
		// The keys in the order they were read, each with the rings found for its master key.
		Map<Long, PGPPublicKeyRing> publicByID = new LinkedHashMap<Long, PGPPublicKeyRing>();
		Map<Long, PGPSecretKeyRing> secretByID = new LinkedHashMap<Long, PGPSecretKeyRing>();
		List<Long> ids = new ArrayList<Long>();
		for (PGPPublicKeyRing ring : publicRings)
		{
			// A ring seen twice is replaced by the later one, while its id keeps the place where
			// it was first seen.
			Long id = Long.valueOf(ring.getPublicKey().getKeyID());
			publicByID.put(id, ring);
			if (!ids.contains(id))
				ids.add(id);
		}
		for (PGPSecretKeyRing ring : secretRings)
		{
			// A secret ring is keyed by its master key id too, so it pairs with that key's public
			// ring from the same or another file.
			Long id = Long.valueOf(ring.getPublicKey().getKeyID());
			secretByID.put(id, ring);
			if (!ids.contains(id))
				ids.add(id);
		}

		List<Message> messages = new ArrayList<Message>(ids.size());
		// Nothing to import: one error message, and neither a connection nor the lock is taken.
		if (ids.isEmpty())
		{
			messages.add(new PGPKeyMessage(MessageType.ERROR, "error.import.noKeys"));
			return messages;
		}
		Connection conn = null;
		Lock lock = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);
			lock = KMSUniqueIDWorker.getUniqueKeyLock();
			lock.lock();
			for (Long id : ids)
			{
				PGPSecretKeyRing secretRing = secretByID.get(id);
				PGPPublicKeyRing publicRing = publicByID.get(id);
				// A secret ring read without its public ring still imports as a key pair, with the
				// public ring built from its own public keys.
				if (publicRing == null)
					publicRing = toPublicKeyRing(secretRing);
				KeyPair pair = new KeyPair(publicRing, secretRing);
				String hexID = PGPUtilities.toHexKeyID(id.longValue());
				// The warning's user id may be null.
				if (isKeyInVault(conn, vaultId, hexID))
				{
					messages.add(new PGPKeyMessage(MessageType.WARN, "warn.import.keyExists", hexID, getUserID(publicRing)));
					continue;
				}
				String name = getUserID(publicRing);
				// A key with no user id, or a blank one, is named by its hex key id.
				if (name == null || name.trim().isEmpty())
					name = hexID;
				// A second key of the same user gets its key id in the name, as names are unique
				// in a vault.
				if (PGPKeyDAO.doesKeyNameExist(conn, vaultId, name))
					name = name + " (" + hexID + ")";
				PGPKeyVO vo = createVO(vaultId, name, pair, session);
				vo.setKeyId(KMSUniqueIDWorker.getUniqueUUID(conn));
				insert(conn, vo, pair);
				insertAdminLogEntry(session, conn, AdminActionType.ADD, vo, null);
				messages.add(new PGPKeyMessage(MessageType.INFO, "info.import.keyImported", name, hexID));
			}
			// One commit for every key: a failure on any key rolls back the keys inserted before
			// it, and no messages are returned.
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		catch (IOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			// The lock is held for the whole import and released only after the commit or
			// rollback, so every id issued in the loop is written first.
			if (lock != null)
				lock.unlock();
			RDBMSDataSource.closeConnection(conn);
		}
		return messages;
	}

	/**
	 * Only NoDataFoundException means the key is absent; any other DAO failure propagates.
	 */
	private static boolean isKeyInVault(Connection conn, String vaultId, String hexID) throws DAOException
	{
		try
		{
			PGPKeyDAO.getDetails(conn, vaultId, hexID);
			return true;
		}
		catch (NoDataFoundException e)
		{
			return false;
		}
	}

	/**
	 * Reads every key ring of the data: binary, or one or more ASCII armored blocks.
	 */
	private static void readKeyRings(byte[] data, List<PGPPublicKeyRing> publicRings, List<PGPSecretKeyRing> secretRings)
		throws IOException, PGPException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		// White space between or after armored blocks is skipped, so trailing newlines do not
		// start another decode; empty data yields no rings.
		while (hasMoreData(in))
		{
			// For binary data this is the stream itself, which the test after the inner loop
			// relies on; armored data gets a reader for one block.
			InputStream decoded = PGPUtil.getDecoderStream(in);
			PGPObjectFactory factory = new PGPObjectFactory(decoded, PGPUtilities.getFingerprintCalculator());
			Object object;
			while ((object = factory.nextObject()) != null)
			{
				// Any object that is not a key ring fails the whole file.
				if (object instanceof PGPPublicKeyRing)
					publicRings.add((PGPPublicKeyRing) object);
				else if (object instanceof PGPSecretKeyRing)
					secretRings.add((PGPSecretKeyRing) object);
				else
					throw new PGPException("Not an OpenPGP key: " + object.getClass().getSimpleName());
			}
			// Binary data is read to its end at once; an armored block ends at its footer line.
			if (decoded == in)
				break;
		}
	}

	/**
	 * Skips white space; whether anything else is left.
	 */
	private static boolean hasMoreData(ByteArrayInputStream in)
	{
		while (true)
		{
			// ByteArrayInputStream ignores the read limit; reset steps back over the byte just
			// read, so the decoder sees it.
			in.mark(1);
			int c = in.read();
			if (c < 0)
				return false;
			if (!Character.isWhitespace(c))
			{
				in.reset();
				return true;
			}
		}
	}

	private static PGPPublicKeyRing toPublicKeyRing(PGPSecretKeyRing secretRing)
	{
		List<PGPPublicKey> keys = new ArrayList<PGPPublicKey>();
		for (Iterator<PGPPublicKey> it = secretRing.getPublicKeys(); it.hasNext();)
			keys.add(it.next());
		return new PGPPublicKeyRing(keys);
	}

	/**
	 * The key's rings from the vault: the public ring, and the secret ring when asked for and
	 * there is one.
	 */
	private static KeyPair getKeyPair(Connection conn, String keyId, boolean withSecret)
		throws DAOException, IOException, PGPException
	{
		PGPPublicKeyRing publicRing = null;
		PGPSecretKeyRing secretRing = null;
		try
		{
			publicRing = new PGPPublicKeyRing(PGPKeyDAO.getKeyBytes(conn, keyId, PGPKeyType.PUBLIC),
				PGPUtilities.getFingerprintCalculator());
		}
		catch (NoDataFoundException e)
		{
			// A missing ring is logged at debug and left null; callers test each ring for null.
			LOGGER.debug("PGP key {} has no public key ring", keyId);
		}
		if (withSecret)
		{
			try
			{
				secretRing = new PGPSecretKeyRing(PGPKeyDAO.getKeyBytes(conn, keyId, PGPKeyType.SECRET),
					PGPUtilities.getFingerprintCalculator());
			}
			catch (NoDataFoundException e)
			{
				LOGGER.debug("PGP key {} has no secret key ring", keyId);
			}
		}
		return new KeyPair(publicRing, secretRing);
	}

	private static Map<Long, String> getPGPKeyRingPasswords(Connection conn, String vaultId)
		throws DAOException, IOException, PGPException, CryptoException
	{
		Map<Long, String> passwords = new HashMap<Long, String>();
		for (PGPKeyVO vo : PGPKeyDAO.getKeysWithPassword(conn, vaultId))
		{
			// A key with a stored passphrase but no secret ring adds nothing.
			PGPSecretKeyRing ring = getKeyPair(conn, vo.getKeyId(), true).getSkr();
			if (ring == null)
				continue;
			String passphrase = vo.getUnencryptedPassphrase();
			// Every secret key of the ring, master and sub keys, maps to the one passphrase; a key
			// id shared by two keys keeps the passphrase of the last one read.
			for (Iterator<PGPSecretKey> it = ring.getSecretKeys(); it.hasNext();)
				passwords.put(Long.valueOf(it.next().getKeyID()), passphrase);
		}
		return passwords;
	}

	/**
	 * The row of a key: names, the master key's algorithm, size, fingerprint, expiry and
	 * algorithm preferences, and the size of its first encryption sub key.
	 */
	private static PGPKeyVO createVO(String vaultId, String name, KeyPair pair, UserSession session)
	{
		PGPPublicKey master = pair.getMasterKey();
		PGPKeyVO vo = new PGPKeyVO();
		vo.setVaultId(vaultId);
		vo.setName(name);
		// A key pair exactly when there is a secret ring.
		vo.setKeyType(pair.getSkr() != null ? KeyVaultKeyType.KEY_PAIR : KeyVaultKeyType.PUBLIC);
		vo.setPgpKeyId(PGPUtilities.toHexKeyID(master.getKeyID()));
		vo.setPgpUser(getUserID(pair.getPkr()));
		vo.setFingerprint(PGPUtilities.toHexFingerprint(master.getFingerprint()));
		vo.setAlgorithm(PGPAsymmetricAlgorithms.parseByKeyTag(master.getAlgorithm()));
		// Both sizes start at the master key's; the encryption size then takes the first
		// non-master encryption key. A 3072-bit master with a 2048-bit encryption sub key gives
		// 3072 and 2048; without such a sub key both are 3072.
		vo.setSigningKeySize(master.getBitStrength());
		vo.setEncryptionKeySize(master.getBitStrength());
		// Needs the pair's public ring; importKeys always supplies one, building it from the
		// secret ring when missing.
		for (Iterator<PGPPublicKey> it = pair.getPkr().getPublicKeys(); it.hasNext();)
		{
			PGPPublicKey key = it.next();
			if (!key.isMasterKey() && key.isEncryptionKey())
			{
				vo.setEncryptionKeySize(key.getBitStrength());
				break;
			}
		}
		Date expiration = PGPUtilities.getExpirationDate(master);
		// A key without expiry is stored with a null date.
		vo.setExpiresOn(expiration == null ? null : new Timestamp(expiration.getTime()));
		vo.setEncryptionAlgorithms(PGPSymmetricAlgorithms.encode(PGPUtilities.getPreferredSymmetricAlgorithms(master)));
		vo.setHashAlgorithms(PGPHashAlgorithms.encode(PGPUtilities.getPreferredHashAlgorithms(master)));
		vo.setCompressionAlgorithms(PGPCompressionAlgorithms.encode(PGPUtilities.getPreferredCompressionAlgorithms(master)));
		vo.setCreatedBy(session.getUserName());
		vo.setModifiedBy(session.getUserName());
		// The key id is not set here; callers set it while holding the unique key lock.
		return vo;
	}

	private static void insert(Connection conn, PGPKeyVO vo, KeyPair pair) throws DAOException, IOException
	{
		// The row is inserted before its key rings, the secret ring only for a key pair.
		PGPKeyDAO.insert(conn, vo);
		PGPKeyDAO.insertKeyBytes(conn, vo.getKeyId(), PGPKeyType.PUBLIC, pair.getPkr().getEncoded());
		if (pair.getSkr() != null)
			PGPKeyDAO.insertKeyBytes(conn, vo.getKeyId(), PGPKeyType.SECRET, pair.getSkr().getEncoded());
	}

	private static String getUserID(PGPPublicKeyRing ring)
	{
		// The master key's first user id, or null when it has none.
		Iterator<String> ids = ring.getPublicKey().getUserIDs();
		return ids.hasNext() ? ids.next() : null;
	}

	private static PBESecretKeyDecryptor getDecryptor(String passphrase) throws PGPException
	{
		// A null passphrase is treated as empty.
		return new JcePBESecretKeyDecryptorBuilder(
			new JcaPGPDigestCalculatorProviderBuilder().setProvider(PGPUtilities.getProvider()).build())
				.setProvider(PGPUtilities.getProvider()).build(passphrase == null ? new char[0] : passphrase.toCharArray());
	}

	/**
	 * As new keys are protected: AES-256, or no protection for an empty passphrase.
	 */
	private static PBESecretKeyEncryptor getEncryptor(String passphrase) throws PGPException
	{
		// The passphrase must not be null; a null encryptor makes copyWithNewPassword leave the
		// keys unprotected.
		if (passphrase.isEmpty())
			return null;
		return new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256,
			new JcaPGPDigestCalculatorProviderBuilder().setProvider(PGPUtilities.getProvider()).build()
				.get(HashAlgorithmTags.SHA1)).setProvider(PGPUtilities.getProvider()).build(passphrase.toCharArray());
	}

	private static int size(List<String> list)
	{
		return list == null ? 0 : list.size();
	}

	private static void insertAdminLogEntry(UserSession session, Connection conn, AdminActionType action, PGPKeyVO vo,
		PGPKeyVO oldVO) throws DAOException
	{
		String keyVaultName = KeyVaultWorker.getKeyVaultName(vo.getVaultId());
		List<DifferenceResult> changes = null;
		// Differences are listed for updates only.
		if (action == AdminActionType.UPDATE)
			changes = Comparator.comparePGPKeys(vo, oldVO);
		new AdminLogPGPKeyWorker(action, vo, keyVaultName, session).logEvent(conn, changes, session.getLocale());
	}

	private static String getAlgorithmMessage(String algorithm, UserSession session)
	{
		// The algorithm name is argument 0 of the pattern.
		return MessageFormat.format(getBundleString("error.algorithmNotSupported", session.getLocale()), algorithm);
	}

	private static String getBundleString(String key, Locale locale)
	{
		// A missing key throws the unchecked MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
	}
}
