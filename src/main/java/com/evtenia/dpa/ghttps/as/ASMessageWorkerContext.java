package com.evtenia.dpa.ghttps.as;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;

/**
 * What receiving one AS message needs to know about the partner that sent it and the local
 * recipient it was sent to: the header names of the protocol, how the partner is checked, where
 * the decryption key is (the partner's own settings, else the recipient's) and the signature and
 * encryption the recipient requires. Each protocol (AS2, AS3) supplies its own.
 */
public abstract class ASMessageWorkerContext
{
	/**
	 * Finds the local recipient named in the "To" header; fails when there is none.
	 */
	public abstract void validateRecipient(String header) throws NoAS2RecipientFoundException, ASException;

	/**
	 * Checks the "From" header against the sending partner.
	 */
	public abstract void validateFromId(String header) throws ASException;

	/**
	 * The vault and file location getters describe the partner's own decryption settings. The
	 * recipient getters below are the fallback.
	 */
	public abstract boolean isDecryptionKeyLocationVault();

	public abstract boolean isDecryptionKeyLocationFile();

	/**
	 * The name of the vault for the partner's decryption key; getDefaultKeyVault() and
	 * getDomainId() go with it.
	 */
	public abstract String getDecryptionKeyVaultName();

	public abstract String getDefaultKeyVault();

	public abstract int getDomainId();

	/**
	 * The error getters give the texts reported when the decryption key, its vault or its password
	 * cannot be found.
	 */
	public abstract String getDecryptionKeyVaultError();

	public abstract String getDecryptionKeyName();

	public abstract String getDecryptionKeyError();

	public abstract String getNoDecryptionKeyError();

	public abstract String getGenericNoDecryptionKeyError();

	/**
	 * May throw CryptoException when the stored password cannot be decrypted.
	 */
	public abstract String getDecryptedDecryptionKeyPassword() throws CryptoException;

	public abstract String getNoDecryptionKeyPasswordError();

	public abstract String getGenericNoDecryptionKeyPasswordError();

	public abstract String getDecryptionCertificateAlias();

	/**
	 * The local recipient's decryption settings, used when the partner has none of its own.
	 */
	public abstract KeyLocation getRecipientDecryptionKeyLocation();

	public abstract String getRecipientDecryptionAlias();

	public abstract String getRecipientDecryptionKeyName();

	public abstract String getRecipientUnencryptedDecryptionKeyPassword() throws CryptoException;

	/**
	 * Whether the recipient requires incoming messages to be encrypted.
	 */
	public abstract boolean isRequiredEncryption();

	public abstract KeyLocation getSignatureKeyLocation();

	public abstract String getSignatureAlias();

	public abstract String getSignatureKeyVaultName();

	public abstract String getSignatureKeyName();

	/**
	 * Whether the recipient requires incoming messages to be signed.
	 */
	public abstract boolean isRequiredSignature();

	/**
	 * The name of the protocol's "To" header, such as AS2-To.
	 */
	public abstract String getASToHeader();

	/**
	 * The name of the protocol's "From" header, such as AS2-From.
	 */
	public abstract String getASFromHeader();
}
