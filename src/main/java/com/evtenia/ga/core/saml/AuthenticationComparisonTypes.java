package com.evtenia.ga.core.saml;

import java.util.Locale;
import java.util.ResourceBundle;

import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;

/**
 * The comparison of the requested authentication context of a SAML authentication request; the
 * code is the stored setting.
 */
public enum AuthenticationComparisonTypes {
	EXACT("exact", AuthnContextComparisonTypeEnumeration.EXACT),
	MINIMUM("minimum", AuthnContextComparisonTypeEnumeration.MINIMUM),
	MAXIMUM("maximum", AuthnContextComparisonTypeEnumeration.MAXIMUM),
	BETTER("better", AuthnContextComparisonTypeEnumeration.BETTER);

	private String code = null;
	private AuthnContextComparisonTypeEnumeration comparisonType = null;

	private AuthenticationComparisonTypes(String code, AuthnContextComparisonTypeEnumeration comparisonType) {
		this.code = code;
		this.comparisonType = comparisonType;
	}

	public String getCode() {
		return code;
	}

	public AuthnContextComparisonTypeEnumeration getComparisonType() {
		return comparisonType;
	}

	public String getLabel(Locale locale) {
		// The label key is "authnComparison." followed by the code, so each code needs an entry in
		// the bundle. A missing entry makes getString throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.core.message.saml.SAMLMessages", locale)
				.getString("authnComparison." + code);
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static AuthenticationComparisonTypes parse(String code) {
		for (AuthenticationComparisonTypes type : values()) {
			// Codes match ignoring case, so a stored "Minimum" still reads as MINIMUM. A null code
			// matches no type and ends in the exception below.
			if (type.code.equalsIgnoreCase(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown authentication comparison type: " + code);
	}
}
