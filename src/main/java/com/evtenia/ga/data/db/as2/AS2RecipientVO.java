/*
 * Holds the settings of one AS2 recipient as plain mutable fields, filled by AS2RecipientDAOImpl
 * from a database row or by callers before insert. Each key password field holds the value seen by
 * the encrypted accessors, which pass it through unchanged for storage, while the unencrypted
 * accessors encrypt on set and decrypt on get through the shared AESEncryptor instance. The
 * default id of zero makes insert assign a new one. clone copies every field into a fresh
 * instance, sharing the referenced key location and format objects.
 */
package com.evtenia.ga.data.db.as2;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;

public class AS2RecipientVO 
{
	
	/**
	 * Zero until assigned; AS2RecipientDAOImpl.insert replaces any value of zero or less with a
	 * sequence value.
	 */
	private int id=0;
	private String as2ToId=null;
	private KeyLocation decryptionKeyLocation=null;
	private String decryptionKeyName=null;
	/**
	 * Holds the encrypted form after setUnencryptedDecryptionKeyPassword with a non-empty value;
	 * the DAO stores and loads this field as it is.
	 */
	private String decryptionKeyPassword=null;
	private String decryptionAlias=null;
	private String defaultUploadDir=null;
	/**
	 * Starts at -1 and is stored and loaded as a plain int by the DAO.
	 */
	private int whenFileExists=-1;
	private boolean keepReceipts=false;
	private KeyLocation signatureKeyLocation=null;
	private String signatureKeyName=null;
	/**
	 * Same handling as decryptionKeyPassword, for the signature key.
	 */
	private String signatureKeyPassword=null;
	private String signatureAlias=null;
	/**
	 * Must be set before getSignatureAlgFormatRFC or insert is used, since both call a method on
	 * it.
	 */
	private SignatureAlgorithmFormat signatureAlgFormat=null;
	private boolean autoAsyncMdnApproval=false;
	private boolean mdnProxyEnabled=false;
	private boolean requireEncryption=false;
	private boolean requireSignature=false;
	private boolean requireAuthentication=false;
	
	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public String getAs2ToId() 
	{
		return as2ToId;
	}
	
	public void setAs2ToId(String as2ToId) 
	{
		this.as2ToId = as2ToId;
	}
	
	public KeyLocation getDecryptionKeyLocation()
	{
		return decryptionKeyLocation;
	}
	
	public void setDecryptionKeyLocation(KeyLocation decryptionKeyLocation)
	{
		this.decryptionKeyLocation = decryptionKeyLocation;
	}
	
	public String getDecryptionKeyName() 
	{
		return decryptionKeyName;
	}
	
	public void setDecryptionKeyName(String decryptionKeyName)
	{
		this.decryptionKeyName = decryptionKeyName;
	}
	
	/**
	 * Decrypts the stored value through the shared AESEncryptor instance; whenever
	 * StringUtilities.isEmpty reports the field empty the result is null rather than the stored
	 * value, while getEncryptedDecryptionKeyPassword still returns that value.
	 */
	public String getUnencryptedDecryptionKeyPassword() throws CryptoException 
	{
		if(!StringUtilities.isEmpty(decryptionKeyPassword))
			return AESEncryptor.getInstance().decrypt(decryptionKeyPassword);
		else
			return null;
	}
	
	public String getEncryptedDecryptionKeyPassword()
	{
		return decryptionKeyPassword;
	}
	
	/**
	 * Encrypts a non-empty password before storing it; an input that StringUtilities.isEmpty
	 * reports empty is stored as given, without encryption.
	 */
	public void setUnencryptedDecryptionKeyPassword(String decryptionKeyPassword) throws CryptoException 
	{
		if(!StringUtilities.isEmpty(decryptionKeyPassword))
			this.decryptionKeyPassword = AESEncryptor.getInstance().encrypt(decryptionKeyPassword);
		else
			this.decryptionKeyPassword = decryptionKeyPassword;
	}
	
	/**
	 * Stores the value as already encrypted without calling AESEncryptor; resultSetToRecipient
	 * uses this when loading a row.
	 */
	public void setEncryptedDecryptionKeyPassword(String decryptionKeyPassword)
	{
		this.decryptionKeyPassword = decryptionKeyPassword;
	}
	
	public String getDecryptionAlias() 
	{
		return decryptionAlias;
	}
	
	public void setDecryptionAlias(String decryptionAlias) 
	{
		this.decryptionAlias = decryptionAlias;
	}
	
	public String getDefaultUploadDir() 
	{
		return defaultUploadDir;
	}
	
	public void setDefaultUploadDir(String defaultUploadDir) 
	{
		this.defaultUploadDir = defaultUploadDir;
	}
	
	public int getWhenFileExists() 
	{
		return whenFileExists;
	}
	
	public void setWhenFileExists(int whenFileExists)
	{
		this.whenFileExists = whenFileExists;
	}
	
	public boolean isKeepReceipts()
	{
		return keepReceipts;
	}
	
	public void setKeepReceipts(boolean keepReceipts) 
	{
		this.keepReceipts = keepReceipts;
	}
	
	public KeyLocation getSignatureKeyLocation()
	{
		return signatureKeyLocation;
	}
	
