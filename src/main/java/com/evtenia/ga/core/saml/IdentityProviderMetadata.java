package com.evtenia.ga.core.saml;

import java.security.cert.X509Certificate;

/**
 * What an identity provider's SAML metadata says: its entity id, whether it speaks SAML 2.0,
 * its HTTP POST and HTTP Redirect single sign-on endpoints, and its signing certificate.
 */
public class IdentityProviderMetadata {

	private String id = null;
	/**
	 * All flags start false and the URLs and certificate start null. Metadata that never sets a
	 * binding or the protocol therefore reads as unsupported.
	 */
	private boolean protocolVersionSupported = false;
	private boolean httpPostSupported = false;
	/**
	 * Nothing here ties a URL to its flag, so the flag and the URL are each set separately.
	 */
	private String httpPostURL = null;
	private boolean httpRedirectSupported = false;
	private String httpRedirectURL = null;
	/**
	 * The certificate stays null until it is set.
	 */
	private X509Certificate certificate = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isProtocolVersionSupported() {
		return protocolVersionSupported;
	}

	public void setProtocolVersionSupported(boolean protocolVersionSupported) {
		this.protocolVersionSupported = protocolVersionSupported;
	}

	public boolean isHttpPostSupported() {
		return httpPostSupported;
	}

	public void setHttpPostSupported(boolean httpPostSupported) {
		this.httpPostSupported = httpPostSupported;
	}

	public String getHttpPostURL() {
		return httpPostURL;
	}

	public void setHttpPostURL(String httpPostURL) {
		this.httpPostURL = httpPostURL;
	}

	public boolean isHttpRedirectSupported() {
		return httpRedirectSupported;
	}

	public void setHttpRedirectSupported(boolean httpRedirectSupported) {
		this.httpRedirectSupported = httpRedirectSupported;
	}

	public String getHttpRedirectURL() {
		return httpRedirectURL;
	}

	public void setHttpRedirectURL(String httpRedirectURL) {
		this.httpRedirectURL = httpRedirectURL;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}
}
