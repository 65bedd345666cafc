package com.evtenia.security.data;

import java.io.Serializable;

/**
 * The global security settings as the security library reads them: implicit trust, FIPS, DRBG,
 * TLS restrictions and the certificate checks for client, server and e-mail certificates.
 */
public class GlobalSecuritySettingsVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every flag starts false, so each check stays off until its setter is called.
	 */
	private boolean sshAllowAllImplicitTrust;
	private boolean certificateAllowAllImplicitTrust;
	private boolean certificateHostnameVerificationStrict;
	/**
	 * The client flags are read by CertificateTrustUtilities.checkChain for the CLIENT role.
	 */
	private boolean clientCertificateBasicConstraintCheckEnabled;
	/**
	 * The server flags are read by CertificateTrustUtilities.checkChain for the SERVER role.
	 */
	private boolean serverCertificateBasicConstraintCheckEnabled;
	/**
	 * The e-mail flags are not read by CertificateTrustUtilities.checkChain, which handles only
	 * the client and server roles.
	 */
	private boolean emailCertificateBasicConstraintCheckEnabled;
	/**
	 * A revocation check is made against the lists fetched from the URLs in crlSettings.
	 */
	private boolean clientCertificateCRLCheckEnabled;
	/**
	 * When on, checkChain checks the dates of every certificate in the chain, not only the leaf.
	 */
	private boolean clientCertificateDateValidityCheckEnabled;
	/**
	 * When on, checkChain checks only the leaf, and a leaf with no extended key usage extension
	 * passes.
	 */
	private boolean clientCertificateExtendedKeyUsageCheckEnabled;
	private boolean serverCertificateCRLCheckEnabled;
	private boolean serverCertificateDateValidityCheckEnabled;
	private boolean serverCertificateExtendedKeyUsageCheckEnabled;
	private boolean emailCertificateDateValidityCheckEnabled;
	private boolean emailCertificateCRLCheckEnabled;
	private boolean emailCertificateExtendedKeyUsageCheckEnabled;
	/**
	 * When on, checkChain rejects an EC key with explicit curve parameters in any certificate of
	 * the chain.
	 */
	private boolean clientECNamedCurveCheckEnabled;
	private boolean serverECNamedCurveCheckEnabled;
	private boolean emailECNamedCurveCheckEnabled;
	private boolean fipsEnabled;
	private String fipsProvider;
	/**
	 * A boxed Integer, so that null can mean the provider's default; 0 is a real setting, distinct
	 * from the default.
	 */
	private Integer drbgRequiredEntropyBits;
	private String disabledCipherSuites;
	private String disabledProtocols;
	/**
	 * Starts as an empty CRL settings object with no URLs and an interval of 0.
	 */
	private CRLSettingsVO crlSettings = new CRLSettingsVO();

	public void setSSHAllowAllImplicitTrust(boolean sshAllowAllImplicitTrust) {
		this.sshAllowAllImplicitTrust = sshAllowAllImplicitTrust;
	}

	public void setCertificateAllowAllImplicitTrust(boolean certificateAllowAllImplicitTrust) {
		this.certificateAllowAllImplicitTrust = certificateAllowAllImplicitTrust;
	}

	public boolean isCertificateAllowAllImplicitTrust() {
		return certificateAllowAllImplicitTrust;
	}

	public void setCertificateHostnameVerificationStrict(boolean certificateHostnameVerificationStrict) {
		this.certificateHostnameVerificationStrict = certificateHostnameVerificationStrict;
	}

	public void setClientCertificateBasicConstraintCheckEnabled(boolean clientCertificateBasicConstraintCheckEnabled) {
		this.clientCertificateBasicConstraintCheckEnabled = clientCertificateBasicConstraintCheckEnabled;
	}

	public boolean isClientCertificateBasicConstraintCheckEnabled() {
		return clientCertificateBasicConstraintCheckEnabled;
	}

	public void setServerCertificateBasicConstraintCheckEnabled(boolean serverCertificateBasicConstraintCheckEnabled) {
		this.serverCertificateBasicConstraintCheckEnabled = serverCertificateBasicConstraintCheckEnabled;
	}

	public boolean isServerCertificateBasicConstraintCheckEnabled() {
		return serverCertificateBasicConstraintCheckEnabled;
	}

	public void setEmailCertificateBasicConstraintCheckEnabled(boolean emailCertificateBasicConstraintCheckEnabled) {
		this.emailCertificateBasicConstraintCheckEnabled = emailCertificateBasicConstraintCheckEnabled;
	}

	public void setClientCertificateCRLCheckEnabled(boolean clientCertificateCRLCheckEnabled) {
		this.clientCertificateCRLCheckEnabled = clientCertificateCRLCheckEnabled;
	}

	public boolean isClientCertificateCRLCheckEnabled() {
		return clientCertificateCRLCheckEnabled;
	}

	public void setClientCertificateDateValidityCheckEnabled(boolean clientCertificateDateValidityCheckEnabled) {
		this.clientCertificateDateValidityCheckEnabled = clientCertificateDateValidityCheckEnabled;
	}

	public boolean isClientCertificateDateValidityCheckEnabled() {
		return clientCertificateDateValidityCheckEnabled;
	}

	public void setClientCertificateExtendedKeyUsageCheckEnabled(boolean clientCertificateExtendedKeyUsageCheckEnabled) {
		this.clientCertificateExtendedKeyUsageCheckEnabled = clientCertificateExtendedKeyUsageCheckEnabled;
	}

	public boolean isClientCertificateExtendedKeyUsageCheckEnabled() {
		return clientCertificateExtendedKeyUsageCheckEnabled;
	}

	public void setServerCertificateCRLCheckEnabled(boolean serverCertificateCRLCheckEnabled) {
		this.serverCertificateCRLCheckEnabled = serverCertificateCRLCheckEnabled;
	}

	public boolean isServerCertificateCRLCheckEnabled() {
		return serverCertificateCRLCheckEnabled;
	}

	public void setServerCertificateDateValidityCheckEnabled(boolean serverCertificateDateValidityCheckEnabled) {
		this.serverCertificateDateValidityCheckEnabled = serverCertificateDateValidityCheckEnabled;
	}

	public boolean isServerCertificateDateValidityCheckEnabled() {
		return serverCertificateDateValidityCheckEnabled;
	}

	public void setServerCertificateExtendedKeyUsageCheckEnabled(boolean serverCertificateExtendedKeyUsageCheckEnabled) {
		this.serverCertificateExtendedKeyUsageCheckEnabled = serverCertificateExtendedKeyUsageCheckEnabled;
	}

	public boolean isServerCertificateExtendedKeyUsageCheckEnabled() {
		return serverCertificateExtendedKeyUsageCheckEnabled;
	}

	public void setEmailCertificateDateValidityCheckEnabled(boolean emailCertificateDateValidityCheckEnabled) {
		this.emailCertificateDateValidityCheckEnabled = emailCertificateDateValidityCheckEnabled;
	}

	public void setEmailCertificateCRLCheckEnabled(boolean emailCertificateCRLCheckEnabled) {
		this.emailCertificateCRLCheckEnabled = emailCertificateCRLCheckEnabled;
	}

	public boolean isEmailCertificateCRLCheckEnabled() {
		return emailCertificateCRLCheckEnabled;
	}

	public void setEmailCertificateExtendedKeyUsageCheckEnabled(boolean emailCertificateExtendedKeyUsageCheckEnabled) {
		this.emailCertificateExtendedKeyUsageCheckEnabled = emailCertificateExtendedKeyUsageCheckEnabled;
	}

	public void setClientECNamedCurveCheckEnabled(boolean clientECNamedCurveCheckEnabled) {
		this.clientECNamedCurveCheckEnabled = clientECNamedCurveCheckEnabled;
	}

	public boolean isClientECNamedCurveCheckEnabled() {
		return clientECNamedCurveCheckEnabled;
	}

	public void setServerECNamedCurveCheckEnabled(boolean serverECNamedCurveCheckEnabled) {
		this.serverECNamedCurveCheckEnabled = serverECNamedCurveCheckEnabled;
	}

	public boolean isServerECNamedCurveCheckEnabled() {
		return serverECNamedCurveCheckEnabled;
	}

	public void setEmailECNamedCurveCheckEnabled(boolean emailECNamedCurveCheckEnabled) {
		this.emailECNamedCurveCheckEnabled = emailECNamedCurveCheckEnabled;
	}

	public void setFIPSEnabled(boolean fipsEnabled) {
		this.fipsEnabled = fipsEnabled;
	}

	public void setFIPSProvider(String fipsProvider) {
		this.fipsProvider = fipsProvider;
	}

	/**
	 * Any int is stored as given, including 0 or a negative number; use
	 * setDRGBRequiredEntropyBitsToDefault for the default.
	 */
	public void setDRGBRequiredEntropyBits(int bits) {
		this.drbgRequiredEntropyBits = bits;
	}

	/**
	 * Leaves the required DRBG entropy to the provider's default.
	 */
	public void setDRGBRequiredEntropyBitsToDefault() {
		this.drbgRequiredEntropyBits = null;
	}

	public void setDisabledCipherSuites(String disabledCipherSuites) {
		this.disabledCipherSuites = disabledCipherSuites;
	}

	public void setDisabledProtocols(String disabledProtocols) {
		this.disabledProtocols = disabledProtocols;
	}

	public CRLSettingsVO getCRLSettings() {
		return crlSettings;
	}

	/**
	 * Stored as given, replacing the default object created at construction.
	 */
	public void setCRLSettings(CRLSettingsVO crlSettings) {
		this.crlSettings = crlSettings;
	}

	/**
	 * @return true if a revocation list check is enabled for any kind of certificate
	 */
	public boolean isAnyCRLCheckEnabled() {
		// Counts the e-mail flag as well, so this can be true while checkChain checks no
		// revocation for clients or servers.
		return clientCertificateCRLCheckEnabled || serverCertificateCRLCheckEnabled || emailCertificateCRLCheckEnabled;
	}
}