	public void setSignatureKeyLocation(KeyLocation signatureKeyLocation)
	{
		this.signatureKeyLocation = signatureKeyLocation;
	}
	
	public String getSignatureKeyName()
	{
		return signatureKeyName;
	}
	
	public void setSignatureKeyName(String signatureKeyName) 
	{
		this.signatureKeyName = signatureKeyName;
	}
	
	/**
	 * Same scheme as getUnencryptedDecryptionKeyPassword, applied to the signature key password.
	 */
	public String getUnencryptedSignatureKeyPassword() throws CryptoException
	{
		if(!StringUtilities.isEmpty(signatureKeyPassword))
			return AESEncryptor.getInstance().decrypt(signatureKeyPassword);
		else
			return null;
	}
	
	public String getEncryptedSignatureKeyPassword()
	{
		return signatureKeyPassword;
	}
	
	/**
	 * Same scheme as setUnencryptedDecryptionKeyPassword: non-empty input is encrypted, empty
	 * input is stored as given.
	 */
	public void setUnencryptedSignatureKeyPassword(String signatureKeyPassword) throws CryptoException 
	{
		if(!StringUtilities.isEmpty(signatureKeyPassword))
			this.signatureKeyPassword = AESEncryptor.getInstance().encrypt(signatureKeyPassword);
		else
			this.signatureKeyPassword = signatureKeyPassword;
	}

	public void setEncryptedSignatureKeyPassword(String signatureKeyPassword) 
	{
		this.signatureKeyPassword = signatureKeyPassword;
	}

	public String getSignatureAlias() 
	{
		return signatureAlias;
	}
	
	public void setSignatureAlias(String signatureAlias) 
	{
		this.signatureAlias = signatureAlias;
	}
	
	public SignatureAlgorithmFormat getSignatureAlgFormat()
	{
		return signatureAlgFormat;
	}
	
	/**
	 * Reads the RFC form from the current format object, so a format must be set first.
	 */
	public String getSignatureAlgFormatRFC()
	{
		return signatureAlgFormat.getRfc();
	}

	public void setSignatureAlgFormat(SignatureAlgorithmFormat signatureAlgFormat) 
	{
		this.signatureAlgFormat = signatureAlgFormat;
	}
	
	/**
	 * Replaces the format with the result of SignatureAlgorithmFormat.parse on the given string,
	 * the same parser the DAO applies to the stored column.
	 */
	public void setSignatureAlgFormatRFC(String rfc) 
	{
		signatureAlgFormat=SignatureAlgorithmFormat.parse(rfc);
	}

	public boolean isMdnProxyEnabled() 
	{
		return mdnProxyEnabled;
	}

	public void setMdnProxyEnabled(boolean mdnProxyEnabled) 
	{
		this.mdnProxyEnabled = mdnProxyEnabled;
	}

	public boolean isRequireEncryption() 
	{
		return requireEncryption;
	}

	public void setRequireEncryption(boolean requireEncryption)
	{
		this.requireEncryption = requireEncryption;
	}

	public boolean isRequireSignature()
	{
		return requireSignature;
	}

	public void setRequireSignature(boolean requireSignature) 
	{
		this.requireSignature = requireSignature;
	}

	public boolean isRequireAuthentication()
	{
		return requireAuthentication;
	}

	public void setRequireAuthentication(boolean requireAuthentication)
	{
		this.requireAuthentication = requireAuthentication;
	}
	
	/**
	 * Builds a new instance and copies each field directly, bypassing the setters, so passwords
	 * stay in their encrypted form and are not encrypted a second time; KeyLocation and
	 * SignatureAlgorithmFormat references are shared with the original, while later field
	 * assignments on the copy leave this object unchanged.
	 */
	@Override
	public AS2RecipientVO clone()throws CloneNotSupportedException
	{
		AS2RecipientVO recipient=new AS2RecipientVO();
		recipient.id=id;
		recipient.as2ToId=as2ToId;
		recipient.decryptionKeyLocation=decryptionKeyLocation;
		recipient.decryptionKeyName=decryptionKeyName;
		recipient.decryptionKeyPassword=decryptionKeyPassword;
		recipient.decryptionAlias=decryptionAlias;
		recipient.defaultUploadDir=defaultUploadDir;
		recipient.whenFileExists=whenFileExists;
		recipient.keepReceipts=keepReceipts;
		recipient.signatureKeyLocation=signatureKeyLocation;
		recipient.signatureKeyName=signatureKeyName;
		recipient.signatureKeyPassword=signatureKeyPassword;
		recipient.signatureAlias=signatureAlias;
		recipient.signatureAlgFormat=signatureAlgFormat;
		recipient.autoAsyncMdnApproval=autoAsyncMdnApproval;
		recipient.mdnProxyEnabled=mdnProxyEnabled;
		recipient.requireEncryption=requireEncryption;
		recipient.requireSignature=requireSignature;
		recipient.requireAuthentication=requireAuthentication;
		
		return recipient;
	}

	public boolean isAutoAsyncMdnApproval() {
		return autoAsyncMdnApproval;
	}

	public void setAutoAsyncMdnApproval(boolean autoAsyncMdnApproval) {
		this.autoAsyncMdnApproval = autoAsyncMdnApproval;
	}
	
}
