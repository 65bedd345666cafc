/*
 * Immutable pair of a certificate key and its password, fixed at construction.
 */
package com.evtenia.ga.core.as4;

import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;

public class PullPmodeKeyWrapper
{
	private CertificateKeyVO certificateKey;
	private String password;
	
	/**
	 * Both values are stored as given, including null.
	 */
	public PullPmodeKeyWrapper(CertificateKeyVO certificateKey, String password)
	{
		this.certificateKey = certificateKey;
		this.password = password;
	}

	public CertificateKeyVO getCertificateKey() {
		return certificateKey;
	}

	public String getPassword() {
		return password;
	}
	
	
}
