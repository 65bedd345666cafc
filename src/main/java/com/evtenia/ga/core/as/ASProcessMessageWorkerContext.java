package com.evtenia.ga.core.as;

import com.evtenia.commons.crypto.KeyLocation;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * What the processing of one received AS message needs: the names of the AS From and To headers,
 * the signature verification key, the decryption certificate and key, and whether the partner
 * requires a signed or an encrypted message.
 */
public class ASProcessMessageWorkerContext {

	/**
	 * These hold the header names to read the From and To ids from, not the ids themselves.
	 */
	private String asFromHeader = null;
	private String asToHeader = null;
	/**
	 * The location, alias, vault name and key name all start null. Together they identify where
	 * the signature verification key is found.
	 */
	private KeyLocation signatureKeyLocation = null;
	private String signatureAlias = null;
	private String signatureKeyVaultName = null;
	private String signatureKeyName = null;
	/**
	 * Zero until a domain is set.
	 */
	private int domainId = 0;
	/**
	 * Both default to false, so an unsigned or unencrypted message is only rejected once the
	 * partner is set to require it.
	 */
	private boolean requiredSignature = false;
	private boolean requiredEncryption = false;
	/**
	 * Null until set. The certificate and the key are meant to belong to the same key pair.
	 */
	private X509Certificate decryptionCertificate = null;
	private PrivateKey decryptionKey = null;

	public String getAsFromHeader() {
		return asFromHeader;
	}

	public void setAsFromHeader(String asFromHeader) {
		this.asFromHeader = asFromHeader;
	}

	public String getAsToHeader() {
		return asToHeader;
	}

	public void setAsToHeader(String asToHeader) {
		this.asToHeader = asToHeader;
	}

	public KeyLocation getSignatureKeyLocation() {
		return signatureKeyLocation;
	}

	public void setSignatureKeyLocation(KeyLocation signatureKeyLocation) {
		this.signatureKeyLocation = signatureKeyLocation;
	}

	public String getSignatureAlias() {
		return signatureAlias;
	}

	public void setSignatureAlias(String signatureAlias) {
		this.signatureAlias = signatureAlias;
	}

	public String getSignatureKeyVaultName() {
		return signatureKeyVaultName;
	}

	public void setSignatureKeyVaultName(String signatureKeyVaultName) {
		this.signatureKeyVaultName = signatureKeyVaultName;
	}

	public String getSignatureKeyName() {
		return signatureKeyName;
	}

	public void setSignatureKeyName(String signatureKeyName) {
		this.signatureKeyName = signatureKeyName;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public boolean isRequiredSignature() {
		return requiredSignature;
	}

	public void setRequiredSignature(boolean requiredSignature) {
		this.requiredSignature = requiredSignature;
	}

	public boolean isRequiredEncryption() {
		return requiredEncryption;
	}

	public void setRequiredEncryption(boolean requiredEncryption) {
		this.requiredEncryption = requiredEncryption;
	}

	public X509Certificate getDecryptionCertificate() {
		return decryptionCertificate;
	}

	public void setDecryptionCertificate(X509Certificate decryptionCertificate) {
		this.decryptionCertificate = decryptionCertificate;
	}

	public PrivateKey getDecryptionKey() {
		return decryptionKey;
	}

	public void setDecryptionKey(PrivateKey decryptionKey) {
		this.decryptionKey = decryptionKey;
	}
}
