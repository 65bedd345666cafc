/*
 * Holds one push processing mode: the criteria compared against an incoming message's header
 * values, plus the key, signing, receipt and delivery settings applied when it matches.
 * PushPModeDAOImpl fills it from a row and writes it back column by column. Defaults for a new
 * instance are the SHA1 AS4 signature code, the synchronous reply code, authentication required,
 * other flags false, numbers 0 and strings null. Password fields hold their stored form, and the
 * getDecrypted methods return the plain value.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.ga.core.as4.SignatureAlgorithm;
import com.evtenia.ga.ui.admin.webusers.AS4ReceiptType;

public class PushProcessingModeVO {
	/**
	 * 0 until insertPModes assigns a value from the table sequence. insertPModes treats any
	 * nonzero id as already assigned.
	 */
	private int id = 0;
	/**
	 * Stored as pmode_order. Lower values sort first in every read, and findMatch picks the lowest
	 * matching one.
	 */
	private int priority = 0;
	private String name = null;		
	/**
	 * fromIdPartyType maps to from_party and toIdPartyType maps to to_party. In this criteria
	 * group an empty or null value is stored as a space and acts as a wildcard in findMatch.
	 */
	private String fromIdPartyType = null;
	private String fromRole = null;	
	private String toId = null;	
	private String toIdPartyType = null;
	private String toRole = null;
	private String agreementReference = null;
	private String agreementType = null;
	private String conversationId = null;
	private String service = null;
	private String serviceType = null;
	private String action = null;
	private boolean signReceipt = false;
	/**
	 * A new mode starts with the SHA1 code rather than null.
	 */
	private String receiptSignatureAlgorithm = SignatureAlgorithm.SHA1.getAs4Code();
	private boolean requireEncryption = false;
	private boolean requireSignature = false;
	/**
	 * Unlike the other flags, this one defaults to true, so a newly built mode requires
	 * authentication until it is cleared.
	 */
	private boolean requireAuthentication = true;
	private String receiptSignatureKeyName = null;
	private String messageDecryptionKeyName = null;
	private String keyVaultName = null;
	private String receiptURL = null;
	private String virtualFolder = null;
	/**
	 * Stored as the integer column when_file_exist and read back with getInt.
	 */
	private int whenFileExist = 0;
	/**
	 * A new mode starts with the synchronous receipt code.
	 */
	private String replyMode = AS4ReceiptType.SYNCHRONOUS.getCode();
	/**
	 * Holds the stored form of the password. getDecryptedDecryptionKeyPassword gives the plain
	 * value.
	 */
	private String decryptionKeyPassword = null;
	private String signatureKeyPassword = null;
			
																	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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

	public String getToId() {
		return toId;
	}
	public void setToId(String toId) {
		this.toId = toId;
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

	public String getConversationId() {
		return conversationId;
	}
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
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
	
	public boolean isSignReceipt() {
		return signReceipt;
	}
	public void setSignReceipt(boolean signReceipt) {
		this.signReceipt = signReceipt;
	}
	
	public String getReceiptSignatureAlgorithm() {
		return receiptSignatureAlgorithm;
	}
	public void setReceiptSignatureAlgorithm(String receiptSignatureAlgorithm) {
		this.receiptSignatureAlgorithm = receiptSignatureAlgorithm;
	}
	
	public boolean isRequireEncryption() {
	return requireEncryption;
}
	public void setRequireEncryption(boolean requireEncryption) {
		this.requireEncryption = requireEncryption;
	}
	
	public boolean isRequireSignature() {
	return requireSignature;
}
	public void setRequireSignature(boolean requireSignature) {
		this.requireSignature = requireSignature;
	}
	
	public boolean isRequireAuthentication() {
		return requireAuthentication;
	}
	public void setRequireAuthentication(boolean requireAuthentication) {
		this.requireAuthentication = requireAuthentication;
	}
	
	public String getKeyVaultName() {
		return keyVaultName;
	}
	public void setKeyVaultName(String keyVaultName) {
		this.keyVaultName = keyVaultName;
	}
	
	public String getReceiptSignatureKeyName() {
		return receiptSignatureKeyName;
	}
	public void setReceiptSignatureKeyName(String receiptSignatureKeyName) {
		this.receiptSignatureKeyName = receiptSignatureKeyName;
	}
	
	public String getMessageDecryptionKeyName() {
		return messageDecryptionKeyName;
	}
	public void setMessageDecryptionKeyName(String messageDecryptionKeyName) {
		this.messageDecryptionKeyName = messageDecryptionKeyName;
	}
	
	public String getReceiptURL() {
		return receiptURL;
	}
	public void setReceiptURL(String receiptURL) {
		this.receiptURL = receiptURL;
	}

	public String getVirtualFolder() {
		return virtualFolder;
	}
	public void setVirtualFolder(String virtualFolder) {
		this.virtualFolder = virtualFolder;
	}
	
	public int getWhenFileExist() {
		return whenFileExist;
	}
	public void setWhenFileExist(int whenFileExist) {
		this.whenFileExist = whenFileExist;
	}
	
	public String getReplyMode() {
		return replyMode;
	}
	public void setReplyMode(String replyMode) {
		this.replyMode = replyMode;
	}
		
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	
	public String getDecryptionKeyPassword() {
		return decryptionKeyPassword;
	}
	
		
	/**
	 * Passes a non-empty value through EncryptionTool.decryptPassword and returns null or empty
	 * unchanged. A CryptoException from decryption reaches the caller.
	 */
	public String getDecryptedDecryptionKeyPassword() throws CryptoException{
		if(StringUtilities.isNotEmpty(decryptionKeyPassword))
			return EncryptionTool.decryptPassword(decryptionKeyPassword);
		
		return decryptionKeyPassword;
	}
	

	public void setDecryptionKeyPassword(String decryptionKeyPassword) {
		this.decryptionKeyPassword = decryptionKeyPassword;
	}

	
	public String getSignatureKeyPassword() {
		return signatureKeyPassword;
	}
	
	
	/**
	 * Works the same way as getDecryptedDecryptionKeyPassword, but for the signature key password.
	 */
	public String getDecryptedSignatureKeyPassword() throws CryptoException{
		if(StringUtilities.isNotEmpty(signatureKeyPassword))
			return EncryptionTool.decryptPassword(signatureKeyPassword);
		
		return signatureKeyPassword;
	}

	
	public void setSignatureKeyPassword(String signatureKeyPassword) {
		this.signatureKeyPassword = signatureKeyPassword;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
}
