/*
 * Holds one pull processing mode: its message channel, owner and optional subchannel, the AS4
 * party, agreement and service values, and the signing, encryption, compression and
 * reception-awareness settings. PullPModeDAOImpl fills it from a table row and reads it when
 * inserting. The two key password fields keep the value as it is stored.
 * getDecryptedSignatureKeyPassword and getDecryptedDecryptionKeyPassword pass it through
 * EncryptionTool.decryptPassword when a caller needs the clear value.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.ga.core.as4.SignatureAlgorithm;

public class PullProcessingModeVO {

	/**
	 * A value of 0 means the VO is not stored yet, and PullPModeDAOImpl.insert then draws a new id
	 * from the sequence.
	 */
	private int id = 0;
	private int messageChannelId = 0;
	private int userId = 0;
	private String subchannelName = null;
	/**
	 * Boxed so that having no subchannel can be null. The DAO reads a NULL subc_id as null.
	 */
	private Integer subchannelId = null;
	/**
	 * When persisted, this field and the party, agreement and service fields below go through
	 * RDBMSUtilities.getEmptyStringAsSpace on write and getSpaceAsEmptyString on read.
	 */
	private String fromId = null;
	private String fromIdPartyType = null;
	private String fromRole = null;
	/**
	 * Persisted in the to_party column.
	 */
	private String toIdPartyType = null;
	private String toRole = null;
	private String agreementReference = null;
	private String agreementType = null;
	private String processingMode = null;
	private String service = null;
	private String serviceType = null;
	private String action = null;
	private String keyVaultName = null;
	/**
	 * All boolean settings default to false and are stored as string flags by the DAO.
	 */
	private boolean signMessage = false;
	/**
	 * New VOs default to the AS4 code of SignatureAlgorithm.SHA1 rather than null. A row read from
	 * the table overwrites it with the stored value, which may be null.
	 */
	private String signatureAlgorithm = SignatureAlgorithm.SHA1.getAs4Code();
	private String signatureKeyName = null;
	/**
	 * Holds the password in its stored form; use getDecryptedSignatureKeyPassword for the clear
	 * value.
	 */
	private String signatureKeyPassword = null;
	private boolean encrypt = false;
	private String encryptionAlgorithm = null;
	private String encryptionKeyName = null;
	private String decryptionKeyName = null;
	private String decryptionKeyPassword = null;
	private boolean compress = false;
	private boolean enableReceptionAwareness = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubchannelName() {
		return subchannelName;
	}

	public void setSubchannelName(String subchannelName) {
		this.subchannelName = subchannelName;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromIdPartyType() {
		return fromIdPartyType;
	}

	public void setFromIdPartyType(String fromIdPartyType) {
		this.fromIdPartyType = fromIdPartyType;
	}

	public String getFromRole() {
		return fromRole;
	}

	public void setFromRole(String fromRole) {
		this.fromRole = fromRole;
	}

	public String getToIdPartyType() {
		return toIdPartyType;
	}

	public void setToIdPartyType(String toIdPartyType) {
		this.toIdPartyType = toIdPartyType;
	}

	public String getToRole() {
		return toRole;
	}

	public void setToRole(String toRole) {
		this.toRole = toRole;
	}

	public String getAgreementReference() {
		return agreementReference;
	}

	public void setAgreementReference(String agreementReference) {
		this.agreementReference = agreementReference;
	}

	public String getAgreementType() {
		return agreementType;
	}

	public void setAgreementType(String agreementType) {
		this.agreementType = agreementType;
	}

	public String getProcessingMode() {
		return processingMode;
	}

	public void setProcessingMode(String processingMode) {
		this.processingMode = processingMode;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getKeyVaultName() {
		return keyVaultName;
	}

	public void setKeyVaultName(String keyVaultName) {
		this.keyVaultName = keyVaultName;
	}

	public boolean isSignMessage() {
		return signMessage;
	}

	public void setSignMessage(boolean signMessage) {
		this.signMessage = signMessage;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getSignatureKeyName() {
		return signatureKeyName;
	}

	public void setSignatureKeyName(String signatureKeyName) {
		this.signatureKeyName = signatureKeyName;
	}

	public String getSignatureKeyPassword() {
		return signatureKeyPassword;
	}

	/**
	 * A null or empty value is returned unchanged and EncryptionTool is not called. Any other
	 * value goes through decryptPassword, and a CryptoException from it propagates to the caller.
	 */
	public String getDecryptedSignatureKeyPassword() throws CryptoException {
		if (StringUtilities.isNotEmpty(signatureKeyPassword))
			return EncryptionTool.decryptPassword(signatureKeyPassword);
		else
			return signatureKeyPassword;
	}
	
	public void setSignatureKeyPassword(String signatureKeyPassword) {
		this.signatureKeyPassword = signatureKeyPassword;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public String getEncryptionKeyName() {
		return encryptionKeyName;
	}

	public void setEncryptionKeyName(String encryptionKeyName) {
		this.encryptionKeyName = encryptionKeyName;
	}

	public String getDecryptionKeyName() {
		return decryptionKeyName;
	}

	public void setDecryptionKeyName(String decryptionKeyName) {
		this.decryptionKeyName = decryptionKeyName;
	}

	public String getDecryptionKeyPassword() {
		return decryptionKeyPassword;
	}

	/**
	 * Follows the same rule as the signature key password: only a non-empty value goes through
	 * EncryptionTool.decryptPassword.
	 */
	public String getDecryptedDecryptionKeyPassword() throws CryptoException {
		if (StringUtilities.isNotEmpty(decryptionKeyPassword))
			return EncryptionTool.decryptPassword(decryptionKeyPassword);
		else
			return decryptionKeyPassword;
	}
	
	public void setDecryptionKeyPassword(String decryptionKeyPassword) {
		this.decryptionKeyPassword = decryptionKeyPassword;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	/**
	 * Null means the pmode is not bound to a subchannel.
	 */
	public Integer getSubchannelId() {
		return subchannelId;
	}

	public void setSubchannelId(Integer subcId) {
		this.subchannelId = subcId;
	}

	/**
	 * Maps to the mpc_id column of the pull pmode table.
	 */
	public int getMessageChannelId() {
		return messageChannelId;
	}

	public void setMessageChannelId(int messageChannelId) {
		this.messageChannelId = messageChannelId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isEnableReceptionAwareness() {
		return enableReceptionAwareness;
	}

	public void setEnableReceptionAwareness(boolean enableReceptionAwareness) {
		this.enableReceptionAwareness = enableReceptionAwareness;
	}
	
}
