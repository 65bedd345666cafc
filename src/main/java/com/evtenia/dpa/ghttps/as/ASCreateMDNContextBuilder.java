package com.evtenia.dpa.ghttps.as;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessageMdn;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.projects.tasks.as.process.ASCreateMDNWorkerContext;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Prepares what signing an MDN takes: the protocol's name, version and header names, and, when
 * the partner asked for a signed receipt, the signing certificate chain and private key. The key
 * comes from the partner's MDN signature settings (key store alias or key vault key), or when the
 * partner has none from the local recipient's signature settings.
 */
public class ASCreateMDNContextBuilder
{
	/**
	 * The system key vault, where recipient keys are kept unless a vault is given.
	 */
	private static final String SYSTEM_KEY_VAULT = "7ad62dc6-56e4-57bb-218f-349ed1097ad9";

	private final ASMdnWorkerContext workerContext;
	private final ASCreateMDNWorkerContext asCreateMDNWorkerContext;

	/**
	 * The protocol fields are copied once here; build() adds only the signing chain and key.
	 */
	public ASCreateMDNContextBuilder(ASMdnWorkerContext workerContext)
	{
		this.workerContext = workerContext;
		this.asCreateMDNWorkerContext = new ASCreateMDNWorkerContext();
		asCreateMDNWorkerContext.setAsProtocol(workerContext.getASProtocol());
		asCreateMDNWorkerContext.setAsVersion(workerContext.getASVersion());
		asCreateMDNWorkerContext.setAsVersionHeader(workerContext.getASHeaderVersion());
		asCreateMDNWorkerContext.setAsFromHeader(workerContext.getASFromHeader());
		asCreateMDNWorkerContext.setAsToHeader(workerContext.getASToHeader());
	}

	/**
	 * Sets the signing key when the MDN is to be signed; a key that can not be found or opened is
	 * an ASException (processed/error).
	 */
	public void build(ASMessageMdn mdn) throws Exception
	{
		// For an unsigned receipt no key is looked up and the chain and key stay unset.
		if (!mdn.isSignatureRequested())
			return;

		// The partner's MDN settings win when they are FILE or KEY_VAULT. Any other value falls
		// back to the recipient's settings. When neither is FILE nor KEY_VAULT, nothing is set.
		KeyLocation location = workerContext.getMdnSignatureKeyLocation();
		if (location == KeyLocation.FILE)
			useKeyStoreEntry(workerContext.getMdnSignatureCertificateAlias(), workerContext.getMdnSignatureCertificateError());
		else if (location == KeyLocation.KEY_VAULT)
		{
			KeyVaultVO vault;
			try
			{
				// Without a vault name the default vault is taken by its id. A named vault is
				// looked up in the worker's domain.
				vault = workerContext.getMdnSignatureKeyVaultName() == null ? KeyVaultAPI.getKeyVault(workerContext.getDefaultKeyVault())
					: KeyVaultAPI.findKeyVault(workerContext.getDomainId(), workerContext.getMdnSignatureKeyVaultName());
			}
			catch (NoDataFoundException e)
			{
				throw error(workerContext.getNoMdnSignatureKeyVaultError());
			}
			// The key name is checked only after the vault is found, so a missing vault is
			// reported first.
			if (StringUtilities.isEmpty(workerContext.getMdnSignatureKeyName()))
				throw error(workerContext.getMdnSignatureKeyNameError());
			useVaultKey(vault.getId(), workerContext.getMdnSignatureKeyName(), workerContext.getDecryptedMdnSignatureKeyPassword(),
				workerContext.getMdnSignatureKeyNameError(), workerContext.getNoMdnSignatureKeyPasswordError());
		}
		else if (workerContext.getRecipientSignatureKeyLocation() == KeyLocation.FILE)
			useKeyStoreEntry(workerContext.getRecipientSignatureAlias(), workerContext.getMdnSignatureCertificateError());
		else if (workerContext.getRecipientSignatureKeyLocation() == KeyLocation.KEY_VAULT)
		{
			// The recipient path reuses the MDN error messages.
			if (StringUtilities.isEmpty(workerContext.getRecipientSignatureKeyName()))
				throw error(workerContext.getMdnSignatureKeyNameError());
			// A null receipt vault means the system vault.
			String vault = workerContext.getReceiptSignatureKeyVault() == null ? SYSTEM_KEY_VAULT : workerContext.getReceiptSignatureKeyVault();
			useVaultKey(vault, workerContext.getRecipientSignatureKeyName(), workerContext.getRecipientUnencryptedSignatureKeyPassword(),
				workerContext.getMdnSignatureKeyNameError(), workerContext.getNoMdnSignatureKeyPasswordError());
		}
	}

	public ASCreateMDNWorkerContext getAsCreateMDNWorkerContext()
	{
		return asCreateMDNWorkerContext;
	}

	private void useKeyStoreEntry(String alias, String notFoundError) throws Exception
	{
		KeyStoreManager manager = KeyStoreManager.getDefaultKeyStoreManager();
		// A null alias is treated like an entry that does not exist.
		Certificate[] chain = alias == null ? null : manager.getCertificateChain(alias);
		PrivateKey key = alias == null ? null : manager.getPrivateKey(alias);
		// An empty chain or a missing private key fails the same way as a missing entry.
		if (chain == null || chain.length == 0 || key == null)
			throw error(notFoundError);
		asCreateMDNWorkerContext.setSignatureCertificateChain(toX509(chain));
		asCreateMDNWorkerContext.setSignatureKey(key);
	}

	private void useVaultKey(String vaultId, String keyName, String password, String notFoundError, String noPasswordError) throws Exception
	{
		CertificateKeyVO key;
		try
		{
			key = CertificateKeyAPI.find(vaultId, keyName, KeyVaultKeyType.KEY_PAIR);
		}
		catch (NoDataFoundException e)
		{
			throw error(notFoundError);
		}
		// The chain is set before the password is checked, so it stays set when opening the key
		// fails.
		asCreateMDNWorkerContext.setSignatureCertificateChain(toX509(CertificateKeyUtilities.getCertificateChain(key)));
		// A key with a stored password opens without one. Otherwise a non-empty password is
		// required.
		if (key.isPasswordStored())
			asCreateMDNWorkerContext.setSignatureKey(CertificateKeyUtilities.getPrivateKey(key));
		else if (!StringUtilities.isEmpty(password))
			asCreateMDNWorkerContext.setSignatureKey(CertificateKeyUtilities.getPrivateKey(key, password));
		else
			throw error(noPasswordError);
	}

	private static X509Certificate[] toX509(Certificate[] chain)
	{
		X509Certificate[] certificates = new X509Certificate[chain.length];
		for (int ii = 0; ii < chain.length; ii++)
			certificates[ii] = (X509Certificate) chain[ii];
		return certificates;
	}

	private static ASException error(String message)
	{
		// Every failure becomes a processed/error disposition with the processing-error type.
		return new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, message);
	}
}
