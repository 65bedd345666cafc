package com.evtenia.ga.core.as;

/**
 * The error of a processed/error disposition (RFC 4130, 7.4.3); toString gives the text written
 * into the Disposition field.
 */
public enum DispositionErrorType {
	AUTHENTICATION_ERROR("authentication-failed"),
	DECOMPRESSION_ERROR("decompression-failed"),
	DECRYPTION_ERROR("decryption-failed"),
	INSUFFICIENT_SECURITY_ERROR("insufficient-message-security"),
	INTEGRITY_CHECK_ERROR("integrity-check-failed"),
	PROCESSING_ERROR("unexpected-processing-error"),
	UNKNOWN_TRADING_PARTNER_ERROR("unknown-trading-partner");

	/**
	 * The exact token written into the Disposition field, as in "processed/error:
	 * decryption-failed", so keep the spelling.
	 */
	private String code = null;

	private DispositionErrorType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
