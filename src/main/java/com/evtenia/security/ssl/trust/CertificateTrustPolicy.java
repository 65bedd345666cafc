package com.evtenia.security.ssl.trust;

import java.util.EnumSet;
import java.util.Set;

/**
 * How a certificate chain is to be trusted: the roles whose global checks apply, whether the
 * connection asks to trust every certificate, and the per-user checks of the user name and e-mail
 * address against the certificate.
 */
public class CertificateTrustPolicy {
	/**
	 * Never null: the setter turns null into an empty set. An empty set still gets the global
	 * client checks in checkClientCertifciateChainAfterHandshake.
	 */
	private Set<CertificateTrustContext> contexts = EnumSet.noneOf(CertificateTrustContext.class);
	private boolean requestingImplicitTrust = false;
	private boolean checkingUsernameAgainstDn = false;
	private boolean checkingEmailsAgainstSanDn = false;

	public Set<CertificateTrustContext> getContexts() {
		return contexts;
	}

	/**
	 * Stores the caller's set itself, so later changes to that set show through.
	 */
	public void setContexts(Set<CertificateTrustContext> contexts) {
		this.contexts = contexts == null ? EnumSet.noneOf(CertificateTrustContext.class) : contexts;
	}

	public boolean isRequestingImplicitTrust() {
		return requestingImplicitTrust;
	}

	public void setRequestingImplicitTrust(boolean requestingImplicitTrust) {
		this.requestingImplicitTrust = requestingImplicitTrust;
	}

	public boolean isCheckingUsernameAgainstDn() {
		return checkingUsernameAgainstDn;
	}

	public void setCheckingUsernameAgainstDn(boolean checkingUsernameAgainstDn) {
		this.checkingUsernameAgainstDn = checkingUsernameAgainstDn;
	}

	public boolean isCheckingEmailsAgainstSanDn() {
		return checkingEmailsAgainstSanDn;
	}

	public void setCheckingEmailsAgainstSanDn(boolean checkingEmailsAgainstSanDn) {
		this.checkingEmailsAgainstSanDn = checkingEmailsAgainstSanDn;
	}
}
