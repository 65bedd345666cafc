package com.evtenia.dpa.ghttps.as;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;

/**
 * What creating an MDN (receipt) needs: the protocol's name, version and header names, and the
 * key that signs the receipt, from the partner's MDN signature settings or else the local
 * recipient's signature settings. Each protocol supplies its own.
 */
public abstract class ASMdnWorkerContext
{
	/**
	 * Only FILE and KEY_VAULT use the partner's MDN settings; any other value falls back to the
	 * recipient's settings.
	 */
	public abstract KeyLocation getMdnSignatureKeyLocation();

	public abstract String getMdnSignatureCertificateAlias();

	/**
	 * This and the other error getters return the messages used for the processed/error
	 * dispositions.
	 */
	public abstract String getMdnSignatureCertificateError();

	/**
	 * Null means the vault given by getDefaultKeyVault().
	 */
	public abstract String getMdnSignatureKeyVaultName();

	public abstract String getNoMdnSignatureKeyVaultError();

	public abstract String getMdnSignatureKeyName();

	public abstract String getMdnSignatureKeyNameError();

	/**
	 * A CryptoException here propagates out of the builder's build().
	 */
	public abstract String getDecryptedMdnSignatureKeyPassword() throws CryptoException;

	public abstract String getNoMdnSignatureKeyPasswordError();

	public abstract KeyLocation getRecipientSignatureKeyLocation();

	public abstract String getRecipientSignatureAlias();

	public abstract String getRecipientSignatureKeyName();

	public abstract String getRecipientUnencryptedSignatureKeyPassword() throws CryptoException;

	public abstract String getASVersion();

	public abstract String getASHeaderVersion();

	public abstract String getASProtocol();

	public abstract String getASToHeader();

	public abstract String getASFromHeader();

	public abstract String getDefaultKeyVault();

	/**
	 * The domain in which a named MDN key vault is looked up.
	 */
	public abstract int getDomainId();

	/**
	 * The key vault of the recipient's receipt signature key; null for the system vault.
	 */
	public abstract String getReceiptSignatureKeyVault();
}
