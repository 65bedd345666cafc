/*
 * Lists the reasons a SAML response or assertion can be rejected, each paired with a code string,
 * and maps a code string back to its constant.
 */
package com.evtenia.ga.core.saml;

public enum SAMLExceptionCode {
		
	RESPONSE_SIGNATURE_INVALID("responseInvalidSignature"),
	RESPONSE_SIGNATURE_MISSING("responseMissingSignature"),
	ASSERTION_SIGNATURE_INVALID("assertionInvalidSignature"),
	ASSERTION_SIGNATURE_MISSING("assertionMissingSignature"),
	ASSERTION_PROTOCOL_VERSION_INVALID("protocolInvalid"),
	RESPONSE_STATUS_INVALID("responseStatusInvalid"),
	ASSERTION_EXPIRED("assertionExpired"),
	ASSERTION_AUDIENCE_INVALID("assertionInvalidAudience9"),
	RESPONSE_ISSUER_INVALID("responseInvalidIssuer"),
	ASSERTION_ISSUER_INVALID("assertionInvalidIssuer"),
	ASSERTION_NAMEID_FORMAT_INVALID("assertionInvalidNameIDFormat"),
	ASSERTION_ATTRIBUTE_NAME_FORMAT_INVALID("assertionInvalidAttributeFormat"),
	ASSERTION_ATTRIBUTE_MULTI_VALUE("assertionTooManyAttributes"),
	ASSERTION_ATTRIBUTE_NOT_FOUND("assertionAttributeNotFound"),
	TOO_MANY_ASSERTIONS("responseTooManyAssertions"),
	NO_ENCRYPTED_ASSERTION_FOUND("responseNoEncryptedAssertionsFound"),
	NO_ASSERTION_FOUND("responseNoAssertionsFound");
	
	private String code = null;
	
	private SAMLExceptionCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	/**
	 * Matching ignores case and takes the first constant in declaration order, so
	 * "RESPONSEINVALIDSIGNATURE" gives RESPONSE_SIGNATURE_INVALID. A null or unknown code matches
	 * nothing and ends in an IllegalArgumentException that names the code.
	 */
	public static SAMLExceptionCode parseByCode(String code) {
		
		SAMLExceptionCode ret = null;
		
		for(SAMLExceptionCode cd : SAMLExceptionCode.values()) {
			if (cd.getCode().equalsIgnoreCase(code)) {
				ret = cd;
				break;
			}
		}
		
		if (ret == null) {
			throw new IllegalArgumentException("Unknown SAMLExceptionCode code: " + code);
		}
		
		return ret;
	}
}
