/*
 * Resolves AS4 processing modes (PModes) and loads the keys and certificates they name, for
 * received push messages and for pull requests. Each entry method opens one database connection,
 * passes it down to the private loaders and closes it in a finally block. Keys come from a key
 * vault chosen by name or from the domain's default vault. File-located partner certificates come
 * from the default trust store instead. Crypto and storage exceptions are logged and rethrown as
 * AS4Exception with an AS4 error code, except in the trust-certificate collector, which only logs
 * them.
 */
package com.evtenia.ga.core.as4;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.as4.messagechannel.AS4FingerprintDAO;
import com.evtenia.ga.data.db.as4.messagechannel.AS4PartnerIdDAO;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelNameVO;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelNameDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PullPModeDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;
import com.evtenia.ga.data.db.as4.messagechannel.PushPModeDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.webuser.WebUserDAO;
import com.evtenia.ga.data.db.webuser.WebUserExtensionDAO;
import com.evtenia.ga.ws.as4.AS4Messages;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS4Controller {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(AS4Controller.class);

	/**
	 * Builds the key contexts for a pull exchange. The decryption key is loaded only when the
	 * caller asks for it, and the signing and encryption keys only when the pull PMode enables
	 * them. Any context not loaded stays null in the result. All three are looked up in the same
	 * vault, chosen by the PMode's vault name within the internal user's domain.
	 */
	protected static PullKeyContexts getPullKeyContexts(
			PullProcessingModeVO pmode, WebUserVO internal, boolean decryption)
			throws AS4Exception, DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();

			SSLPrivateKeyContext decryptionKey = null;
			SSLPrivateKeyContext signatureKey = null;
			SSLPublicKeyContext encryptionKey = null;

			// Failures here map to FAILED_DECRYPTION, while signing and encryption key failures
			// below map to OTHER.
			if (decryption)
				try {
					decryptionKey = getPrivateKeyContext(conn,
							pmode.getKeyVaultName(), internal.getDomain(),
							pmode.getDecryptionKeyName(),
							pmode.getDecryptedDecryptionKeyPassword());
				} catch (DAOException | UnrecoverableKeyException
						| KeyStoreException | NoSuchAlgorithmException
						| CertificateException | AS4Exception | IOException
						| CryptoException e) {
					LOGGER.error("Error loading decryption key context for AS4 Pull: "
							+ e.getMessage(), e);
					throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, AS4Messages.getString("error.loadingDecryption"));
				}
			if (pmode.isSignMessage()) {
				try {
					signatureKey = getPrivateKeyContext(conn,
							pmode.getKeyVaultName(), internal.getDomain(),
							pmode.getSignatureKeyName(),
							pmode.getDecryptedSignatureKeyPassword());
				} catch (DAOException | UnrecoverableKeyException
						| KeyStoreException | NoSuchAlgorithmException
						| CertificateException | AS4Exception | IOException
						| CryptoException e) {
					LOGGER.error("Error loading UserMessage signature key context for AS4 Pull: "
							+ e.getMessage(), e);
					throw new AS4Exception(AS4ErrorCode.OTHER, AS4Messages.getString("error.loadingSignature"));
				}
			}
			if (pmode.isEncrypt()) {
				try {
					// Encryption needs only the partner's certificate, so a public key context is
					// loaded and no password is involved.
					encryptionKey = getPublicKeyContext(conn,
							pmode.getKeyVaultName(), internal.getDomain(),
							pmode.getEncryptionKeyName());
				} catch (DAOException | KeyStoreException
						| NoSuchAlgorithmException | CertificateException
						| AS4Exception | IOException | CryptoException e) {
					LOGGER.error("Error loading UserMessage encryption key context for AS4 Pull: "
							+ e.getMessage(), e);
					throw new AS4Exception(AS4ErrorCode.OTHER, AS4Messages.getString("error.loadingEncryption"));
				}
			}

			return new PullKeyContexts(decryptionKey, signatureKey, encryptionKey);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Finds the certificate whose SHA-1 fingerprint equals the given one. For any location other
	 * than KEY_VAULT, the default trust store is scanned alias by alias and the first match wins;
	 * if no alias matches, null is returned. For KEY_VAULT, the lookup goes to the vault chosen by
	 * name or the domain default, and the context is named after the stored certificate.
	 */
	private static SSLPublicKeyContext getPublicKeyContextByFingerprint(
			Connection conn, KeyLocation keyLocation, String keyVaultName,
			DomainVO domain, String fingerprint) throws DAOException,
			AS4Exception, IOException, CryptoException, KeyStoreException,
			CertificateException, NoSuchAlgorithmException,
			NoSuchProviderException {
		SSLPublicKeyContext encryptionKeyContext = null;

		if (keyLocation != KeyLocation.KEY_VAULT) {
			java.security.KeyStore ks = KeyStoreManager
					.getDefaultTrustStoreManager().getKeyStore();
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
				// The fingerprint must be non-null here, since equals is called on it.
				if (fingerprint.equals(X509Utilities.getFingerprint(cert,"SHA1"))) {
					encryptionKeyContext = new SSLPublicKeyContext(alias, cert);
					break;
				}
			}
		} else {
			KeyVaultVO keyVault = null;

			if (StringUtilities.isEmpty(keyVaultName))
				keyVault = KeyVaultWorker.getKeyVault(domain
						.getDefaultKeyVault());
			else
				keyVault = KeyVaultWorker.findKeyVault(domain.getId(),
						keyVaultName);

			CertificateKeyVO certificate = CertificateKeyDAO
					.getCertificateBySHA1Fingerprint(conn, fingerprint,
							keyVault.getId());
			// Only the first entry of the stored chain is used as the verification key.
			X509Certificate cert = (X509Certificate) CertificateKeyUtilities
					.getCertificateChain(certificate)[0];

			encryptionKeyContext = new SSLPublicKeyContext(certificate.getName(),
					cert);
		}

		return encryptionKeyContext;
	}

	/**
	 * Loads a certificate by name for use as a public key. The lookup accepts entries stored as
	 * plain certificates or as key pairs, since only the public part is needed. The returned
	 * context's alias is the stored certificate's name.
	 */
	private static SSLPublicKeyContext getPublicKeyContext(Connection conn,
			String keyVaultName, DomainVO domain, String keyName)
			throws AS4Exception, DAOException, KeyStoreException,
			CertificateException, NoSuchAlgorithmException, IOException,
			CryptoException {
		KeyVaultVO keyVault = null;

		if (StringUtilities.isEmpty(keyVaultName))
			keyVault = KeyVaultWorker.getKeyVault(domain.getDefaultKeyVault());
		else
			keyVault = KeyVaultWorker.findKeyVault(domain.getId(), keyVaultName);

		CertificateKeyVO certificate = CertificateKeyDAO.find(conn,
				keyVault.getId(), keyName, KeyVaultKeyType.CERTIFICATE,
				KeyVaultKeyType.KEY_PAIR);
		X509Certificate cert = (X509Certificate) CertificateKeyUtilities
				.getCertificateChain(certificate)[0];

		SSLPublicKeyContext key = new SSLPublicKeyContext(certificate.getName(),
				cert);
		return key;
	}

	/**
	 * Loads a private key and certificate for the given key name
	 */
	private static SSLPrivateKeyContext getPrivateKeyContext(Connection conn,
			String keyVaultName, DomainVO domain, String keyName,
			String password) throws AS4Exception, DAOException,
			UnrecoverableKeyException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			CryptoException {
		SSLPrivateKeyContext decryptionKey;
		KeyVaultVO keyVault = null;
		CertificateKeyVO certificate = null;

		// An empty key name fails with code OTHER before any vault lookup. A PMode that enables a
		// key but names none is therefore rejected here.
		if (StringUtilities.isEmpty(keyName))
			throw new AS4Exception(AS4ErrorCode.OTHER, "No key specified");

		// An empty vault name means the domain's default vault; otherwise the named vault is
		// looked up under the domain's id. Every loader in this class repeats this rule.
		if (StringUtilities.isEmpty(keyVaultName))
			keyVault = KeyVaultWorker.getKeyVault(domain.getDefaultKeyVault());
		else
			keyVault = KeyVaultWorker.findKeyVault(domain.getId(), keyVaultName);

		certificate = CertificateKeyDAO.find(conn, keyVault.getId(), keyName,
				KeyVaultKeyType.KEY_PAIR);

		PrivateKey key = null;
		// When the vault keeps the key's password, the given password is ignored. Otherwise a
		// password is required, and an empty one yields FAILED_DECRYPTION with the key name in the
		// message. For example, a PMode naming key "k1" without a password fails before any
		// decryption attempt.
		if (certificate.isPasswordStored())
			key = CertificateKeyUtilities.getPrivateKey(certificate);
		else {
			if (StringUtilities.isEmpty(password)) {
				String msg = MessageFormat.format(AS4Messages.getString("error.passwordRequired"), keyName);
				throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, msg);
			} else
				key = CertificateKeyUtilities.getPrivateKey(certificate,
						password);
		}
		java.security.cert.Certificate[] chain = CertificateKeyUtilities
				.getCertificateChain(certificate);
		// Copies the generic chain into an X509Certificate array; every entry must be an
		// X509Certificate or System.arraycopy throws ArrayStoreException. The first entry becomes
		// the context's own certificate and the whole array its chain.
		X509Certificate[] tmp = new X509Certificate[chain.length];
		System.arraycopy(chain, 0, tmp, 0, chain.length);
		X509Certificate cert = tmp[0];

		decryptionKey = new SSLPrivateKeyContext(keyName, key, cert, tmp);
		return decryptionKey;
	}

	/**
	 * Resolves the push PMode for an incoming user message and the keys it needs. The sender is
	 * found by the message's From party id. It is then enriched with extension details, AS4
	 * partner id and stored fingerprint, and returned in the response with the PMode.
	 */
	protected static PushPModeLookupResponse lookupMatchingPMode(AS4InMessage msg) throws DAOException, AS4Exception {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			UserMessage um = msg.getMessage().getUserMessage();

			PushPModeLookupResponse response = new PushPModeLookupResponse();

			WebUserVO internal = WebUserDAO.findWebUserByAS4PartnerID(conn, um.getFromId());
			internal.setExtension(WebUserExtensionDAO.getDetails(conn, internal.getId()));
			internal.setAs4PartnerId(AS4PartnerIdDAO.getId(conn, internal.getId()));
			internal.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(conn, internal.getId()));
			response.setWebUser(internal);

			PushProcessingModeVO pmode = null;

			// A named PMode is looked up by name among this sender's PModes only.
			if (StringUtilities.isNotEmpty(um.getPmode())) { // If a PMode is
																// given, find
																// it
				pmode = PushPModeDAO.findByName(conn, um.getPmode(),
						internal.getId());
			} else // Otherwise, try to find a match using the transmission
					// parameters
				pmode = PushPModeDAO.findMatch(conn, um, internal.getId());

			response.setPmode(pmode);

			// Whether the message is encrypted or signed decides which of the first two keys are
			// loaded; only the receipt signing key follows a PMode setting. The catch lists omit
			// DAOException and AS4Exception, which this method declares, so those pass through
			// without being wrapped.
			if (msg.isEncrypted()) {
				try {
					SSLPrivateKeyContext key = getPrivateKeyContext(conn,
							pmode.getKeyVaultName(), internal.getDomain(),
							pmode.getMessageDecryptionKeyName(),
							pmode.getDecryptedDecryptionKeyPassword());
					response.setUserMessageDecryptionKey(key);
				} catch (UnrecoverableKeyException | KeyStoreException
						| NoSuchAlgorithmException | CertificateException
						| IOException | CryptoException e) {
					LOGGER.error("Error loading decryption key context for AS4 Push: "
							+ e.getMessage(), e);
					throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, AS4Messages.getString("error.loadingDecryption"));
				}
			}
			// The verification certificate comes from the sender's stored fingerprint and
			// certificate location, not from the message. The PMode's vault name is used for
			// vault-located certificates.
			if (msg.isSigned()) {
				try {
					SSLPublicKeyContext key = getPublicKeyContextByFingerprint(
							conn, internal.getCertificateKeyLocation(),
							pmode.getKeyVaultName(), internal.getDomain(),
							internal.getAs4Fingerprint());
					response.setUserMessageSignatureKey(key);
				} catch (KeyStoreException | NoSuchAlgorithmException
						| CertificateException | IOException | CryptoException
						| NoSuchProviderException e) {
					LOGGER.error("Error loading signature verification key context for AS4 Push: "
							+ e.getMessage(), e);
					throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, "Error loading signature verification key");
				}
			}

			// The receipt signing key is unlocked with the PMode's signature key password.
			if (pmode.isSignReceipt()) {
				try {
					SSLPrivateKeyContext key = getPrivateKeyContext(conn,
							pmode.getKeyVaultName(), internal.getDomain(),
							pmode.getReceiptSignatureKeyName(),
							pmode.getDecryptedSignatureKeyPassword());
					response.setReceiptSignatureKey(key);
				} catch (KeyStoreException | NoSuchAlgorithmException
						| CertificateException | IOException | CryptoException
						| UnrecoverableKeyException e) {
					LOGGER.error("Error loading receipt signature key context for AS4 Push: "
							+ e.getMessage(), e);
					throw new AS4Exception(AS4ErrorCode.OTHER, "Error loading receipt signature key");
				}
			}

			return response;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Collects every pull PMode bound to a channel name, plus, on request, the trusted partner
	 * certificates and decryption keys for them. A name can match several channel rows. Subchannel
	 * rows are resolved by subchannel id, all others by MPC id, and the results are concatenated.
	 */
	protected static LookupPotentialPModesResult lookupPotentialPModes(
			String channelName, boolean auth, boolean decryption)
			throws DAOException, AS4Exception {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();

			List<ChannelNameVO> nameVO = MessageChannelNameDAO.findByName(conn,
					channelName);

			List<PullProcessingModeVO> pmodes = new ArrayList();
			for (ChannelNameVO name : nameVO)
				if (ChannelType.SUBCHANNEL.equals(name.getChannelType()))
					pmodes.addAll(PullPModeDAO
							.findBySubcId(conn, name.getChannelId()));
				else
					pmodes.addAll(PullPModeDAO
							.findByMpcId(conn, name.getChannelId()));

			com.evtenia.dpa.dao.WebUserDAO dao = DAOFactory.getInstance(
					DAOFactory.FactoryType.RDBMS).getWebUserDAO();
			// Starts true and is updated from the helper's return value, so the trust-store branch
			// in getAS4AuthenticationCertificate runs once, for the first file-located partner.
			boolean first = true;
			List<PullProcessingModeVO> possiblePmodes = new ArrayList();
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			Map<String, PullPmodeKeyWrapper> keyMap = new HashMap<String, PullPmodeKeyWrapper>();
			// Each PMode's owning user is loaded with partner id and fingerprint, since the
			// helpers below need the user's domain, certificate location and fingerprint.
			for (PullProcessingModeVO pmode : pmodes) {
				WebUserVO user = new WebUserVO();
				user.setId(pmode.getUserId());
				user = dao.getDetails(conn, user, false, false, false, false,
						-1, false, false);
				user.setAs4PartnerId(AS4PartnerIdDAO.getId(conn, user.getId()));
				user.setAs4Fingerprint(AS4FingerprintDAO.getFingerprint(conn,
						user.getId()));
				// Each PMode is added whether or not auth or decryption apply to it.
				possiblePmodes.add(pmode);

				// Users without a stored fingerprint contribute no certificate. Certificate errors
				// are logged inside the helper and do not fail the lookup, unlike decryption key
				// errors, which throw.
				if (auth
						&& StringUtilities.isNotEmpty(user.getAs4Fingerprint())) {
					first = getAS4AuthenticationCertificate(conn, certs, user,
							first);
				}

				// Keys go into a map keyed by the SHA-1 fingerprint of each key's certificate. Two
				// PModes that share a key certificate leave a single entry, the later one
				// overwriting the earlier.
				if (decryption
						&& !StringUtilities.isEmpty(pmode.getDecryptionKeyName()))
					getAS4DecryptionKey(conn, keyMap, user, pmode);
			}
			LookupPotentialPModesResult res = new LookupPotentialPModesResult();
			res.setPotentialPmodes(possiblePmodes);
			res.setTrustedCertificates(certs.toArray(new X509Certificate[0]));
			res.setDecryptionKeys(keyMap);

			return res;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Adds one map entry for the PMode's decryption key pair, pairing the stored key record with
	 * the PMode's decrypted password. The vault is chosen by the PMode's vault name within the
	 * owning user's domain. The lookup goes through CertificateKeyAPI rather than the open
	 * connection.
	 */
	private static void getAS4DecryptionKey(Connection conn,
			Map<String, PullPmodeKeyWrapper> keyMap, WebUserVO user,
			PullProcessingModeVO pmode) throws AS4Exception {
		try {
			String keyName = pmode.getDecryptionKeyName();
			String password = pmode.getDecryptedDecryptionKeyPassword();
			KeyVaultVO keyVault = null;
			String keyVaultName = pmode.getKeyVaultName();

			if (StringUtilities.isEmpty(keyVaultName))
				keyVault = KeyVaultWorker.getKeyVault(user.getDomain()
						.getDefaultKeyVault());
			else
				keyVault = KeyVaultWorker.findKeyVault(user.getDomain()
						.getId(), keyVaultName);
			CertificateKeyVO privateKey = CertificateKeyAPI.find(
					keyVault.getId(), keyName, KeyVaultKeyType.KEY_PAIR);
			java.security.cert.Certificate[] chain = CertificateKeyUtilities
					.getCertificateChain(privateKey);
			X509Certificate certificate = (X509Certificate) chain[0];

			keyMap.put(X509Utilities.getFingerprint(certificate,"SHA1"),
					new PullPmodeKeyWrapper(privateKey, password));
		} catch (DAOException | NoSuchAlgorithmException | KeyStoreException
				| CertificateException | IOException | CryptoException e) {
			LOGGER.error(
					"Error loading decryption keys for AS4 Pull decryption: "
							+ e.getMessage(), e);
			throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, AS4Messages.getString("error.loadingDecryption"));
		}
	}

	/**
	 * Returns the trusted certificates for one user, with the given fingerprint overriding any
	 * stored one. first is passed as true, so a file-located user gets the whole default trust
	 * store.
	 */
	protected static X509Certificate[] getAS4AuthenticationCertificates(
			int userId, String fingerprint) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			com.evtenia.dpa.dao.WebUserDAO dao = DAOFactory.getInstance(
					DAOFactory.FactoryType.RDBMS).getWebUserDAO();

			WebUserVO user = new WebUserVO();
			user.setId(userId);
			user = dao.getDetails(conn, user, false, false, false, false, -1,
					false, false);
			user.setAs4Fingerprint(fingerprint);

			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			getAS4AuthenticationCertificate(conn, certs, user, true);
			return certs.toArray(new X509Certificate[] {});
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Appends the partner's trusted certificates to certs and returns the updated first flag. Any
	 * location other than FILE looks up one certificate by the user's SHA-1 fingerprint, in the
	 * user's certificate vault or the domain default. FILE adds every certificate in the default
	 * trust store, but only while first is true.
	 */
	private static boolean getAS4AuthenticationCertificate(Connection conn,
			List<X509Certificate> certs, WebUserVO user, boolean first) {
		try {
			if (user.getCertificateKeyLocation() != KeyLocation.FILE) {
				KeyVaultVO keyVault = null;
				if (StringUtilities.isEmpty(user.getCertificateKeyVaultName()))
					keyVault = KeyVaultWorker.getKeyVault(user.getDomain()
							.getDefaultKeyVault());
				else
					keyVault = KeyVaultWorker.findKeyVault(user.getDomain()
							.getId(), user.getCertificateKeyVaultName());

				CertificateKeyVO privateKey = CertificateKeyDAO
						.getCertificateBySHA1Fingerprint(conn,
								user.getAs4Fingerprint(), keyVault.getId());
				certs.add((X509Certificate) CertificateKeyUtilities
						.getCertificateChain(privateKey)[0]);
			} else if (first) {
				// The flag is cleared before the trust store is read. The method therefore returns
				// false even if reading fails, and later file-located users add nothing.
				first = false;
				java.security.KeyStore ks = KeyStoreManager
						.getDefaultTrustStoreManager().getKeyStore();
				Enumeration<String> aliases = ks.aliases();
				while (aliases.hasMoreElements())
					certs.add((X509Certificate) ks.getCertificate(aliases
							.nextElement()));
			}
		} catch (CryptoException | KeyStoreException | CertificateException
				| NoSuchAlgorithmException | IOException
				| NoSuchProviderException | DAOException e) {
			// Errors are swallowed after logging, so certs may be left unchanged or partly filled.
			// For example, a trust store that fails midway keeps the certificates read so far.
			LOGGER.error(
					"Error loading trusted certificates for AS4 Pull verification: "
							+ e.getMessage(), e);
		}
		return first;
	}
}
