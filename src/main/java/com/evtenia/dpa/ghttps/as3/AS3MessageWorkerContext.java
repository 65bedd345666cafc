/*
 * Adapts an AS3ProcessMessageContext to the ASMessageWorkerContext contract, so an AS3 message
 * worker takes its vault name, domain id, key names and key password from that one context.
 * Decryption and signing both resolve to the key vault: signing reuses the decryption vault and
 * the recipient decryption key name. Recipient and sender checks accept everything, neither
 * encryption nor signature is required, and aliases are null. Error texts come from the AS3
 * message bundle in the system log locale.
 */
package com.evtenia.dpa.ghttps.as3;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ghttps.as.ASMessageWorkerContext;
import com.evtenia.ga.core.as.AS3ProcessMessageContext;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;

import java.util.ResourceBundle;

public class AS3MessageWorkerContext extends ASMessageWorkerContext {

	/**
	 * Read on every getter call rather than copied, and never checked for null, so a null context
	 * makes those getters throw NullPointerException.
	 */
	private AS3ProcessMessageContext as3MessageContext;
	
	public AS3MessageWorkerContext(AS3ProcessMessageContext as3MessageContext) {
		super();
		this.as3MessageContext = as3MessageContext;
	}
	
	public AS3ProcessMessageContext getAs3MessageContext() {
		return as3MessageContext;
	}

	/**
	 * Empty body: any recipient is accepted without throwing.
	 */
	@Override
	public void validateRecipient(String to) throws NoAS2RecipientFoundException, ASException {
	}

	/**
	 * Empty body: any sender id is accepted.
	 */
	@Override
	public void validateFromId(String from) throws ASException {
	}

	/**
	 * Kept opposite to isDecryptionKeyLocationFile, so callers always resolve the decryption key
	 * from the vault.
	 */
	@Override
	public boolean isDecryptionKeyLocationVault() {
		return true;
	}

	@Override
	public boolean isDecryptionKeyLocationFile() {
		return false;
	}

	@Override
	public String getDecryptionKeyVaultName() {
		return as3MessageContext.getDecryptionKeyVault();
	}

	@Override
	public String getDefaultKeyVault() {
		return as3MessageContext.getDecryptionKeyVault();
	}

	@Override
	public int getDomainId() {
		return as3MessageContext.getDecryptionKeyVaultDomainID();
	}

	/**
	 * The three no-decryption-key messages below all use this same bundle key.
	 */
	@Override
	public String getDecryptionKeyVaultError() {
		return getBundleString("error.noDecryptionKeyVault");
	}

	@Override
	public String getDecryptionKeyName() {
		return as3MessageContext.getDecryptionKeyName();
	}

	@Override
	public String getDecryptionKeyError() {
		return getBundleString("error.noDecryptionKey");
	}

	@Override
	public String getNoDecryptionKeyError() {
		return getBundleString("error.noDecryptionKey");
	}

	@Override
	public String getGenericNoDecryptionKeyError() {
		return getBundleString("error.noDecryptionKey");
	}

	/**
	 * Returns the context's password value as it is; nothing in this method decrypts it.
	 */
	@Override
	public String getDecryptedDecryptionKeyPassword() throws CryptoException {
		return as3MessageContext.getDecryptionKeyPassword();
	}

	@Override
	public String getNoDecryptionKeyPasswordError() {
		return getBundleString("error.noDecryptionKeyPassword");
	}

	@Override
	public String getGenericNoDecryptionKeyPasswordError() {
		return getBundleString("error.noDecryptionKeyPassword");
	}

	/**
	 * No alias is offered; keys here are named only by vault and key name.
	 */
	@Override
	public String getDecryptionCertificateAlias() {
		return null;
	}

	@Override
	public KeyLocation getRecipientDecryptionKeyLocation() {
		return KeyLocation.KEY_VAULT;
	}

	@Override
	public String getRecipientDecryptionAlias() {
		return null;
	}

	@Override
	public String getRecipientDecryptionKeyName() {
		return as3MessageContext.getRecipientDecryptionKeyName();
	}

	/**
	 * No recipient key password is supplied by this context.
	 */
	@Override
	public String getRecipientUnencryptedDecryptionKeyPassword()
			throws CryptoException {
		return null;
	}

	/**
	 * Encryption is optional for AS3 messages handled through this context.
	 */
	@Override
	public boolean isRequiredEncryption() {
		return false;
	}

	@Override
	public KeyLocation getSignatureKeyLocation() {
		return KeyLocation.KEY_VAULT;
	}

	@Override
	public String getSignatureAlias() {
		return null;
	}

	/**
	 * Signing uses the decryption vault, so both operations point at the same vault.
	 */
	@Override
	public String getSignatureKeyVaultName() {
		return as3MessageContext.getDecryptionKeyVault();
	}

	/**
	 * Same key name as getRecipientDecryptionKeyName, so signing and decryption share one key.
	 */
	@Override
	public String getSignatureKeyName() {
		return as3MessageContext.getRecipientDecryptionKeyName();
	}

	@Override
	public boolean isRequiredSignature() {
		return false;
	}

	/**
	 * Header names from which the AS3 recipient and sender ids are read.
	 */
	@Override
	public String getASToHeader() {
		return "AS3-To";
	}

	@Override
	public String getASFromHeader() {
		return "AS3-From";
	}

	/**
	 * Helper method for getting localized strings from bundle
	 */
	private static String getBundleString(String key) {
		// The bundle is fetched on each call; getString throws MissingResourceException if the key
		// is absent.
		return ResourceBundle.getBundle("com.evtenia.dpa.as3.AS3Messages",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

}
