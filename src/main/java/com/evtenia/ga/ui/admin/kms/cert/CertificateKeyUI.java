/*
 * Read-only display wrapper around a CertificateKeyVO for the certificates table. Most getters
 * pass values straight through. Key type, algorithm and the three timestamps are turned into
 * localized text on first read and cached in fields, so later reads return that text without
 * formatting again.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class CertificateKeyUI extends UIWrapperVO {
	private static final long serialVersionUID = 6768658996950019290L;

	private CertificateKeyVO cert = null;
	private String algorithm = null;
	private String keyType = null;
	private String createdOn = null;
	private String modifiedOn = null;
	private String expiresOn = null;

	public CertificateKeyUI(CertificateKeyVO cert) {
		// The language and bundle name given to the wrapper are what getBundleString and
		// formatTimestamp use here.
		super(AdminClientUIUtilities.getCurrentLanguage(), "com.evtenia.ga.ui.admin.kms.Certificates");
		this.cert = cert;
	}
		
	public CertificateKeyVO getCertificate() {
		return cert;
	}
	
	public String getId() {
		return cert.getId();
	}
	
	public String getName() {
		return cert.getName();
	}
	
	public boolean isKeyPair() {
		return cert.getKeyType() == KeyVaultKeyType.KEY_PAIR;
	}
	
	public boolean isCertificate() {
		return cert.getKeyType() == KeyVaultKeyType.CERTIFICATE;
	}
	
	public String getKeyType() {
		if (keyType == null) {
			// The bundle key is "keytype." followed by the type's code; a missing key fails on
			// this first read.
			keyType = getBundleString("keytype."+cert.getKeyType().getCode());
		}
		
		return keyType;
	}
	
	public String getKeySize() {
		// The numeric key size is turned into text for display.
		return String.valueOf(cert.getKeySize());
	}
	
	public String getDescription() {
		return cert.getDescription();
	}
	
	public String getAlgorithm() {
		if (algorithm == null) {
			algorithm = getBundleString("algorithm."+cert.getAlgorithm().getCode());
		}
		
		return algorithm;
	}
	
	public String getSubject() {
		return cert.getSubject();
	}
	
	public String getIssuer() {
		return cert.getIssuer();
	}
	
	public String getExpiresOn() {
		if (expiresOn == null) {
			expiresOn = formatTimestamp(cert.getExpiresOn());
		}
		
		return expiresOn;
	}
	
	public String getSha1Fingerprint() {
		return cert.getSha1Fingerprint();
	}
	
	public String getSha512Fingerprint() {
		return cert.getSha512Fingerprint();
	}
	
	public String getCreatedBy() {
		return cert.getCreatedBy();
	}
	
	public String getCreatedOn() {
		if (createdOn == null) {
			createdOn = formatTimestamp(cert.getCreatedOn());
		}
		
		return createdOn;
	}
	
	public String getModifiedBy() {
		return cert.getModifiedBy();
	}
	
	public String getModifiedOn() {
		if (modifiedOn == null) {
			modifiedOn = formatTimestamp(cert.getModifiedOn());
		}
		
		return modifiedOn;
	}
	
	public boolean isExpired() {
		// An entry with no expiry date never counts as expired. The check is strict, so an expiry
		// equal to the current millisecond is not yet expired.
		if (cert.getExpiresOn() != null) {
			return cert.getExpiresOn().getTime() < System.currentTimeMillis();
		} else {
			return false;
		}
	}
	
	public boolean isPasswordStored() {
		return cert.isPasswordStored();
	}
	
	public String getPasswordStoredLabel() {
        // The key ends in "true" or "false", the same keys the configure form uses for its
        // store-password choices.
        return getBundleString("option.storepassphrase."+String.valueOf(cert.isPasswordStored()));
	}
}
