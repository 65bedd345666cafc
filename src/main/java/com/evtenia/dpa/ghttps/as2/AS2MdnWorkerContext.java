/*
 * Supplies the MDN creation step with signing settings: the web user's AS2 MDN signature key,
 * alias, vault and password, the matching recipient's signature key data, and fixed AS2 version
 * and header names. createMdn in the worker sets the user and recipient before handing the context
 * to the MDN context builder, so every getter that reads them assumes both were set; a null user
 * or recipient makes those getters throw. Error texts come from the AS2Messages resource bundle in
 * the system log locale, with the user's name filled in.
 */
package com.evtenia.dpa.ghttps.as2;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.as.ASMdnWorkerContext;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class AS2MdnWorkerContext extends ASMdnWorkerContext {

	private AS2RecipientVO recipient = null;

	private WebUserVO user = null;

	public AS2MdnWorkerContext() {
	}

	public AS2RecipientVO getRecipient() {
		return recipient;
	}

	public void setRecipient(AS2RecipientVO recipient) {
		this.recipient = recipient;
	}

	public WebUserVO getUser() {
		return user;
	}

	public void setUser(WebUserVO user) {
		this.user = user;
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.ghttps.AS2Messages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	/**
	 * Fills the label into placeholder {0} of the bundled pattern via MessageFormat.
	 */
	private static String getBundleString(String key, String label) {
		return MessageFormat.format(getBundleString(key), label);
	}

	@Override
	public KeyLocation getMdnSignatureKeyLocation() {
		return user.getAs2MdnSignatureKeyLocation();
	}

	@Override
	public String getMdnSignatureCertificateAlias() {
		return user.getAs2MdnSignatureCertificateAlias();
	}

	@Override
	public String getMdnSignatureCertificateError() {
		return getBundleString("error.noWebUserMdnSignatureAlias", user.getName());
	}

	@Override
	public String getMdnSignatureKeyVaultName() {
		return user.getAs2MdnSignatureKeyVaultName();
	}

	@Override
	public String getNoMdnSignatureKeyVaultError() {
		return getBundleString("error.noWebUserMdnSignatureKeyVault", user.getName());
	}

	@Override
	public String getMdnSignatureKeyName() {
		return user.getAs2MdnSignatureKeyName();
	}

	@Override
	public String getMdnSignatureKeyNameError() {
		return getBundleString("error.noWebUserMdnSignatureKey", user.getName());
	}

	@Override
	public String getDecryptedMdnSignatureKeyPassword() throws CryptoException {
		return user.getDecryptedAs2MdnSignatureKeyPassword();
	}

	@Override
	public String getNoMdnSignatureKeyPasswordError() {
		return getBundleString("error.noWebUserMdnSignatureKeyPassword", user.getName());
	}

	/**
	 * Recipient getters read the AS2 recipient that createMdn looked up from the AS2-From header,
	 * or the default one built when none matched.
	 */
	@Override
	public KeyLocation getRecipientSignatureKeyLocation() {
		return recipient.getSignatureKeyLocation();
	}

	@Override
	public String getRecipientSignatureAlias() {
		return recipient.getSignatureAlias();
	}

	@Override
	public String getRecipientSignatureKeyName() {
		return recipient.getSignatureKeyName();
	}

	@Override
	public String getRecipientUnencryptedSignatureKeyPassword() throws CryptoException {
		return recipient.getUnencryptedSignatureKeyPassword();
	}

	@Override
	public String getASVersion() {
		return AS2Constants.AS2_VERSION;
	}

	@Override
	public String getASHeaderVersion() {
		return AS2Constants.HEADER_AS2_VERSION;
	}

	@Override
	public String getASProtocol() {
		// Returned as a literal, while the version and header names come from AS2Constants.
		return "AS2";
	}

	@Override
	public String getASToHeader() {
		return AS2Constants.HEADER_AS2_TO;
	}

	@Override
	public String getASFromHeader() {
		return AS2Constants.HEADER_AS2_FROM;
	}

	/**
	 * Vault and domain come from the web user's domain, not the recipient.
	 */
	@Override
	public String getDefaultKeyVault() {
		return user.getDomain().getDefaultKeyVault();
	}

	@Override
	public int getDomainId() {
		return user.getDomain().getId();
	}
	
	/**
	 * This context names no receipt signature key vault and returns null.
	 */
	@Override
	public String getReceiptSignatureKeyVault() {
		return null;
	}
	
}
