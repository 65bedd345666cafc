package com.evtenia.ga.core.as4;

/**
 * The ebMS 3.0 error codes (ebMS core section 6.7 and the AS4 profile) with their short
 * description, category and severity as an eb:Error carries them.
 */
public enum AS4ErrorCode {

	/**
	 * Only FEATURE_NOT_SUPPORTED and EMPTY_MPC_WARNING are warnings. Every other code has the
	 * severity "failure".
	 */
	VALUE_NOT_RECOGNIZED("EBMS:0001", "ValueNotRecognized", "Content", false),
	FEATURE_NOT_SUPPORTED("EBMS:0002", "FeatureNotSupported", "Content", true),
	VALUE_INCONSISTENT("EBMS:0003", "ValueInconsistent", "Content", false),
	OTHER("EBMS:0004", "Other", "Content", false),
	CONNECTION_FAILURE("EBMS:0005", "ConnectionFailure", "Communication", false),
	/**
	 * This is the answer to a pull on a channel with nothing queued, so it is a warning rather
	 * than a failure.
	 */
	EMPTY_MPC_WARNING("EBMS:0006", "EmptyMessagePartitionChannel", "Communication", true),
	MIME_INCONSISTENCY("EBMS:0007", "MimeInconsistency", "Unpackaging", false),
	FEATURE_NOT_SUPPORTED_INCONSISTENCY("EBMS:0008", "FeatureNotSupportedInconsistency", "Unpackaging", false),
	INVALID_HEADER("EBMS:0009", "InvalidHeader", "Unpackaging", false),
	PMODE_MISMATCH("EBMS:0010", "ProcessingModeMismatch", "Processing", false),
	EXTERNAL_PAYLOAD_ERROR("EBMS:0011", "ExternalPayloadError", "Content", false),
	FAILED_AUTHENTICATION("EBMS:0101", "FailedAuthentication", "Processing", false),
	FAILED_DECRYPTION("EBMS:0102", "FailedDecryption", "Processing", false),
	POLICY_NONCOMPLIANCE("EBMS:0103", "PolicyNoncompliance", "Processing", false),
	DYSFUNCTIONAL_RELIABILITY("EBMS:0201", "DysfunctionalReliability", "Processing", false),
	DELIVERY_FAILURE("EBMS:0202", "DeliveryFailure", "Communication", false),
	MISSING_RECEIPT("EBMS:0301", "MissingReceipt", "Communication", false),
	INVALID_RECEIPT("EBMS:0302", "InvalidReceipt", "Communication", false),
	DECOMPRESSION_FAILURE("EBMS:0303", "DecompressionFailure", "Communication", false);

	private final String code;
	private final String desc;
	private final String category;
	/**
	 * The warning flag drives getSeverity; the category is passed through as it stands.
	 */
	private final boolean warning;

	private AS4ErrorCode(String code, String desc, String category, boolean warning) {
		this.code = code;
		this.desc = desc;
		this.category = category;
		this.warning = warning;
	}

	/**
	 * The errorCode attribute value, such as "EBMS:0004".
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The shortDescription attribute value, such as "Other".
	 */
	public String getDesc() {
		return desc;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * The severity attribute value: "warning" or "failure".
	 */
	public String getSeverity() {
		return warning ? "warning" : "failure";
	}

	/**
	 * The error of the code; OTHER for an unknown code.
	 */
	public static AS4ErrorCode parse(String code) {
		for (AS4ErrorCode c : values()) {
			// Case and surrounding blanks are ignored, so " ebms:0102 " gives FAILED_DECRYPTION.
			// Null matches no code.
			if (c.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
				return c;
			}
		}
		// An unknown code does not fail. Parsing always yields a code.
		return OTHER;
	}
}
