/*
 * Mutable holder for the outcome of a pull PMode lookup, filled through setters.
 */
package com.evtenia.ga.core.as4;

import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

public class LookupPotentialPModesResult
{
	/**
	 * Every field starts as null and stays null until its setter is called, so callers must check
	 * for null before using any of them.
	 */
	private X509Certificate[] trustedCertificates;
	/**
	 * The map keys are plain Strings, and each value pairs a certificate key with its password.
	 */
	private Map<String,PullPmodeKeyWrapper> decryptionKeys;
	private List<PullProcessingModeVO> potentialPmodes;
	
	public LookupPotentialPModesResult()
	{
		this.trustedCertificates = null;
		this.decryptionKeys = null;
		this.potentialPmodes = null;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller are visible
	 * through this object.
	 */
	public X509Certificate[] getTrustedCertificates() {
		return trustedCertificates;
	}

	public void setTrustedCertificates(X509Certificate[] uniqueCerts) {
		this.trustedCertificates = uniqueCerts;
	}

	public List<PullProcessingModeVO> getPotentialPmodes() {
		return potentialPmodes;
	}

	public void setPotentialPmodes(List<PullProcessingModeVO> validPmodes) {
		this.potentialPmodes = validPmodes;
	}

	public Map<String, PullPmodeKeyWrapper> getDecryptionKeys() {
		return decryptionKeys;
	}

	public void setDecryptionKeys(Map<String, PullPmodeKeyWrapper> decryptionKeys) {
		this.decryptionKeys = decryptionKeys;
	}
	
	
	
	

}
