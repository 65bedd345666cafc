package com.evtenia.ga.core.saml;

import java.util.Locale;
import java.util.ResourceBundle;

import org.opensaml.saml2.core.AuthnContext;

/**
 * The authentication context class requested in a SAML authentication request; the code is the
 * stored setting, the context the class reference URI.
 */
public enum AuthenticationContextTypes {
	UNSPECIFIED("unspecified", AuthnContext.UNSPECIFIED_AUTHN_CTX),
	PASSWORD("password", AuthnContext.PASSWORD_AUTHN_CTX),
	PASSWORD_PROTECTED_TRANSPORT("passwordProtectedTransport", AuthnContext.PPT_AUTHN_CTX),
	KERBEROS("kerberos", AuthnContext.KERBEROS_AUTHN_CTX),
	X509("x509", AuthnContext.X509_AUTHN_CTX),
	TLS_CLIENT("tlsClient", AuthnContext.TLS_CLIENT_AUTHN_CTX);

	private String code = null;
	private String context = null;

	private AuthenticationContextTypes(String code, String context) {
		this.code = code;
		this.context = context;
	}

	public String getCode() {
		return code;
	}

	public String getContext() {
		return context;
	}

	public String getLabel(Locale locale) {
		// The label key is "authnContext." followed by the code, so adding a type needs a new
		// bundle entry. Without it getString throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.core.message.saml.SAMLMessages", locale)
				.getString("authnContext." + code);
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static AuthenticationContextTypes parse(String code) {
		for (AuthenticationContextTypes type : values()) {
			// Codes match ignoring case, so "X509" reads as X509. A null code matches no type and
			// ends in the exception below.
			if (type.code.equalsIgnoreCase(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown authentication context type: " + code);
	}
}
